/*
 * Shows one push button per object kind in a grid; a click finds the wizard page of that kind's
 * class and shows it. The icons are scaled copies owned by this composite and freed only by
 * clearImages.
 */
package dressing.ui.composite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.ResourceManager;

import dressing.ui.project.CeilingConfigWizardPage;
import dressing.ui.project.FloorConfigWizardFormPage;
import dressing.ui.project.MarbreConfigWizardFormPage;
import dressing.ui.project.WallConfigWizardFormPage;

// the objects a drawn outline can become, as images with labels; a choice shows that page of the wizard
public class ObjectCreatorComposite extends Composite {
	private static final int IMAGE_SIZE = 96;
	/**
	 * Parallel arrays: index i gives the label, the icon path and the page class; the loop runs
	 * over LABELS.length, so all three need the same length.
	 */
	private static final String[] LABELS = { "Sol", "Plafond", "Plan de travail", "Murs" };
	private static final String[] ICONS = { "icons/sol.png", "icons/plafond.png", "icons/plan_de_travail.png", "icons/murs.png" };
	private static final Class<?>[] PAGES = { FloorConfigWizardFormPage.class, CeilingConfigWizardPage.class,
			MarbreConfigWizardFormPage.class, WallConfigWizardFormPage.class };

	private final List<Image> images = new ArrayList<>();

	public ObjectCreatorComposite(Composite parent, int columns) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(columns, true));
		for (int i = 0; i < LABELS.length; i++) {
			Button button = new Button(this, SWT.PUSH);
			button.setText(LABELS[i]);
			button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			Image icon = ResourceManager.getPluginImage("Dressing", ICONS[i]);
			// Without an icon the button keeps its text only.
			if (icon != null) {
				// own copy at the choice size: the cached icon is shared
				Image image = new Image(getDisplay(), icon.getImageData().scaledTo(IMAGE_SIZE, IMAGE_SIZE));
				images.add(image);
				button.setImage(image);
			}
			// Local copy so the lambda captures a fixed class, not the changing loop index.
			Class<?> pageClass = PAGES[i];
			button.addListener(SWT.Selection, e -> showPage(pageClass));
		}
	}

	private void showPage(Class<?> pageClass) {
		// Nothing happens unless the shell's data is an IWizardContainer with a current page; the
		// first page that is an instance of the class is shown, and none means no change.
		if (!(getShell().getData() instanceof IWizardContainer container) || container.getCurrentPage() == null)
			return;
		for (IWizardPage page : container.getCurrentPage().getWizard().getPages()) {
			if (pageClass.isInstance(page)) {
				container.showPage(page);
				return;
			}
		}
	}

	// disposes the choice images; safe after the composite itself is disposed
	public void clearImages() {
		// Images already disposed are skipped, and the list is emptied so a second call does
		// nothing.
		for (Image image : images)
			if (!image.isDisposed())
				image.dispose();
		images.clear();
	}
}
