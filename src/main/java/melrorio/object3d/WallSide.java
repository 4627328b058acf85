package melrorio.object3d;

/** The scene object behind one 3D side of a wall (built by Wall.buildFragments, not in the scene's objects). */
public class WallSide extends WorldObject {
	private final Wall wall;

	WallSide(Wall wall, String name) {
		this.wall = wall;
		this.name = name;
	}

	public Wall getWall() {
		return wall;
	}

	@Override
	public ObjectType getType() {
		return ObjectType.POLY;
	}
}
