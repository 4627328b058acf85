/*
 * A single untouchable actor that draws only while a SurfaceScreen is current and its controller
 * has a selected actor. From the selected object's middle, it draws three guides: left to x 0,
 * right to this actor's width, and down to y 0. Each guide is labelled with its length in
 * millimetres.
 */
package melrorio.screens.wall;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import melrorio.assets.DrawingHelper;
import melrorio.object3d.Object2D;
import melrorio.scenes.Scene;

/** Wall view overlay: the selected object's distances (mm) to the wall's ends and to the floor. */
public class OnSurfacePositioner extends Actor {

	private static OnSurfacePositioner positioner;

	public static OnSurfacePositioner getPositioner() {
		if (positioner == null)
			positioner = new OnSurfacePositioner();
		return positioner;
	}

	private OnSurfacePositioner() {
		setTouchable(Touchable.disabled);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!(Scene.game.getScreen() instanceof SurfaceScreen))
			return;
		SurfaceController controller = ((SurfaceScreen) Scene.game.getScreen()).getController();
		Object2D selected = controller.getSelectedActor();
		if (selected == null)
			return;
		// Index 0 scales horizontal lengths and index 1 vertical ones, each in metres per unit.
		float[] metresPerUnit = controller.getScales();
		float midX = selected.getX() + selected.getWidth() / 2, midY = selected.getY() + selected.getHeight() / 2;
		guide(batch, new Vector2(0, midY), new Vector2(selected.getX(), midY), metresPerUnit[0]);
		// The right guide ends at this actor's own width, so the actor must span the wall for it
		// to be correct.
		guide(batch, new Vector2(selected.getX() + selected.getWidth(), midY), new Vector2(getWidth(), midY), metresPerUnit[0]);
		guide(batch, new Vector2(midX, 0), new Vector2(midX, selected.getY()), metresPerUnit[1]);
	}

	private void guide(Batch batch, Vector2 from, Vector2 to, float metresPerUnit) {
		// Guides shorter than one unit are skipped, for example when the object touches the wall's
		// edge.
		if (from.dst(to) < 1)
			return;
		DrawingHelper.drawCutLine(from, to, batch, Color.BLUE, 2);
		// Rounded millimetres: 200 units at 0.005 m per unit is 1 m, shown as "1000".
		String value = String.valueOf(Math.round(1000 * from.dst(to) * metresPerUnit));
		DrawingHelper.drawText(value, new Vector3(from.cpy().add(to).scl(0.5f), 0), 0, Color.BLACK, 0.5f, batch);
	}
}
