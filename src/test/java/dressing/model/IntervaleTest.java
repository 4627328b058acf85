/*
 * Checks Intervale.getintersection for disjoint, touching, open-bound and overlapping intervals,
 * and its symmetry.
 */
package dressing.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IntervaleTest {

	@Test
	void intersections() {
		// Each boolean follows its bound and, as the open case below shows, true makes that bound
		// closed.
		Intervale a = new Intervale(0f, true, 2.5f, true);

		assertNull(a.getintersection(new Intervale(3f, true, 4f, true)), "disjoint");

		Intervale touching = a.getintersection(new Intervale(2.5f, true, 4f, true));
		assertTrue(touching.isPoint(), "touching intervals meet in one point");
		// With 2.5 open on one side, the shared point is excluded and the result is null, not a
		// point.
		assertNull(a.getintersection(new Intervale(2.5f, false, 4f, true)), "an open bound does not touch");

		float start = 0.7f;
		Intervale overlap = a.getintersection(new Intervale(start, true, 4f, true));
		assertFalse(overlap.isPoint());
		// The overlap is [0.7, 2.5], 1.8 long. The expected value uses the same float start, so
		// its rounding matches.
		assertEquals(2.5 - start, overlap.getlong(), 1e-9);
		// Swapping the operands gives exactly the same length.
		assertEquals(overlap.getlong(), new Intervale(start, true, 4f, true).getintersection(a).getlong(), 0, "symmetric");
	}
}
