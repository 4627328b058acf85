package melrorio.screens.wall;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import melrorio.object3d.Object2D;

import java.util.ArrayList;
import java.util.List;

/** Places the actors dropped on a surface inside it and off the others, and gives their world objects that position. */
public class SurfaceManager {

	private final SurfaceController controller;
	private final List<Object2D> placed = new ArrayList<>();
	private float width, height;

	// the controller's surface and stage do not exist yet here
	public SurfaceManager(SurfaceController controller) {
		this.controller = controller;
	}

	/** Takes the size of the (re)built surface stage, whose actors were cleared with it. */
	public void update(SurfaceController controller) {
		width = controller.getStage().getWidth();
		height = controller.getStage().getHeight();
		placed.clear();
	}

	public void addActor(Object2D actor) {
		if (placed.contains(actor))
			return;
		actor.setPosition(MathUtils.clamp(actor.getX(), 0, Math.max(0, width - actor.getWidth())),
				MathUtils.clamp(actor.getY(), 0, Math.max(0, height - actor.getHeight())));
		Array<Object2D> others = controller.getAttachedActors();
		for (int i = 0; i < others.size; i++) {
			Object2D other = others.get(i);
			boolean overlapX = actor.getX() < other.getX() + other.getWidth() && other.getX() < actor.getX() + actor.getWidth();
			boolean overlapY = actor.getY() < other.getY() + other.getHeight() && other.getY() < actor.getY() + actor.getHeight();
			// slide right of an object it lands on while the wall has room
			if (other != actor && overlapX && overlapY && other.getX() + other.getWidth() + actor.getWidth() <= width)
				actor.setX(other.getX() + other.getWidth());
		}
		placed.add(actor);
		controller.updateWorldObject(actor);
	}

	public void removeActor(Object2D actor) {
		placed.remove(actor);
	}
}
