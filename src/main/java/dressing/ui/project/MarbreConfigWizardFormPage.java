/*
 * Builds a worktop GeometryObject from the given compound outline and lets the user pick a marble
 * material on a single wizard page. The constructor sets the border material from the scene's
 * floor material, sets a fixed thickness and height, and listens to the object. Object changes
 * update completeness while the page is displayed. onHide commits the composite's settings,
 * detaches the listener and adds the object to the current scene.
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

public class MarbreConfigWizardFormPage extends WizardPage implements PropertyChangeListener, FinalPage {
	private GeometricObjectSettingComposite composite;
	private String description;
	private GeometryObject worldobject;

	public GeometricObjectSettingComposite getComposite() {
		return composite;
	}

	public void setComposite(GeometricObjectSettingComposite composite) {
		this.composite = composite;
	}

	protected MarbreConfigWizardFormPage(String title, CompoundObject geometry) {
		super("");
		setTitle("Créer un Plan de Travail");
		worldobject = new GeometryObject();
		// The border starts with the current scene's floor material. The composite's MARBLE list
		// is only used for the choice made on this page.
		geometry.getBorder().setMaterial(ProjectManager.getManager().getCurrentScene().getPreferences().getFloorMtl());
		// The slab is 0.03 thick and its position sits at a fixed height of 0.885.
		worldobject.setRealWorldDimension(geometry.getRealWorldDimension(0.03f));
		worldobject.setRealWorldPosition(new Vector3(0, 0.885f, 0));
		worldobject.setGeometry(geometry);
		worldobject.addPropertyChangeListener(this);
		worldobject.setUserData("MARBLE");

	}

	@Override
	public void createControl(Composite parent) {
		composite = new GeometricObjectSettingComposite(parent, SWT.CENTER, worldobject,
				ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.MARBLE));
		// Any edit in the composite refreshes the wizard buttons from isPageComplete.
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

		// Only the displayed page updates its completeness, and the buttons are refreshed only
		// when a container is present.
		if (isCurrentPage() && this != null) {
			setPageComplete(isPageComplete());
			if (getWizard().getContainer() != null)
				getContainer().updateButtons();
		}
	}

	@Override
	public void onHide() {
		// The order is apply, then unregister, then add to the scene, so the added actor carries
		// the applied values.
		composite.apply();
		clearlistners();
		ProjectManager.getManager().getCurrentScene().addActor(worldobject, true);
	}

	@Override
	public IWizardPage getNextPage() {
		// No next page, so this page finishes the wizard.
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
