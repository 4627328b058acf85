/*
 * Drives the 2D room plan the way a user would, through the running program. Each test starts the
 * harness, opens a fresh project and runs its body through ProgramHarness.gl, which hands back the
 * lambda's return value. The first test drops a cabinet through the active screen controller's
 * OBJECT_DROP event, then fires a press, drag and release on the plan actor that the drop created.
 * It then checks that the cabinet joined the scene and the kitchen and that its back rests on a
 * wall. The second test checks that a drop follows a panned and zoomed camera, and the third
 * checks the steps that selection changes leave in scene.stack.
 */
package melrorio.screens.room;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import dressing.ProgramHarness;
import dressing.events.Event;
import dressing.mathutils.Edge;
import dressing.model.ModelProvider;
import dressing.model.ProjectManager;
import dressing.model.Space3DFree;
import melrorio.Commun.AbstractScreen;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object2D;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;

class CatalogueDropTest {

	@Test
	void aCabinetDroppedAndDraggedNearAWallJoinsTheSceneAndTheKitchenAgainstThatWall() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("insertdrop");
		ProgramHarness.gl(() -> {
			RoomController room = RoomController.getInstance();
			KitchenElement cabinet = new KitchenElement(new Space3DFree(ModelProvider.getMechanicDesignByName("base 600").copy(),
					ProjectManager.getManager().getCurrentKitchen()));
			// a wall's inner side: the side nearest to the room's middle
			List<Edge> sides = room.getWallsSurfaces().stream().map(Edge.class::cast).collect(Collectors.toList());
			// The room's middle is the average of all side midpoints: they are summed here and
			// scaled by 1/count below. For example, the four sides of a 0..400 by 0..300 rectangle
			// give (200, 150).
			Vector2 middle = new Vector2();
			sides.forEach(side -> middle.add(side.getMiddle()));
			middle.scl(1f / sides.size());
			// The nearest side to the middle is an inner face, because a wall's outer face lies
			// one thickness farther out.
			Edge wall = sides.stream().min(Comparator.comparing((Edge side) -> side.distanceTo(middle))).get();
			HashMap<String, Object> drop = new HashMap<>();
			drop.put("object", cabinet);
			// The drop event carries screen coordinates, so the stage point is converted. cpy()
			// keeps middle intact, because libGDX's stageToScreenCoordinates overwrites the vector
			// it is given.
			drop.put("location", room.stage.stageToScreenCoordinates(middle.cpy())); // the mouse over the room's middle
			((AbstractScreen) Scene.game.getScreen()).getController().handle(new Event(SceneEvent.OBJECT_DROP.name(), drop));
			// then dragged to 5 px into the room from that side
			Vector2 target = wall.getMiddle().cpy().add(middle.cpy().sub(wall.getMiddle()).nor().scl(5));
			// The drop created this plan actor for the cabinet, and the mouse events are fired on
			// it directly.
			Object2D placed = room.getObject(cabinet);
			for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchDragged,
					InputEvent.Type.touchUp }) {
				InputEvent mouse = new InputEvent();
				mouse.setType(type);
				mouse.setStage(room.stage);
				// The press lands on the actor at the middle, and the drag and the release both
				// land on the target, so the whole move happens in one drag.
				Vector2 at = type == InputEvent.Type.touchDown ? middle : target;
				mouse.setStageX(at.x);
				mouse.setStageY(at.y);
				placed.fire(mouse);
			}
			Scene scene = ProjectManager.getManager().getCurrentScene();
			assertTrue(scene.getKitchenElements().contains(cabinet));
			assertTrue(ProjectManager.getManager().getCurrentKitchen().getElements().contains(cabinet.getDesignObject()));
			// The scene index that the drop and drag left on the cabinet must be exactly 1.
			assertEquals(1, cabinet.getDesignObjectSceneIndex());
			// The origin must sit half the actor's plan height from the wall, within 1 unit, for
			// the cabinet's back to touch it.
			assertEquals(placed.getHeight() / 2, wall.distanceTo(placed.getAbsoluteOrigin()), 1, "its back against the wall");
			// If the origin is nearer the middle than the wall's midpoint is, the cabinet stands
			// inside the room rather than beyond the wall.
			assertTrue(placed.getAbsoluteOrigin().dst(middle) < wall.getMiddle().dst(middle), "on the room's side");
			return null;
		});
	}

	@Test
	void aCabinetDroppedOnAPannedAndZoomedPlanLandsUnderTheMouse() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("dropmouse");
		ProgramHarness.gl(() -> {
			RoomController room = RoomController.getInstance();
			OrthographicCamera camera = (OrthographicCamera) room.stage.getCamera();
			// The camera's position and zoom are saved so the finally block can give the shared
			// controller its view back, whatever an assertion does.
			Vector3 home = camera.position.cpy();
			float zoom = camera.zoom;
			try {
				camera.translate(-120, 80);
				camera.zoom = 2;
				// update() recomputes the camera matrices; without it the drop would still map the
				// mouse through the old view.
				camera.update();
				KitchenElement cabinet = new KitchenElement(new Space3DFree(ModelProvider.getMechanicDesignByName("base 600").copy(),
						ProjectManager.getManager().getCurrentKitchen()));
				HashMap<String, Object> drop = new HashMap<>();
				drop.put("object", cabinet);
				// the mouse 50 px right of and 30 px above the view's middle (screen y grows downwards)
				drop.put("location", new Vector2(Gdx.graphics.getWidth() / 2f + 50, Gdx.graphics.getHeight() / 2f - 30));
				((AbstractScreen) Scene.game.getScreen()).getController().handle(new Event(SceneEvent.OBJECT_DROP.name(), drop));
				Object2D placed = room.getObject(cabinet);
				// At zoom 2 each screen pixel spans 2 world units, so 50 px right of the view's
				// middle is camera.x + 100. Likewise 30 px up is camera.y + 60, since stage y
				// grows upwards.
				assertEquals(camera.position.x + 50 * 2, placed.getX(), 0.01f);
				assertEquals(camera.position.y + 30 * 2, placed.getY(), 0.01f);
			} finally {
				camera.position.set(home);
				camera.zoom = zoom;
				camera.update();
			}
			return null;
		});
	}

	@Test
	void changingTheSelectionClosesTheStepOfThePreviousObjectAndNullDeselects() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("selection");
		ProgramHarness.gl(() -> {
			Scene scene = ProjectManager.getManager().getCurrentScene();
			KitchenElement first = addCabinet(scene), second = addCabinet(scene); // both at the same place
			// The first cabinet is turned while it is selected, and the step for that turn is
			// closed only when the selection moves away from it.
			scene.setSelection(first);
			first.setRotation(90);
			// stack is cleared before each selection change so that each assertion sees only what
			// that one call recorded.
			scene.stack = null;
			scene.setSelection(second);
			assertNotNull(scene.stack, "the first was turned: a step");
			scene.stack = null;
			scene.setSelection(first);
			assertNull(scene.stack, "the second was not changed: no step");
			// Selecting null clears both the scene's selected object and the flag on the object
			// that was selected.
			scene.setSelection(null);
			assertNull(scene.getSelectedobject());
			assertFalse(first.isSelected());
			return null;
		});
	}

	private static KitchenElement addCabinet(Scene scene) {
		KitchenElement cabinet = new KitchenElement(new Space3DFree(ModelProvider.getMechanicDesignByName("base 600").copy(),
				ProjectManager.getManager().getCurrentKitchen()));
		// A y of 0.36 m puts the 0.72 m high cabinet's centre at half its height, so it stands on
		// the floor.
		cabinet.setRealWorldPosition(new Vector3(1, 0.36f, 1));
		scene.addActor(cabinet, false);
		return cabinet;
	}
}
