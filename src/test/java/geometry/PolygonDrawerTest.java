/*
 * Feeds synthetic left clicks to the polygon drawer's stage and checks its rules: the second point
 * aligns with the first, a near-right angle snaps to 90 degrees keeping the edge length, a click
 * whose edge would cross an existing one is refused, F toggles the polygon open and ESC clears it.
 * Clicks and keys run on the GL thread after the drawer has been shown for a frame.
 */
package geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import dressing.ProgramHarness;
import dressing.ui.parts.GdxPart;
import melrorio.screens.room.RoomController;
import melrorio.shapes.ShapeType;

class PolygonDrawerTest {

	@Test
	void clicksAlignAndSnapRefuseCrossingEdgesAndFTogglesClosed() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("drawerRules");
		GdxPart.showRoom();
		PolygonDrawer drawer = PolygonDrawer.getInstance();
		ProgramHarness.gl(() -> {
			RoomController.getInstance().drawShape(ShapeType.POLYGON);
			return null;
		});
		Thread.sleep(500); // a frame draws the drawer, which takes the plan's keyboard focus
		List<Vector2> v = ProgramHarness.gl(() -> {
			click(drawer, 100, 100);
			click(drawer, 300, 104); // aligned horizontally with the first
			click(drawer, 310, 300); // 92.9° to the first edge: snapped to 90°, length kept
			click(drawer, 200, 50); // would cross the first edge: refused
			return new ArrayList<>(drawer.getVertices());
		});
		// Three vertices, because the fourth click was refused.
		assertEquals(3, v.size());
		// The second click at (300, 104) moves to y 100, level with the first point.
		assertEquals(new Vector2(300, 100), v.get(1));
		// The raw third point is (10, 200) away from (300, 100); snapping moves it onto x 300 but
		// keeps that length, about 200.25.
		assertEquals(300, v.get(2).x, 1e-3);
		assertEquals(new Vector2(10, 200).len(), v.get(2).dst(v.get(1)), 1e-3);

		ProgramHarness.gl(() -> {
			assertTrue(drawer.isClosed(), "a polygon starts closed");
			// F goes through the room controller's input multiplexer, which reaches the drawer
			// through the keyboard focus it took in the first frame.
			RoomController.getInstance().inputMultiplexer.keyDown(Keys.F);
			assertFalse(drawer.isClosed());
			// end() hands back the polygon, still open after the F toggle.
			assertFalse(drawer.end().isClosed());
			RoomController.getInstance().inputMultiplexer.keyDown(Keys.ESCAPE);
			assertEquals(0, drawer.getVertices().size(), "ESC cancels");
			return null;
		});
	}

	/**
	 * One click is a touchDown followed by a touchUp at the same stage point, fired straight at
	 * the drawer actor.
	 */
	private static void click(PolygonDrawer drawer, float x, float y) {
		for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp }) {
			InputEvent event = new InputEvent();
			event.setType(type);
			event.setStage(drawer.getStage());
			event.setStageX(x);
			event.setStageY(y);
			event.setButton(Buttons.LEFT);
			event.setTouchFocus(false);
			drawer.fire(event);
		}
	}
}
