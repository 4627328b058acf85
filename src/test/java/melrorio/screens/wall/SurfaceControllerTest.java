/*
 * Tests the controller of a single wall's elevation view. The first test clicks a wall's inner
 * face on the room plan, opens SurfaceScreen for the selected surface and drops two cabinets onto
 * it. It moves them in plan units and runs fitToPlacebySides on the second cabinet. It then checks
 * the widened width in the design parameter, in the rebuilt design, in the 2D actor and in the
 * world position. The second test needs no harness: it lays bare 60 x 80 boxes side by side to
 * tell getClosestBySides, which wants neighbours that share some height, apart from
 * getClosestCousinBySides.
 */
package melrorio.screens.wall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import dressing.ProgramHarness;
import dressing.events.Event;
import dressing.mathutils.Edge;
import dressing.mathutils.Surface;
import dressing.model.ModelProvider;
import dressing.model.ProjectManager;
import dressing.model.Space3DFree;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object2D;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomController;

class SurfaceControllerTest {

	@Test
	void largeurAutoWidensACabinetToTheGapBetweenItsNeighbourAndTheWallsEnd() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("insertwall");
		ProgramHarness.gl(() -> {
			// a click on a wall's inner side with the surface selector
			RoomController room = RoomController.getInstance();
			List<Edge> sides = room.getWallsSurfaces().stream().map(Edge.class::cast).collect(Collectors.toList());
			Vector2 middle = new Vector2();
			sides.forEach(side -> middle.add(side.getMiddle()));
			middle.scl(1f / sides.size());
			// The surface selection is cleared first, so the surface read below comes only from
			// this click.
			room.setSelectedSurface(null);
			room.selectSurface(sides.stream().min(Comparator.comparing((Edge side) -> side.distanceTo(middle))).get().getMiddle());
			Surface surface = room.getSelectedSurface();
			Scene.game.setScreen(SurfaceScreen.of(surface));
			SurfaceController wall = SurfaceScreen.of(surface).getController();

			KitchenElement neighbour = drop(wall), fitted = drop(wall);
			// This is the inverse of the view's first scale, used to turn metres into the wall
			// view's x units.
			float perMetre = 1 / wall.getScales()[0];
			// dragged: the neighbour ends 0.9 m before the wall's end, the fitted one stands in that gap
			place(wall, neighbour, (surface.getLength() - 1.5f) * perMetre);
			place(wall, fitted, (surface.getLength() - 0.8f) * perMetre);

			Object2D actor = wall.getObject(fitted);
			// The fitted actor widens to fill the space between its nearest attached neighbours,
			// here the cabinet on its left and the wall's end.
			wall.fitToPlacebySides(actor, wall.getAttachedActors());
			// The 0.9 m gap is written as 900 into the design's global.l parameter.
			assertEquals("900", fitted.getMechanicDesign().getPublicParam("global.l").getDefaultvalue());
			assertEquals(900, fitted.getDesignObject().getLongeurext(), 1e-9, "the design is rebuilt");
			Object2D left = wall.getObject(neighbour);
			// Its left edge snaps to the neighbour's right edge, within 0.01 unit.
			assertEquals(left.getX() + left.getWidth(), actor.getX(), 1e-2);
			assertEquals(0.9f * perMetre, actor.getWidth(), 1e-2);
			// The actor's centre x on the surface must equal the world position mapped back into
			// surface coordinates.
			assertEquals(actor.getX() + actor.getWidth() / 2, surface.toSurfaceCoords(fitted.getRealWorldPosition()).x, 1e-2,
					"the world position follows");
			return null;
		});
	}

	@Test
	void neighboursBySideShareTheHeightCousinsDoNot() {
		SurfaceController wall = new SurfaceController();
		// self spans x 100 to 160 and y 0 to 80. left ends 40 units before it, and farLeft ends
		// 190 before it. onTop starts at y 80, exactly where self ends, and above starts at y 200,
		// so neither shares any height with self.
		Object2D self = actor(100, 0), left = actor(0, 0), farLeft = actor(-150, 0), right = actor(300, 0),
				above = actor(90, 200), onTop = actor(120, 80);
		Array<Object2D> all = Array.with(self, left, farLeft, right, above, onTop);
		assertSame(left, wall.getClosestBySides(self, all, true), "the nearest on the left at the same height");
		assertSame(right, wall.getClosestBySides(self, all, false), "one resting on top only touches it");
		assertNull(wall.getClosestBySides(farLeft, Array.with(farLeft, above), true), "nothing on its left");
		assertSame(above, wall.getClosestCousinBySides(self, all, true), "a cousin shares no height");
		assertSame(onTop, wall.getClosestCousinBySides(self, all, false));
	}

	private static KitchenElement drop(SurfaceController wall) {
		KitchenElement cabinet = new KitchenElement(new Space3DFree(ModelProvider.getMechanicDesignByName("base 600").copy(),
				ProjectManager.getManager().getCurrentKitchen()));
		HashMap<String, Object> drop = new HashMap<>();
		drop.put("object", cabinet);
		drop.put("location", new Vector2(10, 10));
		// The drop point (10, 10) only puts the cabinet on the view; place() then sets its real x.
		wall.handle(new Event(SceneEvent.OBJECT_DROP.name(), drop));
		return cabinet;
	}

	private static void place(SurfaceController wall, KitchenElement cabinet, float x) {
		Object2D actor = wall.getObject(cabinet);
		actor.setPosition(x, 0);
		// updateWorldObject copies the new 2D position into the cabinet's world position, which
		// the fitting and the later assertions read.
		wall.updateWorldObject(actor);
	}

	private static Object2D actor(float x, float y) {
		Object2D actor = new Object2D(null);
		actor.setBounds(x, y, 60, 80);
		return actor;
	}
}
