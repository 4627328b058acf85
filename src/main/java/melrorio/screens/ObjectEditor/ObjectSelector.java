/*
 * Turns a mouse release over the 3D view into an object selection. touchUp unprojects the clicked
 * point and nudges it along the view ray, then selectAt tests each object, using a radius check
 * before the exact contains test. A hit is broadcast as OBJECT_SELECTED, passed to
 * ObjectEditorController and GroupSelection, and for kitchen elements forwarded to the UI part. A
 * right click also sends OBJECT_RIGHT_CLICK, a drag sets a flag so the next release selects
 * nothing, and TARGET_CAMERA_CHANGED events replace the camera used for unprojection.
 */
package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.model.DesignObject3D;
import dressing.model.Space3D;
import dressing.ui.parts.GdxPart;

import melrorio.Commun.GroupSelection;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object3D;
import melrorio.scenes.SceneEvent;
import melrorio.ui.ObjectMenuList;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.widgets.Display;

/**
 * Selects the object under the clicked point of the screen.
 */
public class ObjectSelector implements InputProcessor, EventHandler {

	/**
	 * the objects in the space, these are the selectable objects
	 */
	private ArrayList<Object3D> objects;
	private Camera camera;
	private Object3D selection;
	private boolean afterDragged;

	public ObjectSelector(Camera camera, ArrayList<Object3D> objects) {
		this.camera = camera;
		this.objects = objects;
		subscribe(SceneEvent.TARGET_CAMERA_CHANGED.name());
	}

	/**
	 * Returns the first object in list order whose position is within its radius of the point and
	 * whose contains accepts it. If nothing matches it returns null and sends no events.
	 */
	public Object3D selectAt(Vector3 point) {
		selection = null;
		for (Object3D obj : objects) {
			if (obj.getPosition().dst(point) < obj.getRadius()) {
				if (obj.contains(point)) {
					selection = obj;
					break;
				}

			}

		}
		if (selection != null) {
			EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_SELECTED.name(), selection));
			// select the object's model
			ObjectEditorController.setSelection(selection);
			selectKitchenElementIfApplicable(selection);
			// Without either Control key, the group is reduced to only this object. With a Control
			// key held, the object is toggled into or out of the existing group.
			if (!Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) && !Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT)) {
				GroupSelection.getInstance().clearSelection();
				GroupSelection.getInstance().toggleSelection(selection);
			} else {
				GroupSelection.getInstance().toggleSelection(selection);
			}
		}
		
		return selection;
	}

	private void selectKitchenElementIfApplicable(Object3D selection) {
		if (selection.getWorldObject() instanceof KitchenElement) {
			if (((KitchenElement) selection.getWorldObject()).getDesignObject() instanceof DesignObject3D) {
				// The element is set later on the SWT display thread through asyncExec, not during
				// this call.
				Display.getDefault().asyncExec(() -> {
					GdxPart.setSelectedElement((Space3D) ((KitchenElement) selection.getWorldObject()).getDesignObject());
				});
			}
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// A release that ends a drag only clears the flag. That drag therefore never changes the
		// selection or opens a menu.
		if (afterDragged) {
			afterDragged = false;
			return false;
		}
		// Any open object menu is closed on every non-drag release, before hit testing.
		ObjectMenuList.getInstance(null).remove();
		Vector3 clickedPoint = ScreenUtilities.getRealWorldPoint(screenX, screenY, camera);
		System.err.println("touch down at: " + clickedPoint);
		// push the point slightly further along the view ray, into the object
		Vector3 v = clickedPoint.cpy().sub(camera.position);
		// Example: with the camera at the origin and the point at (0,0,-5), v becomes (0,0,-0.01),
		// so (0,0,-5.01) is tested.
		v.nor().scl(0.01f);
		clickedPoint.add(v);
		selectAt(clickedPoint);
		if (button == Buttons.RIGHT && selection != null) {
			HashMap<String, Object> eventInfo = new HashMap<String, Object>();
			// The y value is flipped to count from the bottom edge, so screenY 100 in a 600 pixel
			// window gives 500.
			eventInfo.put("location", new Vector3(screenX, Gdx.app.getGraphics().getHeight() - screenY, 0));
			eventInfo.put("source", selection);
			EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_RIGHT_CLICK.name(), eventInfo));
		}

		// Always returns false, so the release still reaches later input processors.
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// activate the flag afterDragged: so, the next touchUp belongs to a dragging movement
		afterDragged = true;
		// Returns false so the drag is still passed on to other processors.
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		// report the world point under the mouse
		float z = ScreenUtilities.getDepthFromBuffer(screenX, Gdx.graphics.getHeight() - screenY);
		// The depth is read with a flipped y to match the buffer's bottom-left origin, then
		// unprojected with the original screen y.
		Vector3 realWorldPoint = camera.unproject(new Vector3(screenX, screenY, z));

		EventDriver.getDriver().deliverEvent(new Event(SceneEvent.MSG.name(), realWorldPoint.toString()));
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	@Override
	public void handle(Event event) {
		SceneEvent msg = SceneEvent.valueOf(event.getTopic());
		switch (msg) {
		case TARGET_CAMERA_CHANGED:
			cameraChanged(event);
			break;
		}

	}

	/**
	 * Events whose data is not a Camera are ignored, and the previous camera stays in use.
	 */
	private void cameraChanged(Event event) {
		if (event.getData() instanceof Camera) {
			setCamera((Camera) event.getData());
		}

	}

	public ArrayList<Object3D> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<Object3D> objects) {
		this.objects = objects;
	}

}
