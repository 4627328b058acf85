/*
 * Drives the program's edit windows end to end: each test places an object in a new project, opens
 * a window through its right-click menu, sets SWT widgets and fires their listeners by hand, then
 * checks the object's model. The static MENU and CHANGED listeners are subscribed in start and
 * fill the shared static lists menu and changed, so choose only works after start has run. Scene
 * work goes through ProgramHarness.gl and widget work through ProgramHarness.swt. The last test
 * builds the parameter editors in a bare shell, with no project or menu.
 */
package dressing.ui.util;

import static dressing.ProgramHarness.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.ProgramHarness;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.model.ModelProvider;
import dressing.model.ProjectManager;
import dressing.model.Space3DFree;
import dressing.ui.engine3d.SceneTexture;
import dressing.ui.parts.GdxPart;
import geometry.CompoundObject;
import geometry.CompoundShape;
import geometry.Polygon;
import melrorio.object3d.DoorHandle;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.ModeledObject;
import melrorio.object3d.Object3DFactory;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.ui.ActionItem;
import melrorio.ui.ObjectMenuList;
import param.MechanicDesign;
import param.MechanicPublicParam;

class EditWindowsTest {
	/**
	 * Holds the actions of the latest DISPLAY_ACTIONS_MENU event only, because MENU clears it
	 * before each refill; choose picks its item from here.
	 */
	private static final List<ActionItem> menu = new ArrayList<>();
	/**
	 * Every OBJECT_CHANGED payload is appended and nothing removes them, so the tests check that
	 * their own object is among them rather than counting entries.
	 */
	private static final List<Object> changed = new ArrayList<>();
	private static final EventHandler MENU = e -> {
		menu.clear();
		// The event data is a map whose "actions" entry is the list of menu items; the cast is
		// unchecked.
		menu.addAll((List<ActionItem>) ((Map<?, ?>) e.getData()).get("actions"));
	};
	private static final EventHandler CHANGED = e -> changed.add(e.getData());

	@Test
	void floorSettingsFollowLiveAnnulerRestoresModifierApplies() throws Exception {
		// The project name differs per test, so each test starts from its own empty project.
		start("windowsfloor");
		// A closed 2 by 2 square outline becomes a floor slab; built on the GL thread because it
		// creates geometry and adds an actor to the scene.
		GeometryObject floor = ProgramHarness.gl(() -> {
			Scene scene = ProjectManager.getManager().getCurrentScene();
			Polygon outline = new Polygon();
			outline.setClosed(true);
			outline.setVertices(new ArrayList<>(List.of(new Vector2(0, 0), new Vector2(2, 0), new Vector2(2, 2), new Vector2(0, 2))));
			CompoundObject geometry = new CompoundObject(new CompoundShape(outline), null);
			geometry.setWorldTransform(new Matrix4());
			geometry.getBorder().setMaterial(scene.getPreferences().getFloorMtl());
			GeometryObject object = new GeometryObject(geometry);
			// The thickness passed here, 0.02, becomes the dimension's y, which is the value the
			// Annuler check expects back.
			object.setRealWorldDimension(geometry.getRealWorldDimension(0.02f));
			object.setRealWorldPosition(new Vector3(0, 0.01f, 0));
			object.setUserData("FLOOR");
			scene.addActor(object, true);
			return object;
		});
		// Read before the window opens, so the test can tell that Annuler restores the original
		// material.
		String floorMaterial = floor.getGeometry().getBorder().getMaterial().getName();
		// A null title makes choose wait for the floor settings window rather than match a shell
		// title.
		Shell shell = choose(floor, ObjectMenuList.MODIFY, null);
		String marble = ProgramHarness.swt(() -> {
			// Setting 40 mm and firing Modify changes the floor at once, so the asserts below hold
			// before any button is pressed.
			thickness(shell, 40);
			List<Combo> combos = find(shell, Combo.class);
			select(combos.get(0), 1); // Nature: MARBLE
			// The first material of the list the Nature choice filled; its text is returned to
			// compare with the floor's material.
			select(combos.get(1), 0);
			return combos.get(1).getText();
		});
		// 40 mm in the spinner is 0.04 in the world dimension.
		assertEquals(0.04f, floor.getRealWorldDimension().y, 1e-6);
		assertEquals(marble, floor.getGeometry().getBorder().getMaterial().getName());
		assertTrue(ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.MARBLE).stream()
				.anyMatch(m -> m.getName().equals(marble)));
		// This window's buttons are pressed with MouseDown events, while the model, cabinet and
		// finish windows are pressed with Selection.
		ProgramHarness.swt(() -> press(shell, "Annuler", SWT.MouseDown));
		// Annuler puts back both the 0.02 thickness and the material recorded before the window
		// opened.
		assertEquals(0.02f, floor.getRealWorldDimension().y, 1e-6);
		assertEquals(floorMaterial, floor.getGeometry().getBorder().getMaterial().getName());

		Shell again = choose(floor, ObjectMenuList.MODIFY, null);
		// thickness returns the shell, so the 40 mm edit and the Modifier press run in one widget
		// call.
		ProgramHarness.swt(() -> press(thickness(again, 40), "Modifier", SWT.MouseDown));
		assertEquals(0.04f, floor.getRealWorldDimension().y, 1e-6);
		assertTrue(changed.contains(floor));
	}

	@Test
	void modelSizeAndPositionModifierAppliesFermerKeeps() throws Exception {
		start("windowsmodel");
		// A clone of the first catalogue object is dropped, so the edits change the clone and not
		// the catalogue entry.
		ModeledObject model = ModelProvider.getDesignObjects().get(0).clone();
		GdxPart.drop(model);
		// Matched by title prefix, here the editor title followed by the model's name.
		Shell shell = choose(model, ObjectMenuList.MODIFY, "Editeur Model 3D : " + model.getName());
		ProgramHarness.swt(() -> {
			List<Spinner> spinners = find(shell, Spinner.class); // L, H, P, X, Y, Z (mm)
			// 800 mm width and an X of 1500 mm; after Modifier they read back as 0.8 and 1.5 in
			// world units.
			spinners.get(0).setSelection(800);
			spinners.get(3).setSelection(1500);
			return press(shell, "Modifier", SWT.Selection);
		});
		assertEquals(0.8f, model.getRealWorldDimension().x, 1e-6);
		assertEquals(1.5f, model.getRealWorldPosition().x, 1e-6);
		assertTrue(changed.contains(model));

		// A shorter prefix is enough, since choose matches titles with startsWith.
		Shell again = choose(model, ObjectMenuList.MODIFY, "Editeur Model 3D");
		ProgramHarness.swt(() -> {
			find(again, Spinner.class).get(0).setSelection(500);
			// Fermer closes without applying, so the 500 mm never reaches the model and the width
			// stays 0.8.
			return press(again, "Fermer", SWT.Selection);
		});
		assertEquals(0.8f, model.getRealWorldDimension().x, 1e-6);
	}

	@Test
	void cabinetHandleFinitionAndParamsEditer() throws Exception {
		start("windowscabinet");
		// Works on a copy of the "base 600" design; the later asserts read this copy's width
		// parameter.
		MechanicDesign design = ModelProvider.getMechanicDesigns().stream().filter(d -> d.getName().equals("base 600"))
				.findFirst().get().copy();
		KitchenElement cabinet = new KitchenElement(new Space3DFree(design, ProjectManager.getManager().getCurrentKitchen()));
		GdxPart.drop(cabinet);
		// The menu item title and the window title are both the FINITION constant.
		Shell finition = choose(cabinet, ObjectMenuList.FINITION, ObjectMenuList.FINITION);
		ProgramHarness.swt(() -> {
			List<Combo> combos = find(finition, Combo.class); // motif, couleur (its own: inox), horizontal, vertical, orientation
			// Index 0 of the horizontal combo and index 2 of the vertical one give the handle
			// position (-1, 1), and index 1 of the orientation combo gives 90 degrees; the colour
			// combo is left as it is, so the handle should keep the first KNOBS material.
			select(combos.get(2), 0);
			select(combos.get(3), 2);
			select(combos.get(4), 1);
			return press(finition, "OK", SWT.Selection);
		});
		DoorHandle handle = cabinet.getDoorHandle();
		assertEquals(List.of(-1, 1), List.of(handle.getRelativePosition()[0], handle.getRelativePosition()[1]));
		assertEquals(90, handle.getRotation());
		assertEquals(ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.KNOBS).get(0), handle.getMaterial());
		// Builds the cabinet's 3D object and reads the first addon's rotation about Z, so the 90
		// degrees must reach the rendered handle and not just the DoorHandle model.
		float angle = ProgramHarness.gl(() -> Object3DFactory.create3DObject(cabinet).getAddons().get(0).transform
				.getRotation(new Quaternion(), true).getAngleAround(Vector3.Z));
		assertEquals(90, angle, 0.01);

		Shell editer = choose(cabinet, ObjectMenuList.EDIT, "Editeur caisson");
		ProgramHarness.swt(() -> {
			// The first Text of the cabinet editor is the width; Appliquer writes "800" into
			// global.l and resizes the cabinet to 0.8.
			find(editer, Text.class).get(0).setText("800");
			return press(editer, "Appliquer", SWT.Selection);
		});
		assertEquals("800", design.getPublicParam("global.l").getDefaultvalue());
		assertEquals(0.8f, cabinet.getRealWorldDimension().x, 1e-6);
		assertTrue(changed.contains(cabinet));
		Shell again = choose(cabinet, ObjectMenuList.EDIT, "Editeur caisson");
		ProgramHarness.swt(() -> {
			find(again, Text.class).get(0).setText("900");
			// Typing 900 and pressing Fermer leaves the parameter at the 800 already applied.
			return press(again, "Fermer", SWT.Selection);
		});
		assertEquals("800", design.getPublicParam("global.l").getDefaultvalue());
	}

	@Test
	void paramEditorsReadAndWriteNumberBooleanAndChoice() throws Exception {
		// No project is opened: the editors are built straight on a copied design's parameters.
		ProgramHarness.start();
		MechanicDesign design = ModelProvider.getMechanicDesigns().get(0).copy();
		MechanicPublicParam width = design.getPublicParam("global.l"), fake = design.getPublicParam("global.fausseFacade"),
				type = design.getPublicParam("global.type");
		// Each editor puts its parameter in this map once the user changes it; updateValues below
		// writes the edits back.
		Map<MechanicPublicParam, PublicParamEditorComposite> dirty = new HashMap<>();
		List<Object> shown = ProgramHarness.swt(() -> {
			Shell shell = new Shell(ProgramHarness.getShell());
			shell.setLayout(new GridLayout(3, false));
			// The control type follows the parameter: a Text for the number, a check Button for
			// the boolean and a Combo for the choice, hence the casts.
			Text text = (Text) new PublicParamEditorComposite(shell, SWT.NONE, width, dirty, true).getControl();
			Button check = (Button) new PublicParamEditorComposite(shell, SWT.NONE, fake, dirty, true).getControl();
			Combo combo = (Combo) new PublicParamEditorComposite(shell, SWT.NONE, type, dirty, true).getControl();
			// Initial display, expected as "600", false and "BAS".
			List<Object> read = List.of(text.getText(), check.getSelection(), combo.getText());
			text.setText("8a0"); // letters are refused
			// The refused input leaves the text at "600".
			String refused = text.getText();
			// Entered with a leading zero; the parameter later reads "750".
			text.setText("0750");
			check.setSelection(true);
			// setSelection raises no event, so Selection is fired by hand for the editor to
			// notice.
			check.notifyListeners(SWT.Selection, new Event());
			select(combo, 1);
			// The first "Modifiable" button found; the assert on width.isChangeable ties it to the
			// width editor.
			Button changeable = find(shell, Button.class).stream().filter(b -> "Modifiable".equals(b.getText())).findFirst().get();
			changeable.setSelection(false);
			changeable.notifyListeners(SWT.Selection, new Event());
			// Writes each changed editor's values into its parameter; the asserts after the widget
			// call read the parameters themselves.
			dirty.forEach((param, editor) -> editor.updateValues(param));
			shell.dispose();
			return List.of(read, refused);
		});
		assertEquals(List.of(List.of("600", false, "BAS"), "600"), shown);
		// All three editors put themselves in the map: the text, the check box with the Modifiable
		// flag, and the combo.
		assertEquals(3, dirty.size());
		assertEquals("750", width.getDefaultvalue());
		assertEquals(false, width.isChangeable());
		assertEquals("true", fake.getTypedefelement().getKey());
		assertEquals("HAUT", type.getTypedefelement().getKey());
	}

	/**
	 * Order matters: the project and the room view must exist before objects are dropped, and the
	 * subscriptions must be in place before any right-click.
	 */
	private static void start(String project) throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject(project);
		GdxPart.showRoom();
		EventDriver.getDriver().subscribe(MENU, SceneEvent.DISPLAY_ACTIONS_MENU.name());
		EventDriver.getDriver().subscribe(CHANGED, SceneEvent.OBJECT_CHANGED.name());
	}

	// right-clicks the object in the plan, runs the menu item, and returns the window it opens (title prefix; null: the floor settings)
	private static Shell choose(WorldObject object, String item, String title) throws Exception {
		// The click map carries the object and a location; delivering OBJECT_RIGHT_CLICK makes
		// MENU refill menu before the item is looked up.
		ProgramHarness.gl(() -> {
			HashMap<String, Object> click = new HashMap<>();
			click.put("object", object);
			click.put("location", new Vector3());
			EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_RIGHT_CLICK, click);
			// get() throws when no item has this title, failing the test at once.
			menu.stream().filter(a -> a.getTitle().equals(item)).findFirst().get().execute();
			return null;
		});
		// Polls up to 100 times with a 100 ms pause after each miss, about 10 seconds, since the
		// window opens asynchronously after the action runs.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			// With a null title only the floor settings shell is checked; otherwise every shell of
			// the display, keeping the first visible one whose title starts with the prefix.
			Shell shell = ProgramHarness.swt(() -> Arrays.stream(title == null
					? new Shell[] { GeometricObjectConfigWindow.getInstance().getShell() } : Display.getCurrent().getShells())
					.filter(s -> s.isVisible() && (title == null || s.getText().startsWith(title))).findFirst().orElse(null));
			if (shell != null)
				return shell;
		}
		throw new AssertionError("no window for " + item);
	}

	/**
	 * The first spinner is the thickness; setSelection alone does not notify, so Modify is fired
	 * by hand.
	 */
	private static Shell thickness(Shell shell, int mm) {
		Spinner spinner = find(shell, Spinner.class).get(0);
		spinner.setSelection(mm);
		spinner.notifyListeners(SWT.Modify, new Event());
		return shell;
	}

	/**
	 * Returns null as an Object so a call can be the value of a swt lambda; Selection is fired
	 * because select raises no event.
	 */
	private static Object select(Combo combo, int index) {
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
		return null;
	}

	/**
	 * Clicks the first button whose text matches exactly, using the event type the window listens
	 * to.
	 */
	private static Object press(Composite parent, String text, int type) {
		find(parent, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get()
				.notifyListeners(type, new Event());
		return null;
	}
}
