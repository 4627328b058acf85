package geometry;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

/** A 2D half-line (the bisector of a wall joint), drawn for debugging. */
public class Ray {
	/** Drawn length in metres. */
	private static final float LENGTH = 0.5f;
	private final Vector2 origin;
	private final Vector2 direction;

	public Ray(Vector2 origin, Vector2 direction) {
		this.origin = origin.cpy();
		this.direction = direction.cpy().nor();
	}

	/** Draws the ray LENGTH metres long; scale is pixels per metre. Begins the renderer itself when needed. */
	public void draw(ShapeRenderer renderer, float scale) {
		boolean begin = !renderer.isDrawing();
		if (begin)
			renderer.begin(ShapeRenderer.ShapeType.Line);
		renderer.setColor(Color.ORANGE);
		renderer.line(origin.x, origin.y, origin.x + direction.x * LENGTH * scale,
				origin.y + direction.y * LENGTH * scale);
		if (begin)
			renderer.end();
	}
}
