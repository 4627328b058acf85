/*
 * Remembers a title set before the shell exists and applies it in createContents, or at once to a
 * live shell. show() brings an undisposed shell forward and maximizes it unless a subclass makes
 * isMaximized return false.
 */
package dressing.ui.util;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import dressing.ui.editorWindows.EditorWindow2;

// EditorWindow2 (client area, Appliquer/Fermer, terminer/finish, check/cancel) with a settable title
// and a window that says whether show() maximizes it
public abstract class EditorWindow extends EditorWindow2 {
	private String title;

	public EditorWindow(Shell parentShell, int updateMode) {
		super(parentShell, updateMode);
	}

	public void setTitle(String title) {
		this.title = title;
		if (shell != null && !shell.isDisposed())
			shell.setText(title);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		if (title != null)
			getShell().setText(title);
		return contents;
	}

	protected boolean isMaximized() {
		return true;
	}

	@Override
	public synchronized void show() {
		// A disposed shell is left alone, so show after closing does nothing.
		if (!shell.isDisposed()) {
			shell.setVisible(true);
			shell.setActive();
			shell.setMaximized(isMaximized());
		}
	}
}
