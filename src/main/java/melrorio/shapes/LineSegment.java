package melrorio.shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;

import melrorio.Commun.AbstractScreen;
import melrorio.assets.DrawingHelper;
import melrorio.scenes.Scene;

/** A dimension line between two stage points, with end ticks and its length in mm (from the view's scale). */
public class LineSegment extends Actor {
	private static ShapeRenderer renderer;
	// end points relative to the actor position, so that moving the actor moves the line
	private final Vector2 start;
	private final Vector2 end;

	public LineSegment(Vector2 start, Vector2 end) {
		float x = Math.min(start.x, end.x), y = Math.min(start.y, end.y);
		setBounds(x, y, Math.abs(end.x - start.x), Math.abs(end.y - start.y));
		this.start = start.cpy().sub(x, y);
		this.end = end.cpy().sub(x, y);
	}

	/** One renderer shared by the annotation actors (created on the GL thread at the first draw). */
	static ShapeRenderer renderer(Batch batch) {
		if (renderer == null)
			renderer = new ShapeRenderer();
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.setTransformMatrix(batch.getTransformMatrix());
		return renderer;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Vector2 a = start.cpy().add(getX(), getY()), b = end.cpy().add(getX(), getY());
		Vector2 dir = b.cpy().sub(a);
		if (dir.isZero())
			return;
		Vector2 tick = dir.cpy().nor().rotate90(1).scl(6);
		batch.end();
		ShapeRenderer r = renderer(batch);
		r.begin(ShapeRenderer.ShapeType.Filled);
		r.setColor(0, 0, 0, parentAlpha * getColor().a);
		r.rectLine(a, b, 1.5f);
		r.rectLine(a.cpy().add(tick), a.cpy().sub(tick), 1.5f);
		r.rectLine(b.cpy().add(tick), b.cpy().sub(tick), 1.5f);
		r.end();
		batch.begin();
		float scale = pixelsPerMetre();
		if (scale > 0) {
			float angle = dir.angle();
			if (angle > 90 && angle <= 270)
				angle -= 180;
			Vector2 label = a.cpy().add(b).scl(0.5f).add(tick.scl(2));
			DrawingHelper.drawText(String.valueOf(Math.round(1000 * dir.len() / scale)), new Vector3(label, 0), angle,
					Color.BLACK, 1, batch);
		}
	}

	/** The x scale of the shown view, 0 when it has none. */
	private static float pixelsPerMetre() {
		if (Scene.game == null || !(Scene.game.getScreen() instanceof AbstractScreen))
			return 0;
		float[] scales = ((AbstractScreen) Scene.game.getScreen()).getController().getScales();
		return scales == null || scales.length == 0 ? 0 : scales[0];
	}
}
