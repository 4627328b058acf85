package dressing.mathutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.viewport.Viewport;

/** Geometry helpers. */
public final class MathUtilities {

	/** {min, max} corners of the points as new vectors (both at the origin for no point). */
	public static Vector3[] getBoundaries(List<Vector3> points) {
		if (points.isEmpty())
			return new Vector3[] { new Vector3(), new Vector3() };
		Vector3 min = points.get(0).cpy(), max = points.get(0).cpy();
		for (Vector3 p : points) {
			min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
			max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
		}
		return new Vector3[] { min, max };
	}

	/** {min, max} corners of the plane points as new vectors (both at the origin for no point). */
	public static Vector2[] getBoundariesPlane(List<Vector2> points) {
		if (points.isEmpty())
			return new Vector2[] { new Vector2(), new Vector2() };
		Vector2 min = points.get(0).cpy(), max = points.get(0).cpy();
		for (Vector2 p : points) {
			min.set(Math.min(min.x, p.x), Math.min(min.y, p.y));
			max.set(Math.max(max.x, p.x), Math.max(max.y, p.y));
		}
		return new Vector2[] { min, max };
	}

	/** Rounds the components in place to the given number of decimals. */
	public static Vector3 round(Vector3 v, int decimals) {
		double f = Math.pow(10, decimals);
		return v.set((float) (Math.round(v.x * f) / f), (float) (Math.round(v.y * f) / f),
				(float) (Math.round(v.z * f) / f));
	}

	/** Intersection of the lines that carry the two edges, null when they are parallel. */
	public static Vector2 getIntersectionPoint(Edge a, Edge b) {
		return lineIntersection(a.getV0(), a.getDirector(), b.getV0(), b.getDirector());
	}

	private static Vector2 lineIntersection(Vector2 p, Vector2 d, Vector2 q, Vector2 e) {
		float den = d.crs(e);
		if (Math.abs(den) <= 1e-6f * d.len() * e.len())
			return null;
		float t = q.cpy().sub(p).crs(e) / den;
		return p.cpy().mulAdd(d, t);
	}

	/** Angle from one vector to the other in radians, counter-clockwise positive. */
	public static float signedAngle(Vector2 from, Vector2 to) {
		return (float) Math.atan2(from.crs(to), from.dot(to));
	}

	/**
	 * Window pixels (y up, from the viewport's corner) to stage units, with the stage camera centred: the caller
	 * adds the camera offset.
	 */
	public static Vector2 screenToStageCoords(Stage stage, float x, float y) {
		Viewport vp = stage.getViewport();
		float sx = vp.getScreenWidth() > 0 ? vp.getWorldWidth() / vp.getScreenWidth() : 1;
		float sy = vp.getScreenHeight() > 0 ? vp.getWorldHeight() / vp.getScreenHeight() : 1;
		return new Vector2((x - vp.getScreenX()) * sx, (y - vp.getScreenY()) * sy);
	}

	/** Unsigned distance from (px, py) to the line through (x1, y1) and (x2, y2). */
	public static float lineToPointDistance(float px, float py, float x1, float y1, float x2, float y2) {
		return getclosestPoint(px, py, x1, y1, x2, y2).dst(px, py);
	}

	/** Foot of the perpendicular from (px, py) on the line through (x1, y1) and (x2, y2). */
	public static Vector2 getclosestPoint(float px, float py, float x1, float y1, float x2, float y2) {
		float t = footParameter(px, py, x1, y1, x2, y2);
		return new Vector2(x1 + t * (x2 - x1), y1 + t * (y2 - y1));
	}

	/** Whether the foot of the perpendicular from (px, py) falls within the segment (x1, y1) - (x2, y2). */
	public static boolean iscontains(float px, float py, float x1, float y1, float x2, float y2) {
		float t = footParameter(px, py, x1, y1, x2, y2);
		return t >= -1e-5f && t <= 1 + 1e-5f;
	}

	private static float footParameter(float px, float py, float x1, float y1, float x2, float y2) {
		float dx = x2 - x1, dy = y2 - y1, len2 = dx * dx + dy * dy;
		return len2 == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / len2;
	}

	/** The polyline offset to the right of its edges (outside a CCW outline), one thickness per edge. */
	public static ArrayList<Vector2> calculateSurfaceContour(List<Vector2> vertices, List<Edge> edges,
			float[] thicknessPerEdge) {
		ArrayList<Vector2[]> segments = new ArrayList<>();
		for (Edge e : edges)
			segments.add(new Vector2[] { e.getV0(), e.getV1() });
		return offset(vertices, segments, thicknessPerEdge, edges.size() >= vertices.size() && vertices.size() > 2);
	}

	/** The polyline offset to the right of its sides (outside a CCW outline) by one thickness. */
	public static ArrayList<Vector2> calculateSurfaceContour(List<Vector2> vertices, boolean closed, float thickness) {
		ArrayList<Vector2[]> segments = new ArrayList<>();
		int n = vertices.size();
		int count = closed && n > 2 ? n : n - 1;
		for (int i = 0; i < count; i++)
			segments.add(new Vector2[] { vertices.get(i), vertices.get((i + 1) % n) });
		float[] t = new float[Math.max(0, count)];
		Arrays.fill(t, thickness);
		return offset(vertices, segments, t, closed && n > 2);
	}

	/** One offset point per vertex: the mitre of the two neighbouring offset sides, or the single side's offset. */
	private static ArrayList<Vector2> offset(List<Vector2> vertices, List<Vector2[]> segments, float[] t,
			boolean closed) {
		ArrayList<Vector2> out = new ArrayList<>();
		int n = vertices.size(), m = segments.size();
		if (m == 0) {
			for (Vector2 v : vertices)
				out.add(v.cpy());
			return out;
		}
		for (int i = 0; i < n; i++) {
			int prev = i - 1 < 0 ? (closed ? m - 1 : -1) : Math.min(i - 1, m - 1);
			int next = i < m ? i : (closed ? 0 : -1);
			Vector2 v = vertices.get(i);
			Vector2 point = null;
			if (prev >= 0 && next >= 0 && prev != next) {
				Vector2 dp = dir(segments.get(prev)), dn = dir(segments.get(next));
				Vector2 p0 = segments.get(prev)[0].cpy().mulAdd(right(dp), t[prev]);
				Vector2 n0 = segments.get(next)[0].cpy().mulAdd(right(dn), t[next]);
				point = lineIntersection(p0, dp, n0, dn);
				float limit = 10 * Math.max(Math.abs(t[prev]), Math.abs(t[next]));
				if (point != null && point.dst(v) > limit)
					point = null;
			}
			if (point == null) {
				int s = next >= 0 ? next : prev;
				point = v.cpy().mulAdd(right(dir(segments.get(s))), t[s]);
			}
			out.add(point);
		}
		return out;
	}

	private static Vector2 dir(Vector2[] segment) {
		return segment[1].cpy().sub(segment[0]);
	}

	private static Vector2 right(Vector2 d) {
		return d.cpy().rotate90(-1).nor();
	}

	/** Reverses the list in place when its winding is the opposite of the wanted one (1 = CCW, -1 = CW). */
	public static void setWinding(List<Vector2> vertices, int winding) {
		if (winding != 0 && getWinding(vertices.toArray(new Vector2[0])) == -winding)
			Collections.reverse(vertices);
	}

	/** 1 when counter-clockwise (positive area), -1 when clockwise, 0 when degenerate. */
	public static int getWinding(Vector2[] vertices) {
		double area = 0;
		for (int i = 0; i < vertices.length; i++) {
			Vector2 a = vertices[i], b = vertices[(i + 1) % vertices.length];
			area += (double) a.x * b.y - (double) b.x * a.y;
		}
		return area > 0 ? 1 : area < 0 ? -1 : 0;
	}

	private static final float UV_TILE = 32;

	/**
	 * Fills indicesOut (3 per triangle) and returns the vertices without duplicates, laid out for PolygonSpriteBatch
	 * (x, y, color, u, v). uvRange = {u0, u1, v0, v1} spans one texture tile of UV_TILE plan units (repeated).
	 */
	public static float[] indexMesh(List<Triangle> triangles, short[] indicesOut, float[] uvRange, float packedColor) {
		ArrayList<Vector2> all = new ArrayList<>();
		for (Triangle t : triangles) {
			all.add(t.getA());
			all.add(t.getB());
			all.add(t.getC());
		}
		FloatArray mesh = new FloatArray();
		HashMap<Vector2, Short> index = new HashMap<>();
		for (int i = 0; i < all.size(); i++) {
			Vector2 p = all.get(i);
			Short k = index.get(p);
			if (k == null) {
				k = (short) index.size();
				index.put(p, k);
				float u = uvRange[0] + p.x / UV_TILE * (uvRange[1] - uvRange[0]);
				float v = uvRange[2] + p.y / UV_TILE * (uvRange[3] - uvRange[2]);
				mesh.addAll(p.x, p.y, packedColor, u, v);
			}
			indicesOut[i] = k;
		}
		return mesh.toArray();
	}
}
