/*
 * Drives the 3D room camera from mouse and keyboard, switching between the perspective camera held
 * by the parent controller and a private orthographic camera used for fixed side views and for
 * isolating one object. Each frame, update polls held keys and moves the perspective camera. Input
 * callbacks orbit, tilt, pan and zoom, or pick orthographic views. currentCamera records which
 * camera is active: numpad keys or an ISOLATE_OBJECT event enter orthographic mode, and a left
 * double click leaves it. Mode changes are announced through the shared event driver as
 * CAMERA_MODE_CHANGED.
 */
package melrorio.screens.room3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.config.UserPreference;
import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;

import gdx.app.camera.PerspectiveCameraController;

import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object3D;
import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.ScreenUtilities;

import java.util.HashMap;

public class MouseOnlyCameraController extends PerspectiveCameraController implements InputProcessor, EventHandler{

	
	private OrthographicCamera orthoCamera;
	/**
	 * Holds either camera or orthoCamera, and the mode checks below compare it by identity.
	 */
	private Camera currentCamera;
	/**
	 * Last pointer position with Y flipped to a bottom-left origin, set on press and after each
	 * drag so that drag deltas are incremental.
	 */
	private Vector2 tmpLocation = new Vector2();
	private Vector2 tmpDrag = new Vector2();
	private Vector3 tmpTarget = new Vector3();
	private Vector3 realWorldPoint = new Vector3();
	/**
	 * Time of the previous left press in milliseconds, starting at 0 so the first click never
	 * counts as a double click.
	 */
	private long lastClickDate;
	private boolean doubleClick;
	
	/**
	 * Last object passed to setToProjectionAgainst, sent along with right-click events in
	 * orthographic mode.
	 */
	private Object3D isolatedObject;
	
	public MouseOnlyCameraController(Camera camera) {
		super();
		// Registers for ISOLATE_OBJECT so that handle receives it.
		subscribe(SceneEvent.ISOLATE_OBJECT.name());
		this.camera = camera;
		
		orthoCamera = new OrthographicCamera(8, 8);
		orthoCamera.near = 0;
		orthoCamera.far = 10;
		orthoCamera.up.set(0, 1, 0);
		orthoCamera.position.set(orbitCenter);
		orthoCamera.lookAt(orthoCamera.position.add(0, 0, -1));
		orthoCamera.update();
		
		// Initial Camera is set to camera
		currentCamera = camera;
		
	}

	public void resetOrthographicCamera(){
		orthoCamera.viewportWidth = 8;
		orthoCamera.viewportHeight = 8;
		orthoCamera.near = 0;
		orthoCamera.far = 10;
		orthoCamera.up.set(0, 1, 0);
		orthoCamera.position.set(orbitCenter);
		orthoCamera.lookAt(orthoCamera.position.add(0, 0, -1));
		orthoCamera.update();
		
	}
	
	@Override
	public void update(){
		handleKeyDown();
		camera.update();
	}

	/**
	 * Z places the camera at z=10 looking back toward z=0 at height 1.25, and -Y places it above
	 * at y=10 with Z as up. ±X keeps it at the orbit center looking toward x=±10. The event is
	 * sent even when side matches none of these and the camera is left unchanged.
	 */
	private void setToOrtho(Vector3 side){
		if (side.epsilonEquals(Vector3.Z)){
			orthoCamera.up.set(0, 1, 0);
			orthoCamera.position.set(orbitCenter.x, 1.25f, 10);
			orthoCamera.lookAt(orbitCenter.x, 1.25f, 0);
			orthoCamera.update();
			currentCamera = orthoCamera;
		}else if (side.epsilonEquals(new Vector3(0, -1, 0))){
			orthoCamera.up.set(0, 0, 1);
			orthoCamera.position.set(orbitCenter.x, 10, orbitCenter.z);
			orthoCamera.lookAt(orbitCenter.x, 0, orbitCenter.z);
			orthoCamera.update();
			currentCamera = orthoCamera;
		}else if (side.epsilonEquals(Vector3.X)){
			orthoCamera.up.set(0, 1, 0);
			orthoCamera.position.set(orbitCenter.x, 1.25f, orbitCenter.z);
			orthoCamera.lookAt(10, 1.25f, orbitCenter.z);
			orthoCamera.update();
			currentCamera = orthoCamera;
		}else if (side.epsilonEquals(Vector3.X.cpy().scl(-1))){
			orthoCamera.up.set(0, 1, 0);
			orthoCamera.position.set(orbitCenter.x, 1.25f, orbitCenter.z);
			orthoCamera.lookAt(-10, 1.25f, orbitCenter.z);
			orthoCamera.update();
			currentCamera = orthoCamera;
		}
		EventDriver.getDriver().deliverEvent(new Event(SceneEvent.CAMERA_MODE_CHANGED.name(), null));
	}
	
	public Camera getCurrentCamera() {
		return currentCamera;
	}
	
	/**
	 * Acts only on a real change, and resets the orthographic camera to its defaults on every
	 * switch, in either direction.
	 */
	public void setCurrentCamera(Camera currentCamera) {
		if (currentCamera != this.currentCamera){
			this.currentCamera = currentCamera;
			resetOrthographicCamera();
			EventDriver.getDriver().deliverEvent(new Event(SceneEvent.CAMERA_MODE_CHANGED.name(), null));
		}
	}

	@Override
	public void handleKeyDown(){
		if (Gdx.input.isKeyPressed(Keys.UP)) {
			moveVertically(1);
		}

		if (Gdx.input.isKeyPressed(Keys.DOWN)) {
			moveVertically(-1);
		}

		if (Gdx.input.isKeyPressed(Keys.Q)) {
			moveLaterally(1);
		}

		if (Gdx.input.isKeyPressed(Keys.D)) {
			moveLaterally(-1);
		}
		
		if (Gdx.input.isKeyPressed(Keys.Z)) {
			moveForward(0.5f);
		}
		
		if (Gdx.input.isKeyPressed(Keys.S)) {
			moveForward(-0.5f);
		}
	}
	
	@Override
	public boolean keyDown(int keycode) {
		
		if (keycode == Keys.MINUS){
			this.adjustFiledOfView(1.1f);
		}
		
		if (keycode == Keys.PLUS){
			this.adjustFiledOfView(0.9f);
		}
		
		if (keycode == Keys.NUMPAD_8){
			this.setToOrtho(Vector3.Z);
		}
		
		if (keycode == Keys.NUMPAD_4){
			this.setToOrtho(Vector3.X);
		}
		
		if (keycode == Keys.NUMPAD_6){
			this.setToOrtho(Vector3.X.cpy().scl(-1));
		}
		
		if (keycode == Keys.NUMPAD_5){
			this.setToOrtho(Vector3.Y.cpy().scl(-1));
		}
		
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		return true;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Every press clears keyboard focus before any button logic runs.
		EventDriver.getDriver().deliverEvent(new Event(SceneEvent.CLEAR_KEYBOARD_FOCUS.name(), null));
		if (button == Buttons.LEFT){ // -- Clic gauche
			long instant = System.currentTimeMillis();
			this.doubleClick = false;
			// Presses at 1000 ms and 1300 ms differ by 300 ms, which is under 400, so the second
			// counts as a double click.
			if ((instant - this.lastClickDate) < 400){
				this.doubleClick = true;
			}
			this.lastClickDate = instant;
			// Only in orthographic mode does a double click return to perspective and unhide
			// everything.
			if (currentCamera == orthoCamera && doubleClick){
				this.setCurrentCamera(camera);
				EventDriver.getDriver().deliverEvent(new Event(SceneEvent.UNHIDE_ALL.name(), null));
			}

		}else if (button == Buttons.RIGHT){ // -- Clic droit
			if (currentCamera == orthoCamera){
				HashMap<String, Object> eventInfo = new HashMap<String, Object>();
				// Y is flipped: with a height of 600, screenY 100 becomes 500.
				eventInfo.put("location", new Vector2(screenX, Gdx.graphics.getHeight() - screenY));
				eventInfo.put("object", isolatedObject);
				eventInfo.put("content", 0);
				EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_RIGHT_CLICK.name(), eventInfo));
			}
		}
		tmpLocation.set(screenX, Gdx.graphics.getHeight() - screenY);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		tmpDrag.set(screenX, Gdx.graphics.getHeight() - screenY);
		// Previous minus current, so dragging to the right gives a negative x.
		Vector2 mvm = tmpLocation.cpy().sub(tmpDrag);
		// A sensitivity of 50 gives coef 1 and speed (10, 1), so horizontal moves are ten times
		// stronger than vertical ones.
		float coef = UserPreference.getPreference().getScenePreferences().getCameraSensitivity() / 50f;
		Vector2 speed = new Vector2(coef * 10, coef);
		// Only the dominant axis of the drag is applied on each event.
		if (Math.abs(mvm.x) > Math.abs(mvm.y)){
			if (Gdx.input.isButtonPressed(Buttons.RIGHT)){
				moveLaterally(speed.x * mvm.x);
			}
			if (Gdx.input.isButtonPressed(Buttons.LEFT)){
				orbit(speed.x * mvm.x);
			}
		}else{
			if (Gdx.input.isButtonPressed(Buttons.RIGHT)){
				moveVertically(speed.y * mvm.y);
			}
			if (Gdx.input.isButtonPressed(Buttons.LEFT)){
				tild(speed.y * mvm.y);
			}
		}
		tmpLocation.set(tmpDrag);
		return true;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		// Caches the world point under the cursor so that orthographic scrolling can zoom toward
		// it.
		realWorldPoint.set(ScreenUtilities.getRealWorldPoint(screenX, screenY, currentCamera));
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		if (currentCamera == orthoCamera){
			// Moves 0.2 units toward or away from the cached point, with Z damped by 0.1 before
			// normalizing. Zoom changes by 0.1 per event and never drops below 0.1.
			Vector3 translation = realWorldPoint.cpy().sub(orthoCamera.position).scl(1, 1, 0.1f).nor().scl(-0.2f * Math.signum(amount));
			orthoCamera.position.add(translation);
			orthoCamera.zoom = Math.max(0.1f, orthoCamera.zoom + 0.1f * Math.signum(amount));
			orthoCamera.update();
		}else{
			moveForward(-amount);
		}
		
		
		return true;
	}

	@Override
	public void handle(Event event) {
		// valueOf throws IllegalArgumentException for a topic that is not a SceneEvent name.
		SceneEvent sceneEvent = SceneEvent.valueOf(event.getTopic());
		switch(sceneEvent){
			case ISOLATE_OBJECT:
				this.setToProjectionAgainst(event.getData(), false);
				break;
			default: break;
		}
	}
	
	public void setToProjectionAgainst(Object data, boolean offScreenMode){
		
		// Data that is not an Object3D is ignored.
		if (data instanceof Object3D){
			isolatedObject = (Object3D) data;
			
			// Measure the object's dimensions at its optimal volume angle, then rotate it back
			 float angle = isolatedObject.getOptimalVolumeAngle();
			 isolatedObject.rotate(Vector3.Y, angle);
			 isolatedObject.calculateProperties();
			 Vector3 dims = isolatedObject.getDimension();
			 isolatedObject.rotate(Vector3.Y, -angle);
			 isolatedObject.calculateProperties();
			
			// Finding viewing orientation
			Vector3 dir = new Vector3();
			float width = Math.max(isolatedObject.getWorldObject().getRealWorldDimension().x, isolatedObject.getWorldObject().getRealWorldDimension().z);
			float height = isolatedObject.getWorldObject().getRealWorldDimension().y;
			
			// Kitchen elements face along X rotated by their own rotation. Other objects use their
			// longer horizontal dimension, whose length becomes the width, rotated back by the
			// optimal angle.
			if (isolatedObject.getWorldObject() instanceof KitchenElement){
				dir = new Vector3(1, 0, 0).rotate(Vector3.Y, isolatedObject.getWorldObject().getRotation());
				
			}else{
			Vector3 xVect = dims.cpy().scl(1, 0, 0);
			Vector3 zVect = dims.cpy().scl(0, 0, 1);
			dir = xVect.len2() < zVect.len2() ? zVect : xVect;
			width= dir.len();
			dir = dir.nor().rotate(Vector3.Y, -angle);
			}
				
			// Crossing with up gives the horizontal perpendicular to that direction. It is then
			// flipped toward the current camera's side and scaled to 2 units from the object.
			dir = dir.crs(0, 1, 0);
			Vector3 toCamera = getCurrentCamera().position.cpy().sub(isolatedObject.getPosition());
			if (toCamera.dot(dir) < 0){
				dir.scl(-1);
			}
			dir.scl(2);
			Vector3 cameraPosition = isolatedObject.getPosition().cpy().add(dir);
			
			// Adapt ortho view
			float viewportWidth = 1.5f * width;
			if (offScreenMode){
				orthoCamera.viewportWidth = viewportWidth;
				orthoCamera.viewportHeight = viewportWidth * height / width;
				orthoCamera.zoom = 1;
			}
			
			orthoCamera.up.set(0, 1, 0);
			orthoCamera.position.set(cameraPosition);
			orthoCamera.lookAt(isolatedObject.getPosition().cpy());
			orthoCamera.update();
			// Assigned directly rather than through setCurrentCamera, so the settings above are
			// not reset and no mode-change event is sent here.
			currentCamera = orthoCamera;
			
			Room3DController.getInstance().isolateObject(this.isolatedObject);
		}

		
	}

	public OrthographicCamera getOrthoCamera() {
		return orthoCamera;
	}
}
