/*
 * Exercises the object editor screen: drawing a box in the top and left views by sending mouse
 * input to the current input processor, turning the camera with a right drag, picking a mover
 * axis, and placing the side cameras. Tests that need drawing first select the Boite tool and a
 * side view by events, then wait for frames before sending input. Box creation is observed through
 * OBJECT_CREATED, and the result is compared with what addObjectsToScene puts in the scene.
 */
package melrorio.screens.ObjectEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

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
			// Screen y grows downward, so the press is 100 pixels above the canvas centre.
			int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2 - 100;
			input.mouseMoved(x, y);
			// Pressing and dragging 100 by 60 pixels draws the base; moving the mouse 80 pixels up
			// afterwards sets the height, and the second press finishes the box.
			input.touchDown(x, y, 0, 0);
			input.touchDragged(x + 100, y + 60, 0);
			input.touchUp(x + 100, y + 60, 0, 0);
			input.mouseMoved(x + 100, y - 20);
			input.touchDown(x + 100, y - 20, 0, 0);
			return ((ObjectEditorScreen) Scene.game.getScreen()).getEditor();
		});
		assertEquals(1, created.size());
		// The 100 horizontal pixels scale with 10 m over the canvas width, the 80 and 60 pixels
		// with 10 m over its height; on a 1000 pixel wide canvas the 100 pixels give 1 m.
		float perPixel = 10f / Gdx.graphics.getHeight();
		Vector3 size = ((Object3D) created.get(0)).getDimension();
		assertTrue(size.epsilonEquals(100 * 10f / Gdx.graphics.getWidth(), 80 * perPixel, 60 * perPixel, 0.05f), size.toString());
		// moving the mouse up raised the box from the grid's plane
		assertEquals(0, ((Object3D) created.get(0)).getBounds()[0].y, 0.05f);

		WorldObject added = ProgramHarness.gl(() -> {
			// After the move, the last scene object is the one added from the editor; its size and
			// position must match the drawn box.
			editor.addObjectsToScene();
			List<WorldObject> objects = ProjectManager.getManager().getCurrentScene().getSceneObjects();
			return objects.get(objects.size() - 1);
		});
		Vector4 d = added.getRealWorldDimension();
		assertTrue(size.epsilonEquals(d.x, d.y, d.z, 0.01f), d.x + " " + d.y + " " + d.z);
		assertTrue(added.getRealWorldPosition().epsilonEquals(((Object3D) created.get(0)).getPosition(), 0.01f));
	}

	@Test
	void aBaseDrawnInTheLeftViewIsARectangle() throws Exception {
		ProgramHarness.start();
		GdxPart.showObjectEditor();
		// the Boite tool, then the Gauche side: the base lies across the x axis
		ProgramHarness.gl(() -> {
			EventDriver.getDriver().deliverEvent(SceneEvent.BUILD_CUBE, null);
			EventDriver.getDriver().deliverEvent(SceneEvent.SIDE_PROJECTION, TargetCamera.SIDE.LEFT);
			return null;
		});
		Thread.sleep(500);
		boolean[] edges = ProgramHarness.gl(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			// The press is 200 pixels left of and 100 below the canvas centre.
			int x = Gdx.graphics.getWidth() / 2 - 200, y = Gdx.graphics.getHeight() / 2 + 100, h = Gdx.graphics.getHeight();
			input.mouseMoved(x, y);
			input.touchDown(x, y, 0, 0);
			input.touchDragged(x + 100, y + 60, 0);
			input.touchUp(x + 100, y + 60, 0, 0);
			// One frame is drawn so the outline is in the framebuffer before pixels are read.
			Scene.game.getScreen().render(0);
			// glReadPixels counts y from the bottom, hence h - y; the points sit midway along the
			// left side and midway along the edge through the press point.
			boolean[] found = { yellowNear(x, h - y - 30), yellowNear(x + 50, h - y) };
			input.mouseMoved(x + 100, y + 40); // the box is finished, as a user would
			input.touchDown(x + 100, y + 40, 0, 0);
			input.touchUp(x + 100, y + 40, 0, 0);
			return found;
		});
		assertTrue(edges[0] && edges[1], "outline along the sides of the drawn rectangle");
	}

	/**
	 * Reads the 5 by 5 RGBA block around the point; any pixel with red and green above 200 and
	 * blue below 100 counts as yellow.
	 */
	private static boolean yellowNear(int x, int y) {
		ByteBuffer pixels = BufferUtils.newByteBuffer(5 * 5 * 4);
		Gdx.gl.glReadPixels(x - 2, y - 2, 5, 5, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
		for (int i = 0; i < 25; i++)
			if ((pixels.get(4 * i) & 0xff) > 200 && (pixels.get(4 * i + 1) & 0xff) > 200 && (pixels.get(4 * i + 2) & 0xff) < 100)
				return true;
		return false;
	}

	@Test
	void aRightDragTurnsTheCameraByTheMouseDistance() throws Exception {
		ProgramHarness.start();
		GdxPart.showObjectEditor();
		float turned = ProgramHarness.gl(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2;
			// from the Face side: the press goes back to the perspective camera, which the tools then follow
			EventDriver.getDriver().deliverEvent(SceneEvent.SIDE_PROJECTION, TargetCamera.SIDE.FACE);
			// Button 1 is the right button.
			input.touchDown(x, y, 0, 1);
			Camera camera = ((ObjectEditorScreen) Scene.game.getScreen()).getEditor().inputHandler.getBoxBuilder().camera;
			// The camera's angle about Y, taken from its x and z position.
			float before = MathUtils.atan2(camera.position.x, camera.position.z);
			// Three drags of 50 pixels each, 150 in all; on a 1500 pixel wide canvas that is 1
			// degree.
			for (int i = 1; i <= 3; i++)
				input.touchDragged(x + 50 * i, y, 0);
			input.touchUp(x + 150, y, 0, 1);
			return (MathUtils.atan2(camera.position.x, camera.position.z) - before) * MathUtils.radiansToDegrees;
		});
		// 10 degrees per canvas width, for the 150 pixels dragged in all
		assertEquals(150 * 10f / Gdx.graphics.getWidth(), turned, 0.01f);
	}

	@Test
	void theMoverTakesTheAxisUnderTheMouse() throws Exception {
		ProgramHarness.start();
		ProgramHarness.gl(() -> {
			// The axis system is placed at (2, 0, 0); a point 0.6 along one axis picks that axis.
			ObjectMover.AxisSystem axes = new ObjectMover(new PerspectiveCamera()).new AxisSystem();
			axes.setTransform(new Matrix4().setToTranslation(2, 0, 0));
			assertEquals(Vector3.X, axes.selectAxis(new Vector3(2.6f, 0, 0)));
			assertEquals(Vector3.Y, axes.selectAxis(new Vector3(2, 0.6f, 0)));
			assertEquals(Vector3.Z, axes.selectAxis(new Vector3(2, 0, 0.6f)));
			// A point off both the X and Y axes selects no axis, reported as Vector3.Zero.
			assertEquals(Vector3.Zero, axes.selectAxis(new Vector3(2.6f, 0.6f, 0)));
			return null;
		});
	}

	@Test
	void eachSideViewLooksAtTheOrbitCentreFromTenMetres() {
		Vector3 centre = new Vector3(1, 2, 3);
		TargetCamera cameras = new TargetCamera(new PerspectiveCamera(), centre);
		// Indexed by the SIDE ordinal, so this order must match the enum's declaration order.
		Vector3[] sides = { Vector3.Z, new Vector3(0, 0, -1), Vector3.Y, new Vector3(0, -1, 0), new Vector3(-1, 0, 0), Vector3.X };
		for (TargetCamera.SIDE side : TargetCamera.SIDE.values()) {
			cameras.handle(new Event(SceneEvent.SIDE_PROJECTION.name(), side));
			Camera camera = cameras.getCurrentCamera();
			Vector3 offset = sides[side.ordinal()];
			// Each view sits 10 m from the centre along its offset and looks back the opposite
			// way.
			assertTrue(camera.position.epsilonEquals(centre.cpy().mulAdd(offset, 10), 1e-4f), side + " " + camera.position);
			assertTrue(camera.direction.epsilonEquals(offset.cpy().scl(-1), 1e-4f), side + " " + camera.direction);
		}
	}
}
