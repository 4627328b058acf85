/*
 * Checks the 3D room view that a project's plan produces. The first test adds a floor built from
 * the wall perimeter and drops a cabinet, then rebuilds the controller's actors. It checks that
 * the floor and the cabinet become actors while the walls are kept as separate pieces, that the
 * sizes are right and that a board's frame is centred. It also checks that the scene bounds
 * include the wall thickness on every side. The second test empties the scene and checks that
 * orbiting the camera and zooming deep into the numpad-8 view give no NaN and no zoom at or below
 * zero.
 */
package melrorio.screens.room3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.ProgramHarness;
import dressing.model.ModelProvider;
import dressing.model.ProjectManager;
import dressing.model.Space3D;
import dressing.model.Space3DFree;
import dressing.ui.parts.GdxPart;
import geometry.CompoundObject;
import geometry.CompoundShape;
import geometry.Polygon;
import melrorio.fabs3d.Planche;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object3D;
import melrorio.object3d.Wall;
import melrorio.scenes.Scene;

class Room3DControllerTest {

	@Test
	void wallsFloorAndCabinetGiveTheActorsAndTheSceneBounds() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("view3dRoom");
		Scene scene = ProjectManager.getManager().getCurrentScene();
		Wall wall = scene.getWalls().get(0);
		// the floor as the shape wizard adds it: the room's outline, 1 cm thick, on the ground
		ProgramHarness.gl(() -> {
			Polygon outline = new Polygon();
			// The floor copies the perimeter's vertex list into a new list and takes its world
			// transform, so it maps plan points to the world exactly as the walls do.
			outline.setVertices(new ArrayList<>(wall.getPerimeter().getVertices()));
			outline.setClosed(true);
			CompoundObject geometry = new CompoundObject(new CompoundShape(outline), null);
			geometry.setWorldTransform(wall.getPerimeter().getWorldTransform());
			GeometryObject floor = new GeometryObject();
			floor.setGeometry(geometry);
			floor.setRealWorldDimension(geometry.getRealWorldDimension(0.01f));
			// y is half of the 1 cm thickness, which puts the floor's underside on y = 0.
			floor.setRealWorldPosition(new Vector3(0, 0.005f, 0));
			scene.addActor(floor, true);
			return null;
		});
		GdxPart.showRoom();
		GdxPart.drop(new KitchenElement(new Space3DFree(ModelProvider.getMechanicDesignByName("base 600").copy(),
				ProjectManager.getManager().getCurrentKitchen())));
		List<Object3D> actors = ProgramHarness.gl(() -> {
			// initializeActors rebuilds the actor list from the current scene, so it runs before
			// getActors to pick up the floor and the dropped cabinet.
			Room3DController.getInstance().initializeActors();
			return Room3DController.getInstance().getActors();
		});

		assertEquals(2, actors.size(), "the floor and the cabinet; the walls apart");
		assertEquals(4, wall.get3DObjects().length, "one piece per side of the room");
		Object3D floor = actors.stream().filter(a -> a.getWorldObject() instanceof GeometryObject).findAny().get();
		Object3D cabinet = actors.stream().filter(a -> a.getWorldObject() instanceof KitchenElement).findAny().get();
		// The wall's real-world dimension holds the room's plan size in x and z; y is the wall
		// height, which is used for the bounds below.
		Vector2 room = new Vector2(wall.getRealWorldDimension().x, wall.getRealWorldDimension().z);
		assertTrue(floor.getDimension().epsilonEquals(room.x, 0.01f, room.y, 1e-4f), floor.getDimension().toString());
		// These are the base 600 design's 600 x 720 x 560 mm, expressed in metres.
		assertTrue(cabinet.getDimension().epsilonEquals(0.6f, 0.72f, 0.56f, 1e-3f), cabinet.getDimension().toString());
		assertEquals(1, cabinet.getAddons().size(), "the door handle");
		// its left side, 18 x 720 x 542 mm at 9, 360, 271 mm: the board's frame puts its centre at the origin
		Planche side = new Planche(((Space3D) ((KitchenElement) cabinet.getWorldObject()).getDesignObject()).getListPieces().get(0), null);
		side.setVertices();
		Vector3 centre = side.getCenter().cpy().mul(side.getTransform());
		assertTrue(centre.isZero(1e-6f), centre.toString());

		// bounds[0] is the minimum corner and bounds[1] the maximum corner of the scene.
		Vector3[] bounds = Room3DController.getInstance().getSceneBoundaries();
		float t = wall.getThickness();
		Vector3 size = bounds[1].cpy().sub(bounds[0]);
		// Walls stand outside the outline, so each plan axis gains one thickness on each side. For
		// example, a 4 m room with 0.2 m walls spans 4.4 m.
		assertTrue(size.epsilonEquals(room.x + 2 * t, wall.getRealWorldDimension().y, room.y + 2 * t, 1e-3f),
				"the walls stand outside the room: " + size);
		assertEquals(0, bounds[0].y, 1e-4);
		Vector3[] inside = cabinet.getBounds();
		// The cabinet must lie strictly inside the bounds in x and z, with its base at y = 0 to
		// within 1 mm.
		assertTrue(inside[0].x > bounds[0].x && inside[1].x < bounds[1].x && inside[0].z > bounds[0].z
				&& inside[1].z < bounds[1].z && Math.abs(inside[0].y) < 1e-3f, "the cabinet stands in the room");
	}

	@Test
	void anEmptySceneAndADeepZoomInTheFrontViewLeaveTheCamerasUsable() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("view3dEmpty");
		ProgramHarness.gl(() -> {
			// Clearing the scene before rebuilding the actors leaves no scene bounds for the orbit
			// to turn around.
			ProjectManager.getManager().getCurrentScene().clear();
			Room3DController.getInstance().initializeActors();
			MouseOnlyCameraController controller = Room3DController.getInstance().getCameraController();
			Camera camera = controller.getCamera();
			controller.orbit(10);
			// Adding the position and direction components would give NaN if either one were NaN.
			assertFalse(Float.isNaN(camera.position.x + camera.direction.x), "no scene bounds: the orbit centre stays");
			controller.keyDown(Keys.NUMPAD_8);
			for (int i = 0; i < 12; i++)
				controller.scrolled(-1);
			assertTrue(controller.getOrthoCamera().zoom > 0, "zoom " + controller.getOrthoCamera().zoom);
			// The zoom and the original camera are set back, because the controller is fetched
			// through getInstance and later tests reuse it.
			controller.getOrthoCamera().zoom = 1;
			controller.setCurrentCamera(camera);
			return null;
		});
	}
}
