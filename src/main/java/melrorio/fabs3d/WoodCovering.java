package melrorio.fabs3d;

import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Vector4;

import melrorio.object3d.ObjectModel;
import melrorio.object3d.WorldObject;
import melrorio.shaders.PbrMaterial;

/** A wood cladding panel: a board of its dimension (x width, y height, z thickness). */
public class WoodCovering extends WorldObject {

	public WoodCovering() {
		name = "Habillage";
	}

	@Override
	public ObjectType getType() {
		return ObjectType.POLY;
	}

	/** Builds its panel model, centred on its position. */
	public void prepareModel() {
		Vector4 d = getRealWorldDimension();
		PbrMaterial material = new PbrMaterial(name);
		material.setAlbedo(new Vector3(0.62f, 0.45f, 0.28f));
		setModel(new ObjectModel(new ModelBuilder().createBox(d.x, d.y, d.z, material,
				Usage.Position | Usage.Normal | Usage.TextureCoordinates), null));
	}
}
