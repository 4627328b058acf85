/*
 * Handles the wall view's mouse and keyboard input. A left press picks an actor under the pointer
 * and selects its world object, and any other button starts panning. Until release, the dragged
 * and panning fields decide whether a drag moves that actor or the stage camera. Release passes
 * the dragged actor to the controller's rectifyPosition and clears both fields. Scrolling zooms
 * the camera, and keys act on the controller's selected actor. Each actor change is pushed with
 * updateWorldObject, and each camera change is followed by syncCamera.
 */
package melrorio.screens.wall;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import dressing.events.EventDriver;
import dressing.model.ProjectManager;

import melrorio.object3d.Object2D;
import melrorio.scenes.SceneEvent;

/** Wall view input left over by the stages: select and drag objects, click on the empty wall, pan, zoom, Suppr, arrows. */
public class WallActionController extends InputAdapter {

	private final SurfaceController controller;
	/**
	 * Screen coordinates of the last press or drag event, from which each drag delta is computed
	 * in stage space.
	 */
	private final Vector2 last = new Vector2();
	private Object2D dragged;
	private boolean panning;

	public WallActionController(SurfaceController controller) {
		this.controller = controller;
	}

	private Vector2 toStage(float screenX, float screenY) {
		return controller.getStage().screenToStageCoordinates(new Vector2(screenX, screenY));
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		last.set(screenX, screenY);
		if (button != Buttons.LEFT) {
			panning = true;
			return true;
		}
		Vector2 point = toStage(screenX, screenY);
		Array<Object2D> actors = controller.getAttachedActors();
		dragged = null;
		// There is no break, so when actors overlap at the point, the last matching one in the
		// list is picked.
		for (int i = 0; i < actors.size; i++) {
			Object2D actor = actors.get(i);
			if (point.x >= actor.getX() && point.x <= actor.getX() + actor.getWidth() && point.y >= actor.getY()
					&& point.y <= actor.getY() + actor.getHeight())
				dragged = actor;
		}
		if (dragged == null) {
			EventDriver.getDriver().deliverEvent(SceneEvent.VOID_CLICK, null);
			// Returning false lets other processors of the multiplexer also handle the click on
			// the empty wall.
			return false;
		}
		ProjectManager.getManager().getCurrentScene().setSelection(dragged.getWorldObject());
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Both points are converted with the camera as it is before this step moves it, so the
		// delta is in stage units.
		Vector2 from = toStage(last.x, last.y);
		Vector2 to = toStage(screenX, screenY);
		last.set(screenX, screenY);
		if (dragged != null) {
			dragged.moveBy(to.x - from.x, to.y - from.y);
			controller.updateWorldObject(dragged);
			return true;
		}
		if (!panning)
			return false;
		// The camera moves opposite to the pointer, so the wall appears to follow the pointer.
		controller.getStage().getCamera().translate(from.x - to.x, from.y - to.y, 0);
		controller.getStage().getCamera().update();
		controller.syncCamera();
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (dragged != null) {
			// The controller's rectifyPosition runs only on release, not on each drag step, and
			// the world object is updated again after it.
			controller.rectifyPosition(dragged);
			controller.updateWorldObject(dragged);
		}
		boolean handled = dragged != null || panning;
		dragged = null;
		panning = false;
		return handled;
	}

	@Override
	public boolean scrolled(int amount) {
		OrthographicCamera camera = (OrthographicCamera) controller.getStage().getCamera();
		// Each scroll step scales the zoom by 10 percent, clamped to 0.2 to 5. For example, zoom 1
		// with amount 1 becomes 1.1, and with -1 becomes 0.9.
		camera.zoom = MathUtils.clamp(camera.zoom * (1 + 0.1f * amount), 0.2f, 5f);
		camera.update();
		controller.syncCamera();
		return true;
	}

	/** Suppr removes the selected object, the arrows move it by one centimetre. */
	@Override
	public boolean keyDown(int keycode) {
		Object2D selected = controller.getSelectedActor();
		if (selected == null)
			return false;
		if (keycode == Keys.FORWARD_DEL) {
			EventDriver.getDriver().deliverEvent(SceneEvent.REMOVE_OBJECT_REQUEST, selected.getWorldObject());
			return true;
		}
		// One centimetre is divided by the per-axis scale to get stage units. For example, a scale
		// of 0.002 gives a step of 5.
		float dx = 0.01f / controller.getScales()[0], dy = 0.01f / controller.getScales()[1];
		switch (keycode) {
		case Keys.LEFT: selected.moveBy(-dx, 0); break;
		case Keys.RIGHT: selected.moveBy(dx, 0); break;
		case Keys.UP: selected.moveBy(0, dy); break;
		case Keys.DOWN: selected.moveBy(0, -dy); break;
		// Any other key is left to other processors, and the world object is not touched.
		default: return false;
		}
		controller.updateWorldObject(selected);
		return true;
	}
}
