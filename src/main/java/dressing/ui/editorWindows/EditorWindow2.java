/*
 * Base class for modal JFace editor windows. Subclasses supply the client area, check() and
 * cancel(), and the base adds an Apply/Close button row whose label and visibility follow
 * updateMode. Apply calls terminer(), which runs check() and shows errorMessage on failure;
 * closing with OK happens only through finish(). The Close button and the title-bar close both go
 * through fermer(), which calls cancel() and closes with CANCEL. The shell field is captured in
 * createContents and returned by getShell().
 */
package dressing.ui.editorWindows;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;

public abstract class EditorWindow2 extends Window {

	/**
	 * Mode values compared against updateMode in createContents and createButtonArea.
	 */
	public static final int create = 1;
	public static final int executeAction = 2;
	public static final int update = 3;
	public static final int View = 4;
		
	public EditorWindow2(Shell parentShell, int updateMode) {
		super(parentShell);
		// APPLICATION_MODAL together with setBlockOnOpen(true) makes open() block until the window
		// closes.
		setShellStyle(SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
		setBlockOnOpen(true);
		this.updateMode = updateMode;
	}

	/**
	 * Field initialisers run before the constructor body, so the mode passed to the constructor
	 * replaces this default.
	 */
	protected int updateMode = create;
	public Shell shell;

	public List<Action> actions;

	/**
	 * Filled by subclasses during check() and shown by terminer() when the check fails.
	 */
	protected String errorMessage = "";

	protected boolean errorExist;

	private Button btnRun;
	private Button btnCancel;
	private Composite buttonAreaComposite;
	private Composite clientAreaComposite;



	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	/**
	 * Returning true lets a title-bar close reach handleShellCloseEvent.
	 */
	protected boolean canHandleShellCloseEvent() {
		return true;
	}

	@Override
	public void create() {
		super.create();
		// Runs after super.create() has built the contents, so the shell field used by getShell()
		// is already set.
		constrainShellSize();
		getShell().setImage(ResourceManager.getPluginImage("Dressing", "icons/zaldalixICon32.jpg"));
	}

	
	protected Control createContents(Composite parent) {
		parent.setTouchEnabled(true);
		shell = parent.getShell();
		parent.getShell().setText("Editeur");
		
		Composite composite = new Composite(parent, SWT.SINGLE);
		composite.setTouchEnabled(true);
		composite.setLayout(new GridLayout(1, false));

		// The client area is built before the button area, because createButtonArea enables or
		// disables clientAreaComposite.
		clientAreaComposite = createClientArea(composite);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		clientAreaComposite.setLayoutData(gd_composite_1);

		buttonAreaComposite = createButtonArea(composite);
		GridData gd_composite_2 = new GridData(SWT.TRAIL, SWT.BOTTOM, false, false, 1, 1);
		gd_composite_2.heightHint = 39;
		buttonAreaComposite.setLayoutData(gd_composite_2);
		
		composite.setTabList(new Control[] { clientAreaComposite, buttonAreaComposite });

		// A single listener on the parent, the composite and the shell keeps the composite filling
		// the shell's client area after every resize.
		ControlAdapter adaptor = new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				composite.setBounds(getShell().getClientArea());
			}
		};

		parent.addControlListener(adaptor);

		composite.addControlListener(adaptor);
		getShell().addControlListener(adaptor);
		if(getUpdateMode() == View) {
			clientAreaComposite.setEnabled(false);
		}
		// Sizes the shell to the preferred size of its contents.
		getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		return composite;
	}

	protected abstract Composite createClientArea(Composite parent);

	

	protected Composite createButtonArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl_composite_2 = new GridLayout(2, true);
		gl_composite_2.horizontalSpacing = 0;
		composite.setLayout(gl_composite_2);

		btnRun = new Button(composite, SWT.NONE);
		
		btnRun.setImage(ResourceManager.getPluginImage("Dressing", "icons/Calculer.png"));
		GridData gd_btnRun = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
		gd_btnRun.heightHint = 31;
		btnRun.setLayoutData(gd_btnRun);
		
		btnRun.setText("Appliquer");
		
		btnCancel = new Button(composite, SWT.NONE);
		btnCancel.setImage(ResourceManager.getPluginImage("Dressing", "icons/cancel_22X22.png"));
		GridData gd_btnFermer = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
		gd_btnFermer.heightHint = 31;
		btnCancel.setLayoutData(gd_btnFermer);
		btnCancel.setText("Fermer");

		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EditorWindow2.this.fermer();
			}
		});

		btnRun.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EditorWindow2.this.terminer();
			}
		});
		
		// Example: in update mode the button reads "Modifier"; in View mode the Apply button is
		// hidden and the client area disabled. Any other value keeps "Appliquer".
		switch (updateMode) {
		case create:
			getBtnRun().setText("Ajouter");
			getBtnRun().setEnabled(true);
			getBtnRun().setVisible(true);
			clientAreaComposite.setEnabled(true);
			break;
		case executeAction:
			getBtnRun().setText("Appliquer");
			getBtnRun().setEnabled(true);
			getBtnRun().setVisible(true);
			clientAreaComposite.setEnabled(true);
			break;	
		case update:
			getBtnRun().setText("Modifier");
			getBtnRun().setEnabled(true);
			getBtnRun().setVisible(true);
			clientAreaComposite.setEnabled(true);
			break;

		case View:
			getBtnRun().setEnabled(false);
			getBtnRun().setVisible(false);
			clientAreaComposite.setEnabled(false);
			break;
		}
		
		return composite;
	}

	/**
	 * Brings the window forward and maximises it; a disposed shell is left alone.
	 */
	public synchronized void show() {
		if(!shell.isDisposed()) {
			shell.setVisible(true);
			shell.setActive();
			shell.setMaximized(true);		
		}
	}
	
	public synchronized void hide() {
		if(!shell.isDisposed()) {
			shell.setVisible(false);
		}
	}

	/**
	 * Shows a short-lived popup. pack() replaces the 600x400 size with the label's preferred size.
	 * The popup is centred horizontally with its top edge at the parent's vertical middle, and a
	 * UI timer disposes it after 2000 ms.
	 */
	public void displayMessage(Shell shell, String message) {
		// Create a shell for the hover window
		final Shell hoverShell = new Shell(shell, SWT.ON_TOP);
		hoverShell.setLayout(new FillLayout());

		// Create a label to display the tooltip text
		Label messageLabel = new Label(hoverShell, SWT.NONE);
		messageLabel.setText(message);

		// Position the hover window relative to the given shell
		Point shellLocation = shell.getLocation();
		hoverShell.setSize(600, 400);
		hoverShell.pack();
		hoverShell.setLocation(shellLocation.x + shell.getSize().x / 2 - hoverShell.getSize().x / 2, shellLocation.y + shell.getSize().y / 2);

		// Open the hover shell
		hoverShell.open();

		// Close the hover shell after two seconds
		Display.getDefault().timerExec(2000, new Runnable() {
			@Override
			public void run() {
				hoverShell.dispose();
			}
		});
	}

	/**
	 * Returns the field set in createContents, so it is null until the contents exist.
	 */
	@Override
	public Shell getShell() {
		return shell;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	public Button getBtnRun() {
		return btnRun;
	}

	public void setBtnRun(Button btnRun) {
		this.btnRun = btnRun;
	}

	public Button getBtnCancel() {
		return btnCancel;
	}

	public void setBtnCancel(Button btnCancel) {
		this.btnCancel = btnCancel;
	}

	public int getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(int updateMode) {
		this.updateMode = updateMode;
	}

	public void createController() {
	}

	/**
	 * On success it only returns true; the window stays open until finish() is called.
	 */
	public boolean terminer() {
		if (!check()) {
			MessageDialog.openError(getShell(), "Erreur", errorMessage);
			return false;
		}
		
		return true;
	}

	/**
	 * Disposes the client area before closing and sets the return code to OK.
	 */
	public void finish() {
		if (!clientAreaComposite.isDisposed())
			clientAreaComposite.dispose();

		System.gc();
		
		setReturnCode(OK);
		close();
	}

	public abstract boolean check();

	
	/**
	 * Sets CANCEL first, runs the subclass cancel() hook while the widgets still exist, then
	 * closes. The client area is disposed only if close left it alive.
	 */
	protected void fermer() {
		setReturnCode(CANCEL);
		cancel();
		close();
		if (!clientAreaComposite.isDisposed())
			clientAreaComposite.dispose();
	}

	protected abstract void cancel();

	
	/**
	 * Routes the title-bar close through fermer, so cancel() runs there as well.
	 */
	protected void handleShellCloseEvent() {
		fermer();
	}

}
