/*
 * Checks that Surface maps a world point onto the 2D stage of a wall side and back again.
 */
package dressing.mathutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector3;

class SurfaceTest {

	@Test
	void stageAndWorldCoordinatesRoundTrip() {
		// a side along x, 4 m long and 2.5 m high, on a stage of 200 px a metre
		Surface side = new Surface(new Vector3(0, 0, 0), new Vector3(4, 2.5f, 0));
		// An 800 by 500 stage for a 4 by 2.5 m side gives 200 px per metre on both axes.
		side.calculateTransform(800, 500);
		Vector3 world = new Vector3(1, 0.5f, 0.3f);
		Vector3 stage = side.toSurfaceCoords(world);
		// x = (4 - 1) * 200 = 600 because x counts from the far end. y = 0.5 * 200 = 100, and z is
		// negated in metres.
		assertEquals(600, stage.x, 1e-3, "x runs from the side's end, seen facing it");
		assertEquals(100, stage.y, 1e-3);
		assertEquals(-0.3f, stage.z, 1e-5, "z along the normal, in metres");
		assertTrue(world.epsilonEquals(side.toWorldCoords(stage), 1e-5f));
		// Facing the side means turning 180 degrees about y.
		assertEquals(180, side.getyRotation(), 1e-3);
	}
}
