package melrorio.screens.ObjectEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import dressing.ProgramHarness;
import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.mathutils.Vector4;
import dressing.model.ProjectManager;
import dressing.ui.parts.GdxPart;
import melrorio.object3d.Object3D;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;

class ObjectEditorTest {

	@Test
	void aBoxDrawnInTheTopViewIsAddedToTheScene() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("editorbox");
		GdxPart.showObjectEditor();
		List<Object> created = new ArrayList<>();
		EventDriver.getDriver().subscribe(e -> created.add(e.getData()), SceneEvent.OBJECT_CREATED.name());
		// the Boite tool, then the Dessus side: the builder draws with the 10 m wide orthographic top camera
		ProgramHarness.gl(() -> {
			EventDriver.getDriver().deliverEvent(SceneEvent.BUILD_CUBE, null);
			EventDriver.getDriver().deliverEvent(SceneEvent.SIDE_PROJECTION, TargetCamera.SIDE.TOP);
			return null;
		});
		Thread.sleep(500); // frames of the top view fill the depth buffer the builder reads
		ObjectEditorController editor = ProgramHarness.gl(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2 - 100;
			input.mouseMoved(x, y);
			input.touchDown(x, y, 0, 0);
			input.touchDragged(x + 100, y + 60, 0);
			input.touchUp(x + 100, y + 60, 0, 0);
			input.mouseMoved(x + 100, y - 20);
			input.touchDown(x + 100, y - 20, 0, 0);
			return ((ObjectEditorScreen) Scene.game.getScreen()).getEditor();
		});
		assertEquals(1, created.size());
		float perPixel = 10f / Gdx.graphics.getHeight();
		Vector3 size = ((Object3D) created.get(0)).getDimension();
		assertTrue(size.epsilonEquals(100 * 10f / Gdx.graphics.getWidth(), 80 * perPixel, 60 * perPixel, 0.05f), size.toString());
		// moving the mouse up raised the box from the grid's plane
		assertEquals(0, ((Object3D) created.get(0)).getBounds()[0].y, 0.05f);

		WorldObject added = ProgramHarness.gl(() -> {
			editor.addObjectsToScene();
			List<WorldObject> objects = ProjectManager.getManager().getCurrentScene().getSceneObjects();
			return objects.get(objects.size() - 1);
		});
		Vector4 d = added.getRealWorldDimension();
		assertTrue(size.epsilonEquals(d.x, d.y, d.z, 0.01f), d.x + " " + d.y + " " + d.z);
		assertTrue(added.getRealWorldPosition().epsilonEquals(((Object3D) created.get(0)).getPosition(), 0.01f));
	}

	@Test
	void theMoverTakesTheAxisUnderTheMouse() throws Exception {
		ProgramHarness.start();
		ProgramHarness.gl(() -> {
			ObjectMover.AxisSystem axes = new ObjectMover(new PerspectiveCamera()).new AxisSystem();
			axes.setTransform(new Matrix4().setToTranslation(2, 0, 0));
			assertEquals(Vector3.X, axes.selectAxis(new Vector3(2.6f, 0, 0)));
			assertEquals(Vector3.Y, axes.selectAxis(new Vector3(2, 0.6f, 0)));
			assertEquals(Vector3.Z, axes.selectAxis(new Vector3(2, 0, 0.6f)));
			assertEquals(Vector3.Zero, axes.selectAxis(new Vector3(2.6f, 0.6f, 0)));
			return null;
		});
	}

	@Test
	void eachSideViewLooksAtTheOrbitCentreFromTenMetres() {
		Vector3 centre = new Vector3(1, 2, 3);
		TargetCamera cameras = new TargetCamera(new PerspectiveCamera(), centre);
		Vector3[] sides = { Vector3.Z, new Vector3(0, 0, -1), Vector3.Y, new Vector3(0, -1, 0), new Vector3(-1, 0, 0), Vector3.X };
		for (TargetCamera.SIDE side : TargetCamera.SIDE.values()) {
			cameras.handle(new Event(SceneEvent.SIDE_PROJECTION.name(), side));
			Camera camera = cameras.getCurrentCamera();
			Vector3 offset = sides[side.ordinal()];
			assertTrue(camera.position.epsilonEquals(centre.cpy().mulAdd(offset, 10), 1e-4f), side + " " + camera.position);
			assertTrue(camera.direction.epsilonEquals(offset.cpy().scl(-1), 1e-4f), side + " " + camera.direction);
		}
	}
}
