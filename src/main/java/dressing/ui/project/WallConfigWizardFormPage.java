/*
 * Creates a Wall whose height and thickness come from the user's scene preferences and whose
 * perimeter is the given outline's border. The page lets the user choose the wall's appearance.
 * The page listens to the wall and counts as complete once an albedo map and a wall style are
 * chosen in the composite. onHide stops listening, lets the composite update the wall and adds the
 * wall to the current scene.
 */
package dressing.ui.project;

import dressing.config.UserPreference;
import dressing.model.ProjectManager;
import dressing.ui.shapedrawer.FinalPage;

import melrorio.object3d.Wall;

import geometry.CompoundObject;
import geometry.CompoundShape;
import geometry.Shape;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class WallConfigWizardFormPage extends WizardPage implements PropertyChangeListener,FinalPage {
	CompoundObject temporaryObject;
	CompoundShape border;
	private Wall wallBuilding;
	private WallConfigformComposite composite;

	public WallConfigformComposite getComposite() {
		return composite;
	}

	public void setComposite(WallConfigformComposite composite) {
		this.composite = composite;
	}

	protected WallConfigWizardFormPage(CompoundObject geometry) {
		super("");
		setTitle("Apparence des Murs");
		wallBuilding = new Wall(UserPreference.getPreference().getScenePreferences().getWallHeight(),
				UserPreference.getPreference().getScenePreferences().getWallThickness());
		CompoundShape perimeter = geometry.getBorder();

		// Each shape of the border is set to winding 1 before the border becomes the wall
		// perimeter.
		for (Shape shape : perimeter.getNodes()) {
			shape.setWinding(1);
		}
		wallBuilding.setPerimeter(perimeter);
		wallBuilding.addPropertyChangeListener(this);
	}

	@Override
	public void createControl(Composite parent) {

		composite = new WallConfigformComposite(parent, SWT.CENTER);
		composite.setWall(wallBuilding);
		setControl(composite);
		// The buttons are refreshed once the composite exists, because isPageComplete returns
		// false before then.
		getContainer().updateButtons();

	}

	@Override
	public boolean isPageComplete() {
		// The page is complete only when the composite exists and both an albedo map and a wall
		// style are selected.
		if (composite != null && composite.getAlbedoMap() != null && composite.getWallStyle() != null) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {

		// Wall changes only update completeness while this page is displayed.
		if (isCurrentPage() && this != null) {
			setPageComplete(isPageComplete());
			if (getWizard().getContainer() != null)
				getContainer().updateButtons();
		}
	}

	public void clearlistners() {
		wallBuilding.removePropertyChangeListener(this);
	}

	@Override
	public IWizardPage getNextPage() {

		// Null marks this page as the last one in the wizard.
		return null;
	}

	@Override
	public IWizardPage getPreviousPage() {
		if (getWizard() == null) {
			return null;
		}
		return getWizard().getStartingPage();
	}

	@Override
	public void onHide() {
		// The listener is removed before updateWall runs, so change events the wall may fire at
		// that point do not reach this hidden page. The wall joins the scene last.
		clearlistners();
		composite.updateWall();
		ProjectManager.getManager().getCurrentScene().addActor(wallBuilding, true);
	}

}
