package melrorio.Commun;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

import melrorio.object3d.Object2D;
import melrorio.object3d.WorldObject;

import java.util.Comparator;

/** Plan draw order: the background first, then objects by the height of their top, then tools and notes. */
public class AltitudeSorter implements Comparator<Actor> {

	private static final AltitudeSorter sorter = new AltitudeSorter();

	public static Comparator<Actor> getSorter() {
		return sorter;
	}

	@Override
	public int compare(Actor a, Actor b) {
		int rank = Integer.compare(rank(a), rank(b));
		if (rank != 0 || !(a instanceof Object2D))
			return rank;
		return Float.compare(top((Object2D) a), top((Object2D) b));
	}

	private static int rank(Actor actor) {
		if (actor instanceof Stack)
			return 0;
		return actor instanceof Object2D ? 1 : 2;
	}

	private static float top(Object2D actor) {
		WorldObject object = actor.getWorldObject();
		if (object == null || object.getRealWorldPosition() == null)
			return object == null ? 0 : object.getRealWorldDimension().y; // not placed yet: it will stand on the floor
		Vector3 position = object.getRealWorldPosition();
		return position.y + object.getRealWorldDimension().y / 2;
	}
}
