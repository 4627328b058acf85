/*
 * Wizard page that hosts an ObjectCreatorComposite and ends the wizard: it reports itself complete
 * and offers no next or previous page. Hiding it through onHide tears down the composite and the
 * page, and dispose clears the composite's images before the page releases its own resources.
 */
package dressing.ui.project;

import dressing.ui.composite.ObjectCreatorComposite;
import dressing.ui.shapedrawer.FinalPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class CreateFormPage extends WizardPage implements FinalPage  {
private ObjectCreatorComposite composite;
    public CreateFormPage() {
        super("");
        setTitle("");
        setDescription("");
    }

    /**
     * Create contents of the wizard.
     * @param parent
     */
    public void createControl(Composite parent) {
        composite = new ObjectCreatorComposite(parent, 4);
        setControl(composite);
    }

	@Override
	public boolean isPageComplete() {
		return true;
	}

	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}

	@Override
	public void onHide() {
		// The composite is disposed first, then this page's dispose runs, which also calls
		// clearImages on it.
		composite.dispose();
		dispose();
		System.err.println("create form page is hiding!");
	}
	@Override 
	public void dispose() {
		//reclaim object images 
		composite.clearImages();
		super.dispose();
	}
}
