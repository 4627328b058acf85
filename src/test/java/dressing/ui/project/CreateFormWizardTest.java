/*
 * Drives CreateFormWizard in a non-blocking dialog on the SWT thread. It chooses the Sol page,
 * sets two spinners, picks a material and presses Finish, then checks the last object in the
 * current scene. The outline is built on the libGDX thread with the room controller's
 * scene-to-world transform.
 */
package dressing.ui.project;

import static dressing.ProgramHarness.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;

import dressing.ProgramHarness;
import dressing.model.ProjectManager;
import dressing.ui.util.OpenWizardDialog;
import geometry.CompoundObject;
import geometry.CompoundShape;
import geometry.Polygon;
import melrorio.object3d.GeometryObject;
import melrorio.screens.room.RoomController;

class CreateFormWizardTest {

	@Test
	void finishOnTheFloorPageAddsTheChosenFloorToTheScene() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("wizardFloor");
		CompoundObject outline = ProgramHarness.gl(() -> {
			Polygon polygon = new Polygon();
			// A closed 200 by 100 right triangle in scene units.
			polygon.setVertices(new ArrayList<>(List.of(new Vector2(0, 0), new Vector2(200, 0), new Vector2(200, 100))));
			polygon.setClosed(true);
			CompoundObject geometry = new CompoundObject(new CompoundShape(polygon), null);
			geometry.setWorldTransform(RoomController.getInstance().getSceneToWorldTransform());
			return geometry;
		});
		String material = ProgramHarness.swt(() -> {
			OpenWizardDialog dialog = new OpenWizardDialog(ProgramHarness.getShell(), new CreateFormWizard(outline));
			// Without blocking, open returns, so the test can work the controls itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Button finish = find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().contains("Finish")).findAny().get();
			Button sol = find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("Sol")).findAny().get();
			// Sol switches to the floor page, so the spinners and the combo are read from the
			// current page afterwards.
			click(sol, SWT.Selection);
			Composite page = (Composite) dialog.getCurrentPage().getControl();
			List<Spinner> spinners = find(page, Spinner.class);
			// SWT sends no event for setSelection, so Modify is fired by hand after each change.
			spinners.get(0).setSelection(20);
			click(spinners.get(0), SWT.Modify);
			spinners.get(1).setSelection(30);
			click(spinners.get(1), SWT.Modify);
			assertFalse(finish.isEnabled(), "no material chosen yet");
			Combo combo = find(page, Combo.class).get(0);
			combo.select(0);
			click(combo, SWT.Selection);
			assertTrue(finish.isEnabled());
			String name = combo.getItem(0);
			click(finish, SWT.Selection);
			// Finish closes the dialog, after which it has no shell.
			assertTrue(dialog.getShell() == null, "the dialog closes");
			return name;
		});
		List<?> objects = ProjectManager.getManager().getCurrentScene().getSceneObjects();
		// The floor is the last object added to the scene.
		GeometryObject floor = (GeometryObject) objects.get(objects.size() - 1);
		assertEquals("FLOOR", floor.getUserData());
		assertEquals(material, floor.getGeometry().getBorder().getMaterial().getName());
		// The spinner values 20 and 30 come out as 0.02 and 0.03, a factor of 1000.
		assertEquals(0.02f, floor.getRealWorldDimension().y, 1e-6);
		assertEquals(0.03f, floor.getRealWorldPosition().y, 1e-6);
	}

	/**
	 * Fires the listeners directly with an empty Event, since programmatic changes raise none.
	 */
	private static void click(Control control, int type) {
		control.notifyListeners(type, new Event());
	}
}
