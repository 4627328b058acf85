package dressing.ui.project;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

import dressing.ui.shapedrawer.FinalPage;

import geometry.CompoundObject;

// what to create from a drawn outline: the chooser page, then the page of the chosen object
public class CreateFormWizard extends Wizard {
	private final CompoundObject geometry;

	public CreateFormWizard(CompoundObject geometry) {
		this.geometry = geometry;
		setWindowTitle("Créer à partir de la forme");
	}

	@Override
	public void addPages() {
		addPage(new CreateFormPage());
		addPage(new FloorConfigWizardFormPage(geometry));
		addPage(new CeilingConfigWizardPage(geometry));
		addPage(new MarbreConfigWizardFormPage("Plan de travail", geometry));
		addPage(new WallConfigWizardFormPage(geometry));
	}

	// only the shown page counts (the other pages may have no controls yet); the chooser cannot finish
	@Override
	public boolean canFinish() {
		IWizardContainer container = getContainer();
		IWizardPage page = container == null ? null : container.getCurrentPage();
		return page instanceof FinalPage && page != getStartingPage() && page.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		if (!canFinish())
			return false;
		((FinalPage) getContainer().getCurrentPage()).onHide();
		return true;
	}
}
