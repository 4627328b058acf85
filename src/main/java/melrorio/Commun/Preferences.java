package melrorio.Commun;

/** Fixed sizes of the views, in metres. */
public final class Preferences {

	/** World extent shown by the plan: world z = WORLD_HEIGHT - stage y / scale (RoomController's transform). */
	public static final float WORLD_WIDTH = 8f;
	public static final float WORLD_HEIGHT = 8f;

	/** Height of a wall side that has no WallFragment. */
	public static final float WALL_HEIGHT = 2.5f;
}
