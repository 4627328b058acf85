package melrorio.object3d;

import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Vector4;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;
import java.util.UUID;

/** An object of the scene, in metres: position = centre (y = centre height), rotation in degrees about Y. */
public abstract class WorldObject {

	public static enum ObjectType {
		POLY, MODELED, DEFINED
	}

	protected String name;
	protected UUID uuid;
	private UUID sceneId;
	private final Properties properties = new Properties();
	private Vector3 realWorldPosition;
	private Vector4 realWorldDimension = new Vector4(0, 0, 0, 0);
	private float rotation;
	private boolean selected;
	private boolean hidden;
	private boolean requireRefrech = true;
	private ObjectModel model;
	private ContainerBox containerBox;
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	/** true when the object stands perpendicular to the surface it is seen on */
	public boolean activeWidth;

	public abstract ObjectType getType();

	public String getName() {
		return name;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setSceneId(UUID sceneId) {
		this.sceneId = sceneId;
	}

	/** The model's info properties when there is one (catalogue metadata), else the object's own. */
	public Properties getProperties() {
		if (model != null && model.getInfo() != null)
			return model.getInfo().getProperties();
		return properties;
	}

	public Vector3 getRealWorldPosition() {
		return realWorldPosition;
	}

	public void setRealWorldPosition(Vector3 position) {
		Vector3 old = realWorldPosition;
		realWorldPosition = position;
		firePropertyChange("position", old, position);
	}

	public Vector4 getRealWorldDimension() {
		return realWorldDimension;
	}

	public void setRealWorldDimension(Vector4 dimension) {
		Vector4 old = realWorldDimension;
		realWorldDimension = dimension;
		firePropertyChange("dimension", old, dimension);
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float degrees) {
		float old = rotation;
		rotation = degrees;
		firePropertyChange("rotation", old, degrees);
	}

	/** Doors and windows: they stand in a wall and cut an opening in it. */
	public boolean isConstraint() {
		String role = getProperties().getProperty("role", "");
		return role.equals("door") || role.equals("window");
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isRequireRefrech() {
		return requireRefrech;
	}

	public void setRequireRefrech(boolean require) {
		requireRefrech = require;
	}

	public ObjectModel getModel() {
		return model;
	}

	public void setModel(ObjectModel model) {
		ObjectModel old = this.model;
		this.model = model;
		firePropertyChange("model", old, model);
	}

	/** The plan (top view) and wall view actor of this object. */
	public Object2D create2DObject() {
		return new Object2D(this);
	}

	/** Extent along the surface: the depth when the object stands perpendicular to it, else the width. */
	public float getActiveWidth() {
		return activeWidth ? getRealWorldDimension().z : getRealWorldDimension().x;
	}

	public void setActiveWidth(boolean active) {
		activeWidth = active;
	}

	/** Property "outer_quotation" = true asks the plan to draw the object's outer dimension line. */
	public boolean isDrawOuterQuotation() {
		return Boolean.parseBoolean(getProperties().getProperty("outer_quotation", "false"));
	}

	public ContainerBox getContainerBox() {
		if (containerBox == null)
			containerBox = new ContainerBox(this);
		return containerBox;
	}

	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		support().firePropertyChange(name, oldValue, newValue);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support().removePropertyChangeListener(listener);
	}

	private PropertyChangeSupport support() {
		if (changeSupport == null)
			changeSupport = new PropertyChangeSupport(this);
		return changeSupport;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + name + "]";
	}
}
