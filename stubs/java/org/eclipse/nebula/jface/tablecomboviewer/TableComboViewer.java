// Stands for Eclipse Nebula's TableComboViewer (org.eclipse.nebula.jface.tablecomboviewer; not on Maven Central):
// a JFace ComboViewer over the TableCombo's Combo that also shows the selected element's label-provider image.
package org.eclipse.nebula.jface.tablecomboviewer;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.widgets.Composite;

public class TableComboViewer extends ComboViewer {

	public TableComboViewer(Composite parent, int style) {
		super(new TableCombo(parent, style).getCombo());
		addSelectionChangedListener(e -> {
			Object element = getStructuredSelection().getFirstElement();
			getTableCombo().setImage(element != null && getLabelProvider() instanceof ILabelProvider provider
					? provider.getImage(element) : null);
		});
	}

	public TableCombo getTableCombo() {
		return (TableCombo) getCombo().getParent();
	}
}
