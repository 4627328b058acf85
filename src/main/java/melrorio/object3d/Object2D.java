package melrorio.object3d;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Disposable;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.mathutils.Edge;
import dressing.mathutils.Vector4;
import dressing.model.ProjectManager;

import java.util.ArrayList;
import java.util.HashMap;

import melrorio.Commun.AbstractScreen;
import melrorio.Commun.ScreenController;
import melrorio.assets.AssetsTextures;
import melrorio.quotation.Quotation;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;

/**
 * The 2D actor of a scene object: its box seen from above in the plan (topView) or from the front on a wall view.
 * Size and position are stage pixels, z is the offset from the wall surface. A click selects it, a drag moves it
 * (then the view snaps it and updates the object), a right click asks for its menu, a double click edits it.
 */
public class Object2D extends Actor implements Disposable {
	protected WorldObject worldObject;
	protected InputListener eventListener;
	private float z;
	private boolean topView = true;
	private ArrayList<Vector2> rotatedVertices = new ArrayList<>();
	private ArrayList<Edge> edges = new ArrayList<>();

	protected Object2D() {
	}

	public Object2D(WorldObject worldObject) {
		this.worldObject = worldObject;
		eventListener = new ObjectListener();
		addListener(eventListener);
	}

	public WorldObject getWorldObject() {
		return worldObject;
	}

	/** The points other objects snap to: its corners. */
	public ArrayList<Vector2> calculateAttachmentPosition() {
		return new ArrayList<>(getRotatedVertices());
	}

	/** Its width and its depth (plan) or height (wall view) as dimension lines outside its box, values in mm. */
	public ArrayList<Quotation> getQuotations() {
		ArrayList<Vector2> v = getRotatedVertices();
		Vector4 d = worldObject.getRealWorldDimension();
		float side = topView ? (d.w > 0.001f ? d.w : d.z) : d.y;
		ArrayList<Quotation> quotations = new ArrayList<>();
		quotations.add(new Quotation(new Edge(v.get(1), v.get(0)), "" + Math.round(d.x * 1000)));
		quotations.add(new Quotation(new Edge(v.get(2), v.get(1)), "" + Math.round(side * 1000)));
		for (Quotation quotation : quotations)
			quotation.setDistance(20);
		return quotations;
	}

	/** Colours it by kind: cabinets, catalogue models, doors and windows, other elements. */
	public void adjustTextureAndColors() {
		if (worldObject.isConstraint())
			setColor(0.62f, 0.78f, 0.92f, 1);
		else if (worldObject.getType() == WorldObject.ObjectType.DEFINED)
			setColor(0.9f, 0.82f, 0.64f, 1);
		else if (worldObject.getType() == WorldObject.ObjectType.MODELED)
			setColor(0.78f, 0.78f, 0.78f, 1);
		else
			setColor(0.55f, 0.42f, 0.3f, 1);
	}

	/** Its box filled with its colour, a darker border (orange when selected), the front side marked in the plan. */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		TextureRegion white = AssetsTextures.getInstance().getSkin().getRegion("white");
		Color previous = batch.getColor().cpy(), fill = getColor();
		float x = getX(), y = getY(), w = getWidth(), h = getHeight(), b = Math.min(2, Math.min(w, h) / 4);
		if (worldObject.isSelected())
			batch.setColor(1, 0.5f, 0, parentAlpha);
		else
			batch.setColor(fill.r * 0.5f, fill.g * 0.5f, fill.b * 0.5f, fill.a * parentAlpha);
		batch.draw(white, x, y, getOriginX(), getOriginY(), w, h, getScaleX(), getScaleY(), getRotation());
		batch.setColor(fill.r, fill.g, fill.b, fill.a * parentAlpha);
		batch.draw(white, x + b, y + b, getOriginX() - b, getOriginY() - b, w - 2 * b, h - 2 * b, getScaleX(),
				getScaleY(), getRotation());
		if (topView && !worldObject.isConstraint()) {
			batch.setColor(fill.r * 0.5f, fill.g * 0.5f, fill.b * 0.5f, fill.a * parentAlpha);
			batch.draw(white, x, y, getOriginX(), getOriginY(), w, 2 * b, getScaleX(), getScaleY(), getRotation());
		}
		batch.setColor(previous);
	}

	public void setZ(float z) {
		this.z = z;
	}

	public float getZ() {
		return z;
	}

	public void setPosition(float x, float y, float z) {
		setPosition(x, y);
		setZ(z);
	}

	/** Plan (seen from above, turned by the object's rotation) or wall view (seen from the front, not turned). */
	public void setTopView(boolean topView) {
		this.topView = topView;
		if (!topView)
			setRotation(0);
	}

	/** The 4 corners in the parent's (stage) coordinates, turned with the actor. */
	public ArrayList<Vector2> getRotatedVertices() {
		calculateRotatedVertices();
		return rotatedVertices;
	}

	public void calculateRotatedVertices() {
		ArrayList<Vector2> corners = new ArrayList<>(4);
		float w = getWidth(), h = getHeight();
		for (Vector2 corner : new Vector2[] { new Vector2(0, 0), new Vector2(w, 0), new Vector2(w, h), new Vector2(0, h) })
			corners.add(localToParentCoordinates(corner));
		rotatedVertices = corners;
	}

	/** The rotation centre in the parent's (stage) coordinates, a new vector. */
	public Vector2 getAbsoluteOrigin() {
		return localToParentCoordinates(new Vector2(getOriginX(), getOriginY()));
	}

	public ArrayList<Edge> getEdges() {
		return calculateEdges();
	}

	/** The 4 sides of the turned box, counter-clockwise. */
	public ArrayList<Edge> calculateEdges() {
		ArrayList<Vector2> v = getRotatedVertices();
		ArrayList<Edge> sides = new ArrayList<>(4);
		for (int i = 0; i < v.size(); i++)
			sides.add(new Edge(v.get(i), v.get((i + 1) % v.size())));
		edges = sides;
		return edges;
	}

	/** Removes the actor from its view and releases it. */
	public void delete() {
		remove();
		dispose();
	}

	@Override
	public void dispose() {
		clearListeners();
		rotatedVertices = new ArrayList<>();
		edges = new ArrayList<>();
	}

	/** Its object's listeners follow the actor's changes. */
	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		calculateRotatedVertices();
		if (worldObject != null)
			worldObject.firePropertyChange(name, oldValue, newValue);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private class ObjectListener extends InputListener {
		private long lastClick;
		private boolean dragged;
		private final Vector2 last = new Vector2();

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			if (button == Buttons.RIGHT) {
				HashMap<String, Object> data = new HashMap<>();
				data.put("location", new Vector3(event.getStageX(), event.getStageY(), 0));
				data.put("source", worldObject);
				EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_RIGHT_CLICK.name(), data));
				return true;
			}
			long now = System.currentTimeMillis();
			if (now - lastClick < 300)
				EventDriver.getDriver().deliverEvent(new Event(SceneEvent.EDIT_OBJECT.name(), Object2D.this));
			lastClick = now;
			Scene scene = ProjectManager.getManager().getCurrentScene();
			if (scene != null)
				scene.setSelection(worldObject);
			EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_SELECTED.name(), worldObject));
			last.set(event.getStageX(), event.getStageY());
			dragged = false;
			return true;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			if (worldObject instanceof GeometryObject)
				return;
			moveBy(event.getStageX() - last.x, event.getStageY() - last.y);
			last.set(event.getStageX(), event.getStageY());
			dragged = true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			if (!dragged || Scene.game == null || !(Scene.game.getScreen() instanceof AbstractScreen))
				return;
			ScreenController controller = ((AbstractScreen) Scene.game.getScreen()).getController();
			controller.updateWorldObject(Object2D.this);
			controller.rectifyPosition(Object2D.this);
			controller.updateWorldObject(Object2D.this);
			EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_CHANGED.name(), worldObject));
		}
	}
}
