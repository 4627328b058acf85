package melrorio.shapes;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** An annotation arrow ("flèche") from a tail to a head, in stage coordinates. */
public class FlecheSegment extends Actor {
	private static final float HEAD = 14;
	// end points relative to the actor position, so that moving the actor moves the arrow
	private final Vector2 tail;
	private final Vector2 head;

	public FlecheSegment(Vector2 tail, Vector2 head) {
		float x = Math.min(tail.x, head.x), y = Math.min(tail.y, head.y);
		setBounds(x, y, Math.abs(head.x - tail.x), Math.abs(head.y - tail.y));
		this.tail = tail.cpy().sub(x, y);
		this.head = head.cpy().sub(x, y);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Vector2 t = tail.cpy().add(getX(), getY()), h = head.cpy().add(getX(), getY());
		Vector2 back = t.cpy().sub(h);
		if (back.isZero())
			return;
		float size = Math.min(HEAD, back.len());
		back.nor().scl(size);
		Vector2 base = h.cpy().add(back);
		Vector2 side = back.cpy().rotate90(1).scl(0.4f);
		batch.end();
		ShapeRenderer r = LineSegment.renderer(batch);
		r.begin(ShapeRenderer.ShapeType.Filled);
		r.setColor(0.8f, 0, 0, parentAlpha * getColor().a);
		r.rectLine(t, base, 2);
		r.triangle(h.x, h.y, base.x + side.x, base.y + side.y, base.x - side.x, base.y - side.y);
		r.end();
		batch.begin();
	}
}
