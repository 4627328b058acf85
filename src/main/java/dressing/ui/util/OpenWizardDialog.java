package dressing.ui.util;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

// wizard dialog of the shape wizards: changing the modality never drops the window trim
public class OpenWizardDialog extends WizardDialog {
	private static final int TRIM = SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX;

	public OpenWizardDialog(Shell parent, IWizard wizard) {
		super(parent, wizard);
	}

	@Override
	public void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle | (getShellStyle() & TRIM));
	}
}
