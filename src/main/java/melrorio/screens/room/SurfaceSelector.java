/*
 * A single actor used as a modal tool on the plan stage. Its hit claims every point, so it gets
 * the pointer events. Mouse moves update the point that draw uses to highlight the nearest wall
 * side. A click asks RoomController to select the surface there; when one is found, the tool
 * removes itself and opens that surface's screen.
 */
package melrorio.screens.room;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import dressing.mathutils.Edge;
import dressing.mathutils.Surface;

import melrorio.assets.DrawingHelper;
import melrorio.scenes.Scene;
import melrorio.screens.wall.SurfaceScreen;
import melrorio.screens.wall.Wall2D;

import geometry.Shape;

/** Plan tool: highlights the wall side nearest to the mouse; a click opens that side's elevation, Esc leaves. */
public class SurfaceSelector extends Actor {

	private static SurfaceSelector instance;

	/**
	 * In stage coordinates; written by mouseMoved and read by draw.
	 */
	private final Vector2 mouse = new Vector2();

	public static SurfaceSelector getInstance() {
		if (instance == null)
			instance = new SurfaceSelector();
		return instance;
	}

	private SurfaceSelector() {
		addListener(new InputListener() {
			@Override
			public boolean mouseMoved(InputEvent event, float x, float y) {
				mouse.set(event.getStageX(), event.getStageY());
				// Marks the move as handled.
				return true;
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				select(new Vector2(event.getStageX(), event.getStageY()));
				return true;
			}

			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.ESCAPE)
					remove();
				// Reports every key as handled, not only Esc.
				return true;
			}
		});
	}

	private void select(Vector2 point) {
		RoomController room = RoomController.getInstance();
		// Clears the old selection first, so getSelectedSurface reflects only this click. A miss
		// leaves the tool on the plan for another try.
		room.setSelectedSurface(null);
		room.selectSurface(point);
		Surface surface = room.getSelectedSurface();
		if (surface != null) {
			// The tool leaves the plan before the screen changes, so coming back to the plan finds
			// it gone.
			remove();
			Scene.game.setScreen(SurfaceScreen.of(surface));
		}
	}

	/** The whole plan belongs to the tool while it is on the stage. */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return this;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Edge nearest = null;
		// Only Edge sides are compared; the closest one to the mouse wins, and its distance is
		// measured again at each comparison.
		for (Wall2D wall : RoomController.getInstance().getWalls())
			for (Shape side : wall.getSides())
				if (side instanceof Edge && (nearest == null || side.distanceTo(mouse) < nearest.distanceTo(mouse)))
					nearest = (Edge) side;
		// Highlighted only within 50 stage units of the mouse; farther away, nothing is drawn.
		if (nearest != null && nearest.distanceTo(mouse) < 50)
			DrawingHelper.drawCutLine(nearest.getV0(), nearest.getV1(), batch, Color.ORANGE, 4);
	}
}
