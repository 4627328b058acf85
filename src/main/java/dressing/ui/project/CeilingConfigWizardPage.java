/*
 * Builds a ceiling GeometryObject from the given compound outline and lets the user choose its
 * material on a single wizard page. The constructor creates the object and registers the page as
 * its listener. createControl wraps the object in a settings composite that offers only ceiling
 * materials. Property changes from the object refresh the page's completeness. onHide commits the
 * composite, detaches the listener and adds the object to the current scene.
 */
package dressing.ui.project;

import com.badlogic.gdx.math.Vector3;

import dressing.model.ModelProvider;
import dressing.model.ProjectManager;
import dressing.ui.engine3d.SceneTexture;
import dressing.ui.shapedrawer.FinalPage;

import melrorio.object3d.GeometryObject;
import melrorio.scenes.ScenePreferences;

import geometry.CompoundObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CeilingConfigWizardPage extends WizardPage implements PropertyChangeListener, FinalPage {
	private GeometricObjectSettingComposite ceilingConfigComposite;
	private CompoundObject geometry;
	private GeometryObject geometricObject;

	protected CeilingConfigWizardPage(CompoundObject geometry) {
		super("Créer un Plafond");
		this.geometry = geometry;
		createGeometricObject();
	}

	public void createControl(final Composite parent) {
		ceilingConfigComposite = new GeometricObjectSettingComposite(parent, SWT.CENTER, geometricObject,
				ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.CEILING));
		// Any edit in the composite makes the container query isPageComplete again, so the wizard
		// buttons follow input validity.
		ceilingConfigComposite.addPropertyChangeListener(event -> {
			// Enable or disable the next button
			getWizard().getContainer().updateButtons();
		});
		// Set the main control
		setControl(ceilingConfigComposite);
	}

	private void createGeometricObject() {
		ScenePreferences preferences = ProjectManager.getInstance().getCurrentScene().getPreferences();
		float thickness = preferences.getCeilingThickness();
		geometricObject = new GeometryObject(geometry);
		geometricObject.setRealWorldDimension(geometry.getRealWorldDimension(thickness));
		// The height is the wall height plus half the ceiling thickness. For example, a wall
		// height of 2.5 and a thickness of 0.2 give y = 2.6.
		geometricObject.setRealWorldPosition(new Vector3(0, preferences.getWallHeight() + thickness / 2, 0));
		geometricObject.addPropertyChangeListener(this);
		geometricObject.setUserData("CEILING");
	}

	public boolean isPageComplete() {
		return ceilingConfigComposite.hasValidInput();
	}

	@Override
	public void onHide() {
		// The composite's values are applied before the object is added to the scene. The listener
		// is removed so that later changes to the object no longer reach this hidden page.
		ceilingConfigComposite.apply();
		geometricObject.removePropertyChangeListener(this);
		ProjectManager.getManager().getCurrentScene().addActor(geometricObject, true);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Completeness is only recomputed while this page is displayed, and updateButtons is only
		// called once a container exists.
		if (isCurrentPage()) {
			setPageComplete(isPageComplete());
			if (getWizard().getContainer() != null)
				getContainer().updateButtons();
		}

	}

	@Override
	public IWizardPage getNextPage() {
		// Returning null makes this the last page, with Finish and no Next.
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
