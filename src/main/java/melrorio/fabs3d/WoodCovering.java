package melrorio.fabs3d;

import melrorio.object3d.PolygonBuilder;
import melrorio.object3d.WorldObject;

/** A wood cladding panel: a board of its dimension (x width, y height, z thickness). */
public class WoodCovering extends WorldObject {

	@Override
	public ObjectType getType() {
		return ObjectType.POLY;
	}

	/** Builds its panel model, centred on its position. */
	public void prepareModel() {
		setModel(PolygonBuilder.createBox(name, getRealWorldDimension(), 0.62f, 0.45f, 0.28f));
	}
}
