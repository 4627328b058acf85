package melrorio.quotation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Edge;

import melrorio.assets.AssetsTextures;
import melrorio.assets.DrawingHelper;

/** A plan dimension line along an edge (stage pixels), drawn `distance` pixels away on the edge's normal side. */
public class Quotation {

	/** How dimension lines are shown in a scene. */
	public static enum QuotationDisplayMode {
	}

	private final Edge edge;
	private final String text;
	private float distance;

	public Quotation(Edge edge, String text) {
		this.edge = edge;
		this.text = text;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	float getDistance() {
		return distance;
	}

	Edge getEdge() {
		return edge;
	}

	public float getLength() {
		return edge.getLength();
	}

	/** Extension lines from the edge, the dimension line and its text, kept readable (never upside down). */
	void draw(Batch batch) {
		Vector2 offset = edge.getNormal().scl(distance);
		Vector2 a = edge.getV0().cpy().add(offset), b = edge.getV1().cpy().add(offset);
		DrawingHelper.drawCutLine(edge.getV0(), a, batch, Color.GRAY, 1);
		DrawingHelper.drawCutLine(edge.getV1(), b, batch, Color.GRAY, 1);
		TextureRegion white = AssetsTextures.getInstance().getSkin().getRegion("white");
		boolean begun = !batch.isDrawing();
		if (begun)
			batch.begin();
		Color previous = batch.getColor().cpy();
		batch.setColor(Color.DARK_GRAY);
		float angle = b.cpy().sub(a).angle();
		batch.draw(white, a.x, a.y - 0.5f, 0, 0.5f, a.dst(b), 1, 1, 1, angle);
		batch.setColor(previous);
		if (begun)
			batch.end();
		float textAngle = angle > 90 && angle <= 270 ? angle - 180 : angle;
		Vector2 middle = a.add(b).scl(0.5f).add(edge.getNormal().scl(8));
		DrawingHelper.drawText(text, new Vector3(middle, 0), textAngle, Color.BLACK, 0.8f, batch);
	}
}
