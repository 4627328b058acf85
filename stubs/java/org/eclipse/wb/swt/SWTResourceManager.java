// Stands for WindowBuilder's org.eclipse.wb.swt.SWTResourceManager (the SWT resource cache that WindowBuilder
// generates into projects; not served by any registry): only the members the product calls.
package org.eclipse.wb.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	// system colours belong to the display: they are shared and never disposed
	public static Color getColor(int systemColorID) {
		// Falls back to the default display when no display is current; WindowBuilder's version
		// uses only Display.getCurrent().
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		return display.getSystemColor(systemColorID);
	}
}
