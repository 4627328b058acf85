// Stands for WindowBuilder's org.eclipse.wb.swt.ResourceManager (image cache for plug-in images; not served by any
// registry): getPluginImage loads the image from the classpath, since the plug-in runs unbundled here.
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ResourceManager extends SWTResourceManager {
	private static final Map<String, Image> PLUGIN_IMAGES = new HashMap<>();

	// cached image at `path` of the plug-in `symbolicName`, or null when it does not exist
	public static synchronized Image getPluginImage(String symbolicName, String path) {
		String key = symbolicName + '|' + path;
		Image image = PLUGIN_IMAGES.get(key);
		if (image != null && !image.isDisposed())
			return image;
		String resource = path.startsWith("/") ? path.substring(1) : path;
		try (InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null)
				return null;
			Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
			image = new Image(display, in);
		} catch (IOException | SWTException e) {
			return null;
		}
		PLUGIN_IMAGES.put(key, image);
		return image;
	}
}
