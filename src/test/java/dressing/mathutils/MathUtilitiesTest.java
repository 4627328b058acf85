/*
 * Unit checks for the geometry helpers: the corners MathUtilities.getBoundaries returns, distance,
 * projection and equality of an Edge, and EarClipper on a concave outline. None needs the running
 * program.
 */
package dressing.mathutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

class MathUtilitiesTest {

	@Test
	void boundariesAreFreshMinAndMax() {
		Vector3 a = new Vector3(1, 5, -2), b = new Vector3(-3, 2, 4);
		List<Vector3> points = Arrays.asList(a, b);
		// bounds[0] is the per-axis minimum and bounds[1] the maximum: x from 1 and -3, y from 5
		// and 2, z from -2 and 4.
		Vector3[] bounds = MathUtilities.getBoundaries(points);
		assertEquals(new Vector3(-3, 2, -2), bounds[0]);
		assertEquals(new Vector3(1, 5, 4), bounds[1]);
		// The bounds must be new vectors, else the shift below would change them along with the
		// points.
		for (Vector3 bound : bounds) {
			assertNotSame(a, bound);
			assertNotSame(b, bound);
		}
		// shifting the corners by the minimum (as PieceRotater does) leaves the bounds alone
		for (Vector3 p : points)
			p.sub(bounds[0]);
		assertEquals(new Vector3(-3, 2, -2), bounds[0]);
		// a becomes (1, 5, -2) - (-3, 2, -2) = (4, 3, 0).
		assertEquals(new Vector3(4, 3, 0), a);
	}

	@Test
	void edgeDistanceAndProjection() {
		Edge edge = new Edge(new Vector2(0, 0), new Vector2(10, 0));
		// (4, 3) projects inside the segment, so the distance is its height, 3. (13, 4) lies past
		// v1, so the distance is to (10, 0): sqrt(9 + 16) = 5.
		assertEquals(3, edge.distanceTo(new Vector2(4, 3)), 1e-5f);
		assertEquals(5, edge.distanceTo(new Vector2(13, 4)), 1e-5f, "beyond v1: distance to the end point");
		assertTrue(edge.projectPoint(new Vector2(4, 3)).epsilonEquals(4, 0, 1e-5f));
		// A point before v0 projects onto v0 itself.
		assertTrue(edge.projectPoint(new Vector2(-2, -1)).epsilonEquals(0, 0, 1e-5f));

		// Equality ignores the order of the end points and accepts offsets of 0.5, but not an end
		// point 3 away.
		assertTrue(edge.equals(new Edge(new Vector2(10.5f, 0), new Vector2(0, 0.5f))), "geometric, either way");
		assertFalse(edge.equals(new Edge(new Vector2(0, 0), new Vector2(10, 3))));
	}

	@Test
	void earClipperCoversConcaveOutline() {
		// an L-shaped outline, clockwise, area 3 * 1 + 1 * 2 = 5
		List<Vector2> outline = new ArrayList<>(Arrays.asList(new Vector2(0, 0), new Vector2(0, 3), new Vector2(1, 3),
				new Vector2(1, 1), new Vector2(3, 1), new Vector2(3, 0)));
		ArrayList<Triangle> triangles = EarClipper.triangulate(outline, new ArrayList<>());
		// A simple polygon of n vertices clips into n - 2 triangles: 6 gives 4.
		assertEquals(outline.size() - 2, triangles.size());
		float area = 0;
		for (Triangle t : triangles)
			area += Math.abs(Triangle.cross(t.getA(), t.getB(), t.getC())) / 2;
		assertEquals(5, area, 1e-5f);
		// the reflex corner's notch stays outside
		assertFalse(triangles.stream().anyMatch(t -> t.contains(new Vector2(2, 2))));
		assertTrue(triangles.stream().anyMatch(t -> t.contains(new Vector2(0.5f, 2.5f))));
	}
}
