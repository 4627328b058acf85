package gdx.app.camera;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import dressing.events.EventDriver;

import melrorio.scenes.SceneEvent;

/**
 * Orbit/fly controls of a camera around an orbit centre (y up). Units: orbit/tild in degrees,
 * moves in steps of MOVE_STEP metres, moveForward in steps of FORWARD_STEP metres.
 */
public abstract class PerspectiveCameraController {
	protected static final float MOVE_STEP = 0.02f;
	protected static final float FORWARD_STEP = 0.1f;

	protected Camera camera;
	protected Vector3 orbitCenter = new Vector3();

	private final Vector3 tmp = new Vector3();
	private final Vector3 axis = new Vector3();

	public void update() {
		handleKeyDown();
		camera.update();
	}

	public abstract void handleKeyDown();

	/** Moves camera and orbit centre along the world up axis. */
	public void moveVertically(float amount) {
		tmp.set(0, 1, 0).scl(amount * MOVE_STEP);
		translate(tmp);
	}

	/** Moves camera and orbit centre sideways; a positive amount moves to the left. */
	public void moveLaterally(float amount) {
		tmp.set(camera.up).crs(camera.direction);
		tmp.y = 0;
		if (tmp.isZero(1e-6f))
			return;
		tmp.nor().scl(amount * MOVE_STEP);
		translate(tmp);
	}

	/** Flies camera and orbit centre along the horizontal viewing direction. */
	public void moveForward(float amount) {
		tmp.set(camera.direction.x, 0, camera.direction.z);
		if (tmp.isZero(1e-6f))
			tmp.set(camera.up.x, 0, camera.up.z);
		tmp.nor().scl(amount * FORWARD_STEP);
		translate(tmp);
	}

	/** Dollies toward the orbit centre: each unit covers a tenth of the distance. */
	public void advance(float amount) {
		tmp.set(camera.position).sub(orbitCenter);
		float distance = tmp.len();
		float newDistance = MathUtils.clamp(distance * (1 - 0.1f * amount), 0.2f, camera.far * 0.8f);
		if (distance < 1e-6f)
			return;
		camera.position.set(orbitCenter).add(tmp.scl(newDistance / distance));
		moved();
	}

	public void adjustFiledOfView(float factor) {
		if (camera instanceof PerspectiveCamera) {
			PerspectiveCamera perspective = (PerspectiveCamera) camera;
			perspective.fieldOfView = MathUtils.clamp(perspective.fieldOfView * factor, 10f, 120f);
			moved();
		}
	}

	/** Turns the camera around the vertical axis through the orbit centre. */
	public void orbit(float angle) {
		tmp.set(camera.position).sub(orbitCenter).rotate(Vector3.Y, angle);
		camera.position.set(orbitCenter).add(tmp);
		look();
		moved();
	}

	/** Horizontal then vertical orbit around the orbit centre. */
	public void orbit(float dx, float dy) {
		orbit(dx);
		tild(dy);
	}

	/** Raises (positive) or lowers the camera on its sphere around the orbit centre, never past the poles. */
	public void tild(float angle) {
		tmp.set(camera.position).sub(orbitCenter);
		float length = tmp.len();
		if (length < 1e-6f)
			return;
		float elevation = MathUtils.asin(MathUtils.clamp(tmp.y / length, -1f, 1f)) * MathUtils.radiansToDegrees;
		float target = MathUtils.clamp(elevation + angle, -85f, 85f);
		axis.set(tmp.z, 0, -tmp.x);
		if (axis.isZero(1e-6f))
			return;
		tmp.rotate(axis.nor(), elevation - target);
		camera.position.set(orbitCenter).add(tmp);
		look();
		moved();
	}

	/** Sets the orbit centre (copied) and turns the camera toward it. */
	public void setOrbitCenter(Vector3 center) {
		orbitCenter.set(center);
		if (camera != null && !camera.position.epsilonEquals(orbitCenter, 1e-4f)) {
			look();
			moved();
		}
	}

	public Camera getCamera() {
		return camera;
	}

	private void translate(Vector3 translation) {
		camera.position.add(translation);
		orbitCenter.add(translation);
		moved();
	}

	private void look() {
		camera.up.set(0, 1, 0);
		camera.lookAt(orbitCenter);
	}

	private void moved() {
		camera.update();
		EventDriver.getDriver().deliverEvent(SceneEvent.CAMERA_MOVED, camera);
	}
}
