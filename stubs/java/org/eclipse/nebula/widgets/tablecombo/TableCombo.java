// Stands for Eclipse Nebula's TableCombo (org.eclipse.nebula.widgets.tablecombo; Nebula is not on Maven Central):
// a small working replacement, an SWT Combo with the selected item's image beside it. Called members only.
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class TableCombo extends Composite {
	private final Label imageLabel;
	private final Combo combo;
	private boolean editable = true;

	public TableCombo(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		imageLabel = new Label(this, SWT.NONE);
		imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		combo = new Combo(this, style);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		combo.addListener(SWT.Selection, e -> notifyListeners(SWT.Selection, new Event()));
		// a non-editable combo refuses typed characters
		combo.addListener(SWT.KeyDown, e -> {
			if (!editable && e.character != 0 && !Character.isISOControl(e.character))
				e.doit = false;
		});
	}

	public Combo getCombo() {
		return combo;
	}

	public void setImage(Image image) {
		imageLabel.setImage(image);
		requestLayout();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}
}
