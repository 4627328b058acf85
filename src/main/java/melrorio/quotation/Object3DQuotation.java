package melrorio.quotation;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Locale;

import org.frs.svg.Line;

import melrorio.assets.DrawingHelper;
import melrorio.object3d.Object3D;

/**
 * A dimension line between two points O0 and O1 of an object. Its value is the real length (metres) and survives
 * transforms; getLength() is |O1 - O0| in the current units: metres, or pixels after transformToCameraSpace.
 */
public class Object3DQuotation {
	private static final float TICK = 4;
	private final Vector3 o0, o1;
	private final Object3D source;
	private final float value;
	private final Vector3 screen0 = new Vector3(), screen1 = new Vector3();
	private float textRotation;
	private final Vector3 textTranslation = new Vector3();

	public Object3DQuotation(Vector3 v0, Vector3 v1, Object3D source) {
		this(v0, v1, source, v0.dst(v1));
	}

	public Object3DQuotation(Vector3 v0, Vector3 v1, Object3D source, float value) {
		o0 = v0.cpy();
		o1 = v1.cpy();
		this.source = source;
		this.value = value;
	}

	/** Projects O0 and O1 to the screen (pixels, origin bottom left) for draw(). */
	public void calculateDrawingPoints(Camera camera) {
		camera.project(screen0.set(o0));
		camera.project(screen1.set(o1));
	}

	public float getLengthOnScreen() {
		return Vector2.dst(screen0.x, screen0.y, screen1.x, screen1.y);
	}

	public float getLength() {
		return o0.dst(o1);
	}

	/** O1 - O0, unit length when normalized. */
	public Vector3 getDirection(boolean normalized) {
		Vector3 direction = o1.cpy().sub(o0);
		return normalized ? direction.nor() : direction;
	}

	public Vector3 getCenter() {
		return o0.cpy().add(o1).scl(0.5f);
	}

	/** The infinite line that carries the quotation. */
	public Line getLine() {
		return new Line(o0.cpy(), getDirection(true));
	}

	public Object3D getSource() {
		return source;
	}

	/** The projected line with end ticks and its value in mm (batch in screen pixels). */
	public void draw(Batch batch, ShapeRenderer renderer) {
		Vector2 a = new Vector2(screen0.x, screen0.y), b = new Vector2(screen1.x, screen1.y);
		Vector2 tick = b.cpy().sub(a).nor().rotate90(1).scl(TICK);
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.begin(ShapeRenderer.ShapeType.Line);
		renderer.setColor(Color.BLACK);
		renderer.line(a, b);
		renderer.line(a.x - tick.x, a.y - tick.y, a.x + tick.x, a.y + tick.y);
		renderer.line(b.x - tick.x, b.y - tick.y, b.x + tick.x, b.y + tick.y);
		renderer.end();
		float angle = b.cpy().sub(a).angle();
		angle = angle > 90 && angle <= 270 ? angle - 180 : angle;
		Vector2 middle = a.cpy().add(b).scl(0.5f).add(tick.scl(2));
		DrawingHelper.drawText(text(), new Vector3(middle, 0), angle, Color.BLACK, 1, batch);
	}

	/** Maps O0 and O1 to image pixels of the camera's view of the given size (y downwards, as in SVG). */
	public void transformToCameraSpace(Camera camera, int width, int height) {
		camera.project(o0, 0, 0, width, height).scl(1, -1, 0).add(0, height, 0);
		camera.project(o1, 0, 0, width, height).scl(1, -1, 0).add(0, height, 0);
	}

	public Vector3 getO0() {
		return o0;
	}

	public Vector3 getO1() {
		return o1;
	}

	/** The real length in metres. */
	public float getValue() {
		return value;
	}

	public void setTextRotation(float degrees) {
		textRotation = degrees;
	}

	public void setTextTranslation(Vector3 translation) {
		textTranslation.set(translation);
	}

	public void translate(Vector3 translation) {
		o0.add(translation);
		o1.add(translation);
	}

	/** An SVG line with end ticks and its value (mm), the text turned and moved as set. */
	public String drawSVG() {
		Vector3 tick = getDirection(true).crs(Vector3.Z).scl(TICK);
		Vector3 text = getCenter().add(textTranslation);
		StringBuilder svg = new StringBuilder();
		svg.append(line(o0, o1));
		svg.append(line(o0.cpy().sub(tick), o0.cpy().add(tick)));
		svg.append(line(o1.cpy().sub(tick), o1.cpy().add(tick)));
		svg.append(String.format(Locale.ROOT,
				"\t<text x=\"%.1f\" y=\"%.1f\" transform=\"rotate(%.1f %.1f %.1f)\" text-anchor=\"middle\" font-size=\"12\">%s</text>\n",
				text.x, text.y, textRotation, text.x, text.y, text()));
		return svg.toString();
	}

	private static String line(Vector3 a, Vector3 b) {
		return String.format(Locale.ROOT,
				"\t<line x1=\"%.1f\" y1=\"%.1f\" x2=\"%.1f\" y2=\"%.1f\" stroke=\"black\" stroke-width=\"1\"/>\n", a.x, a.y,
				b.x, b.y);
	}

	private String text() {
		return String.valueOf(Math.round(value * 1000));
	}

	@Override
	public String toString() {
		return "Object3DQuotation[" + o0 + " -> " + o1 + ", " + text() + " mm]";
	}
}
