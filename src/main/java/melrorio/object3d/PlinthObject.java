package melrorio.object3d;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Vector4;

import melrorio.shaders.PbrMaterial;

/** A plinth (kickboard) under cabinets: a board of its dimension (x length, y height, z thickness). */
public class PlinthObject extends WorldObject {

	public PlinthObject() {
		name = "Plinthe";
	}

	@Override
	public ObjectType getType() {
		return ObjectType.POLY;
	}

	/** Builds its board model, centred on its position. */
	public void prepareModel() {
		Vector4 d = getRealWorldDimension();
		PbrMaterial material = new PbrMaterial(name);
		material.setAlbedo(new Vector3(0.25f, 0.25f, 0.25f));
		setModel(new ObjectModel(new ModelBuilder().createBox(d.x, d.y, d.z, material, PolygonBuilder.ATTRIBUTES), null));
	}

	@Override
	public Object2D create2DObject() {
		return new Plinth(this);
	}
}
