package melrorio.assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

import melrorio.Commun.Preferences;

/** 2D drawing helpers of the plan views (GL thread). */
public class DrawingHelper {
	private static ShapeRenderer debugRenderer;
	private static final GlyphLayout layout = new GlyphLayout();

	/**
	 * Grid paper for the top view of the world (Preferences.WORLD_WIDTH x WORLD_HEIGHT metres on width x height
	 * pixels, origin bottom left): a line every `step` metres with opacity `alpha`, a finer one every step/10.
	 */
	public static Pixmap createBackgroundPixmap(int width, int height, float step, float alpha) {
		Pixmap pixmap = new Pixmap(Math.max(1, width), Math.max(1, height), Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		float scaleX = width / Preferences.WORLD_WIDTH;
		float scaleY = height / Preferences.WORLD_HEIGHT;
		float fine = step / 10;
		if (fine * Math.min(scaleX, scaleY) >= 4) {
			pixmap.setColor(0, 0, 0, alpha / 2);
			drawGrid(pixmap, width, height, fine * scaleX, fine * scaleY);
		}
		pixmap.setColor(0, 0, 0, alpha);
		drawGrid(pixmap, width, height, step * scaleX, step * scaleY);
		return pixmap;
	}

	private static void drawGrid(Pixmap pixmap, int width, int height, float dx, float dy) {
		if (dx < 1 || dy < 1)
			return;
		for (float x = 0; x < width; x += dx)
			pixmap.drawLine(Math.round(x), 0, Math.round(x), height - 1);
		for (float y = 0; y < height; y += dy)
			pixmap.drawLine(0, height - 1 - Math.round(y), width - 1, height - 1 - Math.round(y));
	}

	/** Shared ShapeRenderer; its user sets the projection matrix. */
	public static ShapeRenderer getDebugRenderer() {
		if (debugRenderer == null)
			debugRenderer = new ShapeRenderer();
		return debugRenderer;
	}

	/** Tileable 32x32 hatch (grey diagonals on light grey) used to fill cut walls. */
	public static Pixmap createHachedPixmap() {
		int size = 32;
		Pixmap pixmap = new Pixmap(size, size, Pixmap.Format.RGBA8888);
		pixmap.setColor(0.88f, 0.88f, 0.88f, 1);
		pixmap.fill();
		pixmap.setColor(0.35f, 0.35f, 0.35f, 1);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				if ((x + y) % 8 == 0)
					pixmap.drawPixel(x, y);
		return pixmap;
	}

	/** Dashed line from `from` to `to` (stage units) of the given width. */
	public static void drawCutLine(Vector2 from, Vector2 to, Batch batch, Color color, float width) {
		float length = from.dst(to);
		if (length <= 0)
			return;
		float angle = to.cpy().sub(from).angle();
		Vector2 direction = to.cpy().sub(from).nor();
		TextureRegion white = AssetsTextures.getInstance().getSkin().getRegion("white");
		boolean begun = !batch.isDrawing();
		if (begun)
			batch.begin();
		Color previous = batch.getColor().cpy();
		batch.setColor(color);
		float dash = 8, gap = 5;
		for (float s = 0; s < length; s += dash + gap) {
			float l = Math.min(dash, length - s);
			float x = from.x + direction.x * s, y = from.y + direction.y * s;
			batch.draw(white, x, y - width / 2, 0, width / 2, l, width, 1, 1, angle);
		}
		batch.setColor(previous);
		if (begun)
			batch.end();
	}

	/** Text centred on `position`, turned by `rotation` degrees, scaled by `scale`. */
	public static void drawText(String text, Vector3 position, float rotation, Color color, float scale, Batch batch) {
		BitmapFont font = AssetsTextures.getInstance().getSkin().getFont("default-font");
		boolean begun = !batch.isDrawing();
		if (begun)
			batch.begin();
		Matrix4 previous = batch.getTransformMatrix().cpy();
		float scaleX = font.getData().scaleX, scaleY = font.getData().scaleY;
		font.getData().setScale(scale);
		layout.setText(font, text, color, 0, Align.left, false);
		batch.setTransformMatrix(previous.cpy().translate(position).rotate(0, 0, 1, rotation));
		font.draw(batch, layout, -layout.width / 2, layout.height / 2);
		batch.setTransformMatrix(previous);
		font.getData().setScale(scaleX, scaleY);
		if (begun)
			batch.end();
	}
}
