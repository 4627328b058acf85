/*
 * Triangulates a planar outline by ear clipping. triangulate drops repeated points with
 * withoutDuplicates and forces the outline counter-clockwise. A hole of three or more points is
 * forced clockwise and spliced into the outline by bridge, which picks the shortest link that
 * isFree finds crossing no side. The resulting single ring loses one ear per pass, and isEmpty
 * keeps out ears that would contain another vertex.
 */
package dressing.mathutils;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;

/** Ear-clipping triangulation of a simple polygon with an optional hole. */
public final class EarClipper {

	public static ArrayList<Triangle> triangulate(List<Vector2> contour, List<Vector2> hole) {
		ArrayList<Vector2> poly = withoutDuplicates(contour);
		MathUtilities.setWinding(poly, 1);
		if (hole != null && hole.size() > 2) {
			ArrayList<Vector2> h = withoutDuplicates(hole);
			MathUtilities.setWinding(h, -1);
			poly = bridge(poly, h);
		}
		ArrayList<Triangle> out = new ArrayList<>();
		// Each pass either emits one triangle or drops one vertex, so the loop ends after at most
		// n - 3 passes.
		while (poly.size() > 3) {
			int n = poly.size(), ear = -1, flattest = 0;
			float flattestCross = Float.MAX_VALUE;
			for (int i = 0; i < n && ear < 0; i++) {
				Vector2 a = poly.get((i + n - 1) % n), b = poly.get(i), c = poly.get((i + 1) % n);
				float cross = Triangle.cross(a, b, c);
				if (Math.abs(cross) < flattestCross) {
					flattestCross = Math.abs(cross);
					flattest = i;
				}
				// An ear turns left by more than a tolerance scaled by its two sides and holds no
				// other vertex; a=(0,0), b=(1,0), c=(1,1) gives cross 1 > 1e-6 * 1 * 1, so it is
				// convex.
				if (cross > 1e-6f * a.dst(b) * b.dst(c) && isEmpty(poly, a, b, c))
					ear = i;
			}
			if (ear < 0) {
				// no clean ear (numerical noise): drop the flattest vertex, which loses (almost) no area
				poly.remove(flattest);
				continue;
			}
			out.add(new Triangle(poly.get((ear + n - 1) % n), poly.get(ear), poly.get((ear + 1) % n)));
			poly.remove(ear);
		}
		// The remaining three points make a triangle only when their area is positive, so a flat
		// or reversed remainder adds nothing.
		if (poly.size() == 3 && Triangle.cross(poly.get(0), poly.get(1), poly.get(2)) > 0)
			out.add(new Triangle(poly.get(0), poly.get(1), poly.get(2)));
		return out;
	}

	private static ArrayList<Vector2> withoutDuplicates(List<Vector2> points) {
		ArrayList<Vector2> out = new ArrayList<>();
		for (Vector2 p : points)
			if (out.isEmpty() || !out.get(out.size() - 1).epsilonEquals(p, 1e-6f))
				out.add(p);
		// A closing point that repeats the first is removed so the ring does not hold the same
		// corner twice.
		while (out.size() > 1 && out.get(out.size() - 1).epsilonEquals(out.get(0), 1e-6f))
			out.remove(out.size() - 1);
		return out;
	}

	/** No other vertex of the polygon lies in the triangle abc (edges included). */
	private static boolean isEmpty(List<Vector2> poly, Vector2 a, Vector2 b, Vector2 c) {
		Triangle t = new Triangle(a, b, c);
		for (Vector2 p : poly)
			if (!p.epsilonEquals(a, 1e-6f) && !p.epsilonEquals(b, 1e-6f) && !p.epsilonEquals(c, 1e-6f) && t.contains(p))
				return false;
		return true;
	}

	/** Joins the (clockwise) hole to the (counter-clockwise) outline through the shortest free bridge. */
	private static ArrayList<Vector2> bridge(ArrayList<Vector2> outer, ArrayList<Vector2> hole) {
		int bi = -1, bj = -1;
		float best = Float.MAX_VALUE;
		for (int i = 0; i < outer.size(); i++)
			for (int j = 0; j < hole.size(); j++) {
				float d = outer.get(i).dst2(hole.get(j));
				if (d < best && isFree(outer.get(i), hole.get(j), outer) && isFree(outer.get(i), hole.get(j), hole)) {
					best = d;
					bi = i;
					bj = j;
				}
			}
		// With no free bridge, the hole is left out and the outline is triangulated alone.
		if (bi < 0)
			return outer;
		// Splices outer up to bi, then the hole from bj all the way round back to bj, then bi
		// again and the rest; with 4 outer points, a 3-point hole, bi=1 and bj=2 this gives
		// o0,o1,h2,h0,h1,h2,o1,o2,o3.
		ArrayList<Vector2> out = new ArrayList<>(outer.subList(0, bi + 1));
		for (int k = 0; k <= hole.size(); k++)
			out.add(hole.get((bj + k) % hole.size()));
		out.add(outer.get(bi));
		out.addAll(outer.subList(bi + 1, outer.size()));
		return out;
	}

	/** The segment p-q crosses no side of the ring (sides touching p or q are ignored). */
	private static boolean isFree(Vector2 p, Vector2 q, List<Vector2> ring) {
		for (int k = 0; k < ring.size(); k++) {
			Vector2 a = ring.get(k), b = ring.get((k + 1) % ring.size());
			// Sides that share an end with the bridge touch it there and would always count as
			// crossing, so they are skipped.
			if (a.epsilonEquals(p, 1e-6f) || a.epsilonEquals(q, 1e-6f) || b.epsilonEquals(p, 1e-6f)
					|| b.epsilonEquals(q, 1e-6f))
				continue;
			if (Intersector.intersectSegments(p, q, a, b, null))
				return false;
		}
		return true;
	}
}
