package melrorio.object3d;

/** A plinth (kickboard) under cabinets: a board of its dimension (x length, y height, z thickness). */
public class PlinthObject extends WorldObject {

	@Override
	public ObjectType getType() {
		return ObjectType.POLY;
	}

	/** Builds its board model, centred on its position. */
	public void prepareModel() {
		setModel(PolygonBuilder.createBox(name, getRealWorldDimension(), 0.25f, 0.25f, 0.25f));
	}
}
