/*
 * Left clicks and Esc post VOID_CLICK, any other button pans the plan camera, the wheel zooms it
 * and Suppr asks to remove the selected scene object.
 */
package melrorio.screens.room;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;

import dressing.events.EventDriver;
import dressing.model.ProjectManager;

import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;

/**
 * Plan input left over by the stages: a click on the empty plan, right-drag pan, wheel zoom, Suppr and Esc.
 * Built inside RoomController's constructor, so it reaches RoomController only when input comes.
 */
public class ActionController extends InputAdapter {

	private int lastX, lastY;
	private boolean panning;

	/**
	 * Looked up at each call; the stage's camera is expected to be orthographic, or the cast
	 * throws.
	 */
	private static OrthographicCamera camera() {
		return (OrthographicCamera) RoomController.getInstance().getStage().getCamera();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Stored for every button, so a drag measures from where the press happened.
		lastX = screenX;
		lastY = screenY;
		if (button == Buttons.LEFT) {
			EventDriver.getDriver().deliverEvent(SceneEvent.VOID_CLICK, null);
			// Returning false lets other input processors handle the left click too.
			return false;
		}
		panning = true;
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (!panning)
			return false;
		OrthographicCamera camera = camera();
		// Pixels are scaled by the zoom, and y is flipped because screen y grows downward.
		// Dragging 10 px right at zoom 2 moves the camera 20 units left, so the plan follows the
		// mouse.
		camera.translate((lastX - screenX) * camera.zoom, (screenY - lastY) * camera.zoom);
		camera.update();
		lastX = screenX;
		lastY = screenY;
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Reports the release as handled only when it ends a pan.
		boolean wasPanning = panning;
		panning = false;
		return wasPanning;
	}

	@Override
	public boolean scrolled(int amount) {
		OrthographicCamera camera = camera();
		// Each wheel step scales the zoom by 10%: an amount of 1 at zoom 1 gives 1.1. The result
		// is clamped between 0.2 and 5.
		camera.zoom = MathUtils.clamp(camera.zoom * (1 + 0.1f * amount), 0.2f, 5f);
		camera.update();
		return true;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.ESCAPE) {
			EventDriver.getDriver().deliverEvent(SceneEvent.VOID_CLICK, null);
			return true;
		}
		if (keycode == Keys.FORWARD_DEL && ProjectManager.getManager().getCurrentScene() != null) {
			WorldObject selected = ProjectManager.getManager().getCurrentScene().getSelectedobject();
			// Only an object in the scene's own list is removed; a selection held elsewhere leaves
			// the key unhandled.
			if (selected != null && ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(selected)) {
				EventDriver.getDriver().deliverEvent(SceneEvent.REMOVE_OBJECT_REQUEST, selected);
				return true;
			}
		}
		return false;
	}
}
