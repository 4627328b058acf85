/*
 * Builds a floor base GeometryObject from the given compound outline and lets the user choose its
 * material on a single wizard page. The constructor gives the outline's border the scene's floor
 * material and places a thin slab at ground level. It also registers the page for the object's
 * changes, which keep the page's completeness up to date. createControl limits the material choice
 * to floor materials. onHide applies the composite, drops the listener and adds the object to the
 * current scene.
 */
package dressing.ui.project;

import com.badlogic.gdx.math.Vector3;

import dressing.model.ModelProvider;
import dressing.model.ProjectManager;
import dressing.ui.engine3d.SceneTexture;
import dressing.ui.shapedrawer.FinalPage;

import melrorio.object3d.GeometryObject;

import geometry.CompoundObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FloorConfigWizardFormPage extends WizardPage implements PropertyChangeListener, FinalPage {

	private GeometricObjectSettingComposite composite;
	GeometryObject worldobject;
	public GeometricObjectSettingComposite getComposite() {
		return composite;
	}

	public void setComposite(GeometricObjectSettingComposite composite) {
		this.composite = composite;
	}

	protected FloorConfigWizardFormPage(String pageName) {
		super(pageName);

	}

	protected FloorConfigWizardFormPage(CompoundObject geometry) {
		super("");
		setTitle("Création du socle");
		worldobject = new GeometryObject();
		// The outline's border takes the current scene's floor material before the outline is
		// attached to the object.
		geometry.getBorder().setMaterial(ProjectManager.getManager().getCurrentScene().getPreferences().getFloorMtl());
		worldobject.setGeometry(geometry);
		// The thickness is fixed at 0.01 and the height at 0.005, which is half of it, so the slab
		// is raised by half its own depth.
		worldobject.setRealWorldDimension(geometry.getRealWorldDimension(0.01f));
		worldobject.setRealWorldPosition(new Vector3(0F, 0.005F, 0));
		worldobject.addPropertyChangeListener(this);
		worldobject.setUserData("FLOOR");
	}

	public void createControl(Composite parent) {
		composite = new GeometricObjectSettingComposite(parent, SWT.CENTER, worldobject,
				ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.FLOOR));
		// Every composite edit re-runs the button update, which calls isPageComplete and so
		// hasValidInput.
		composite.addPropertyChangeListener(event -> {
			// Enable or disable the next button
			getWizard().getContainer().updateButtons();
		});
		setControl(composite);
	}

	public void clearlistners() {
		worldobject.removePropertyChangeListener(this);
	}

	public boolean isPageComplete() {

		return composite.hasValidInput();
	}



	@Override
	public void propertyChange(final PropertyChangeEvent evt) {

		// Page completeness is only re-evaluated while this page is the current one.
		if (isCurrentPage() && this != null) {
			setPageComplete(isPageComplete());
			if (getWizard().getContainer() != null)
				getContainer().updateButtons();
		}
	}

	@Override
	public void onHide() {
		// Applying before clearing the listener and adding the actor puts the final settings on
		// the object the scene receives.
		composite.apply();
		clearlistners();
		ProjectManager.getManager().getCurrentScene().addActor(worldobject, true);
	}

	@Override
	public IWizardPage getNextPage() {
		// A null next page makes this page end the wizard.
		return null;
	}

	@Override
	public IWizardPage getPreviousPage() {
		if (getWizard() == null) {
			return null;
		}
		return getWizard().getStartingPage();
	}

}
