/*
 * Checks the right-click menus: a static subscriber records every DISPLAY_ACTIONS_MENU payload and
 * lastMenu reads the newest one. The first test presses the right button on a wall through the
 * plan's stage and runs Supprimer; the second delivers OBJECT_RIGHT_CLICK events directly for each
 * kind of object and compares the offered titles in the plan and in the 3D view.
 */
package melrorio.Commun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;

import dressing.ProgramHarness;
import dressing.events.EventDriver;
import dressing.mathutils.Edge;
import dressing.model.ModelProvider;
import dressing.model.ProjectManager;
import dressing.model.Space3DFree;
import dressing.ui.parts.GdxPart;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Wall;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomController;
import melrorio.screens.room3d.Room3DController;
import melrorio.screens.wall.Wall2D;
import melrorio.ui.ActionItem;

@SuppressWarnings("unchecked")
class ActionProcessorTest {
	/**
	 * Filled by a subscription made once when the class loads; it only grows, so the tests read
	 * its last entry.
	 */
	private static final List<Map<String, Object>> menus = new ArrayList<>();
	static {
		EventDriver.getDriver().subscribe(e -> menus.add((Map<String, Object>) e.getData()),
				SceneEvent.DISPLAY_ACTIONS_MENU.name());
	}

	private static List<ActionItem> lastMenu() {
		// Fails when no menu event has arrived yet, since index -1 is out of range.
		return (List<ActionItem>) menus.get(menus.size() - 1).get("actions");
	}

	@Test
	void aRightClickOnAWallInThePlanOffersSupprimerWhichRemovesIt() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("Menu Mur");
		GdxPart.showRoom();
		ProgramHarness.gl(() -> {
			Scene scene = ProjectManager.getManager().getCurrentScene();
			Wall wall = scene.getWalls().get(0);
			Wall2D plan = (Wall2D) RoomController.getInstance().getObject(wall);
			Stage stage = RoomController.getInstance().getStage();
			// a right button press on the wall band, as the stage delivers it
			Edge side = (Edge) plan.getSides().get(0);
			// A point 5 units off the midpoint of the wall's first side, along its normal.
			Vector2 at = side.getV0().cpy().lerp(side.getV1(), 0.5f).mulAdd(side.getNormal(), 5);
			// When that point misses the wall, 10 back along the normal puts it 5 units on the
			// other side of the same edge.
			if (stage.hit(at.x, at.y, true) != plan)
				at.mulAdd(side.getNormal(), -10);
			// stage.touchDown takes screen coordinates, so the stage point is converted first.
			Vector2 screen = stage.stageToScreenCoordinates(at.cpy());
			stage.touchDown((int) screen.x, (int) screen.y, 0, Buttons.RIGHT);
			stage.touchUp((int) screen.x, (int) screen.y, 0, Buttons.RIGHT);
			// The menu event arrives within the same GL call, so it can be read right after the
			// release.
			assertEquals(List.of("Editer", "Supprimer"), lastMenu().stream().map(ActionItem::getTitle).toList());
			assertNotNull(menus.get(menus.size() - 1).get("location"));
			// Index 1 is Supprimer; running it takes the wall out of the scene and out of the
			// plan.
			lastMenu().get(1).execute();
			assertFalse(scene.getSceneObjects().contains(wall));
			assertNull(RoomController.getInstance().getObject(wall));
			return null;
		});
	}

	@Test
	void eachKindOfObjectGetsItsOwnActionsInEachView() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("Menu Objets");
		GdxPart.showRoom();
		// The first mechanic design of the first category of the "Cuisine" class.
		KitchenElement cabinet = ProgramHarness.gl(() -> new KitchenElement(new Space3DFree(ModelProvider.getModelroot()
				.getClasses().getDesignClasse().stream().filter(c -> c.getName().equals("Cuisine")).findFirst().get()
				.getCategorie().get(0).getMechanicdesign().get(0), ProjectManager.getManager().getCurrentKitchen())));
		GdxPart.drop(cabinet);
		Wall wall = ProgramHarness.gl(() -> ProjectManager.getManager().getCurrentScene().getWalls().get(0));
		assertEquals(List.of("Editer", "Supprimer"), titles(wall));
		assertEquals(List.of("Editer", "Finition Portes", "Copier", "Supprimer"), titles(cabinet));
		// A clone of a catalogue model, and on the next line a new GeometryObject, are never added
		// to the scene; the menu is built from the clicked object alone.
		assertEquals(List.of("Copier", "Modifier", "Supprimer"), titles(ModelProvider.getDesignObjects().get(0).clone()));
		assertEquals(List.of("Editer", "Modifier", "Supprimer"), titles(new GeometryObject()));
		// In the 3D view the wall offers only Supprimer.
		GdxPart.show3D();
		assertEquals(List.of("Supprimer"), titles(wall));
		assertEquals(List.of("Editer", "Finition Portes", "Copier", "Supprimer", "Cacher", "Isoler"),
				titles(ProgramHarness.gl(() -> Room3DController.getInstance().getObject(cabinet))));
	}

	/**
	 * Delivers a right-click event for the object at a fixed location and returns the titles of
	 * the menu it produces.
	 */
	private static List<String> titles(Object clicked) throws Exception {
		return ProgramHarness.gl(() -> {
			HashMap<String, Object> click = new HashMap<>();
			click.put("source", clicked);
			click.put("location", new Vector3(300, 300, 0));
			EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_RIGHT_CLICK, click);
			return lastMenu().stream().map(ActionItem::getTitle).toList();
		});
	}
}
