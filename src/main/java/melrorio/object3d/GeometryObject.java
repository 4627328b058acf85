package melrorio.object3d;

import geometry.CompoundObject;

/**
 * A floor, ceiling or worktop slab: a polygon (geometry border, scene coordinates) extruded over the thickness
 * dimension.y around the height position.y. Its model is built in world coordinates.
 */
public class GeometryObject extends WorldObject {
	private CompoundObject geometry;
	private Object userData;

	public GeometryObject() {
	}

	public GeometryObject(CompoundObject geometry) {
		this.geometry = geometry;
	}

	@Override
	public ObjectType getType() {
		return ObjectType.POLY;
	}

	public CompoundObject getGeometry() {
		return geometry;
	}

	public void setGeometry(CompoundObject geometry) {
		CompoundObject old = this.geometry;
		this.geometry = geometry;
		setRequireRefrech(true);
		firePropertyChange("geometry", old, geometry);
	}

	/** The kind of slab ("FLOOR", "CEILING", "MARBLE"), also its name. */
	public void setUserData(Object data) {
		Object old = userData;
		userData = data;
		name = data == null ? null : data.toString();
		firePropertyChange("userData", old, data);
	}

	public Object getUserData() {
		return userData;
	}

	@Override
	public Object2D create2DObject() {
		return new GeometryObject2D(this);
	}
}
