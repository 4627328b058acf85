/*
 * Checks that setWinding reverses the polygon's own list of the same Vector2 objects, rebuilds its
 * edges from that order, leaves an order that already matches alone, and accepts an empty list.
 */
package geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;

import dressing.mathutils.MathUtilities;

class PolygonTest {

	@Test
	void setWindingReordersTheSameVertices() {
		Vector2 a = new Vector2(0, 0), b = new Vector2(0, 4), c = new Vector2(4, 4), d = new Vector2(4, 0);
		Polygon polygon = new Polygon();
		polygon.setVertices(new ArrayList<>(Arrays.asList(a, b, c, d)));
		// a, b, c, d walk the square clockwise, which getWinding reports as -1.
		assertEquals(-1, MathUtilities.getWinding(polygon.getVertices().toArray(new Vector2[0])));

		polygon.setWinding(1);
		assertEquals(Arrays.asList(d, c, b, a), polygon.getVertices());
		assertSame(a, polygon.getlastVertex());
		// the edges follow the new order over the same vectors
		assertSame(d, polygon.getEdges().get(0).getV0());
		// Four vertices give three edges here, starting at the new first vertex d.
		assertEquals(3, polygon.getEdges().size());

		polygon.setWinding(1);
		assertEquals(Arrays.asList(d, c, b, a), polygon.getVertices(), "already counter-clockwise");
		polygon.setWinding(-1);
		assertEquals(Arrays.asList(a, b, c, d), polygon.getVertices());

		// getVertices returns the polygon's own list, so clearing it empties the polygon.
		polygon.getVertices().clear();
		polygon.setWinding(1);
		assertEquals(0, polygon.getVertices().size());
	}
}
