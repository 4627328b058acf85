package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;

import melrorio.object3d.Object3D;
import melrorio.scenes.SceneEvent;

/**
 * Moves the selected object along one of the axes of its axis system.
 */
public class ObjectMover implements DrawableInputProcessor, EventHandler {

	public static Model model;

	/**
	 * the object to move
	 */
	private Object3D target;

	Vector3 tmp = new Vector3();
	/**
	 * enable moving the object by dragging on the screen
	 */
	private boolean enableDrag;
	float lastDepth;
	private final Vector2 lastClickLocation = new Vector2(Float.NaN, Float.NaN);
	private Vector3 elementaryTranslation;
	/**
	 * the axis system to display with the target object
	 */
	private final AxisSystem axisSystem = new AxisSystem();

	Camera camera;

	public ObjectMover(Camera camera) {
		this.camera = camera;
		subscribe(SceneEvent.OBJECT_SELECTED.name());
	}



	@Override
	public void draw(ModelBatch batch) {
		axisSystem.draw(batch);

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
		if (button == Buttons.LEFT) { // only for the left button
			// we set the last click location to start the drag
			lastClickLocation.set(screenX, screenY);
			enableDrag = true;
			return true;
		} else {
			enableDrag = false;
			return false;
		}
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {

		return true;
	}

	/**
	 * Dragging needs both a left-button press and a target. Each call moves the target only by the
	 * step since the previous drag event, because lastClickLocation is reset to the current point
	 * afterwards.
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (enableDrag && target != null) {
			// Both points are unprojected at the depth from the last mouseMoved, so the drag stays
			// on the depth plane where it started.
			Vector3 currentWorld = camera.unproject(new Vector3(screenX, screenY, lastDepth));
			Vector3 lastWorld = camera.unproject(new Vector3(lastClickLocation, lastDepth));
			// The copy matters because getTranslationAxis returns the shared Vector3 constants,
			// and scl below would change them in place.
			Vector3 translationAxis = axisSystem.getTranslationAxis().cpy();
			// The world delta projected on the unit axis gives the signed distance along it. For
			// example, a delta of (0.5, 0.2, 0) on X gives 0.5 and a move of (0.5, 0, 0). With no
			// axis selected the axis is zero, so nothing moves.
			float amount = ((currentWorld).sub(lastWorld)).dot(translationAxis);
			target.translate(translationAxis.scl(amount));
			lastClickLocation.set(screenX, screenY);
			// The axes are re-placed on the moved target so they follow it.
			axisSystem.setTransform(target.transform);
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		// report the world point under the mouse and update the axis selection
		float z = ScreenUtilities.getDepthFromBuffer(screenX, Gdx.graphics.getHeight() - screenY);
		Vector3 realWorldPoint = camera.unproject(new Vector3(screenX, screenY, z));

		EventDriver.getDriver().deliverEvent(new Event(SceneEvent.MSG.name(), realWorldPoint.toString()));

		tmp.set(realWorldPoint);
		// The depth is kept for touchDragged, which does not read the buffer itself.
		lastDepth = z;
		axisSystem.selectAxis(tmp);

		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	/**
	 * the inner class used to create the three axes
	 */
	class AxisSystem {
		Object3D xAxis;
		Object3D yAxis;
		Object3D zAxis;

		/**
		 * the currently selected axis, null if no axis is selected
		 */
		private Object3D selectedAxis;

		public AxisSystem() {
			create();
		}

		/**
		 * update its matrix transform
		 * 
		 * @param transform
		 *            new transform
		 */
		public void setTransform(Matrix4 transform) {
			xAxis.transform.set(transform);
			xAxis.calculateProperties();

			yAxis.transform.set(transform);
			yAxis.calculateProperties();

			zAxis.transform.set(transform);
			zAxis.calculateProperties();

		}

		public void create() {
			ModelBuilder modelBuilder = new ModelBuilder();
			int attributes = Usage.Position;

			Model xModel = modelBuilder.createArrow(0, 0, 0, 1, 0, 0, 0.1f, 0.3f, 50, 4,
					new Material(ColorAttribute.createDiffuse(Color.RED)), attributes);
			Model yModel = modelBuilder.createArrow(0, 0, 0, 0, 1, 0, 0.1f, 0.3f, 50, 4,
					new Material(ColorAttribute.createDiffuse(Color.GREEN)), attributes);
			Model zModel = modelBuilder.createArrow(0, 0, 0, 0, 0, 1, 0.1f, 0.3f, 50, 4,
					new Material(ColorAttribute.createDiffuse(Color.BLUE)), attributes);

			xAxis = new Object3D(xModel);
			yAxis = new Object3D(yModel);
			zAxis = new Object3D(zModel);

		}

		public void draw(ModelBatch batch) {
			// GL_ALWAYS draws the axes over the object even where it would hide them.
			batch.getRenderContext().setDepthTest(GL20.GL_ALWAYS);
			// the selected axis is drawn enlarged, then its transform is restored
			if (selectedAxis != null)
				selectedAxis.transform.scale(1.2f, 1.2f, 1.2f);
			batch.render(xAxis);
			batch.render(yAxis);
			batch.render(zAxis);
			if (selectedAxis != null)
				selectedAxis.transform.scale(1 / 1.2f, 1 / 1.2f, 1 / 1.2f);
		}

		/**
		 * call this method when the mouse has moved to update the axis
		 * selection. Do no use this method if the application is currently
		 * dragging the mouse.
		 *
		 * @param point
		 *            world point under the mouse
		 */
		Vector3 selectAxis(Vector3 point) {

			selectedAxis = null;

			// The checks are not exclusive. A point inside several arrows keeps the last match, so
			// Z wins over Y, and Y over X.
			if (xAxis.contains(point))
				selectedAxis = xAxis;
			if (yAxis.contains(point))
				selectedAxis = yAxis;
			if (zAxis.contains(point))
				selectedAxis = zAxis;

			return getTranslationAxis();
		}

		public Vector3 getTranslationAxis() {
			// The returned vectors are shared constants, so callers must copy them before changing
			// them.
			if (selectedAxis == null)
				return Vector3.Zero;
			if (selectedAxis.equals(xAxis))
				return Vector3.X;
			if (selectedAxis.equals(yAxis))
				return Vector3.Y;

			return Vector3.Z;

		}
	}

	@Override
	public void handle(Event event) {
		// valueOf throws for a topic that is not a SceneEvent name.
		SceneEvent msg = SceneEvent.valueOf(event.getTopic());
		switch (msg) {
		case OBJECT_SELECTED:
			handleSelection(event.getData());
			break;
		}

	}

	private void handleSelection(Object data) {
		if (data instanceof Object3D)
			setTarget((Object3D) data);
	}



	public Object3D getTarget() {
		return target;
	}



	/**
	 * The target must not be null, because its transform is read at once.
	 */
	public void setTarget(Object3D target) {
		this.target = target;
		axisSystem.setTransform(target.transform);
	}
}
