package geometry;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;

import dressing.mathutils.Edge;
import dressing.mathutils.MathUtilities;

/**
 * An open or closed polyline. Its edges join vertex i to i + 1 only: the closing side of an outline is added by
 * CompoundShape (and Wall2D), which would otherwise get it twice.
 */
public class Polygon implements Shape {
	private ArrayList<Vector2> vertices = new ArrayList<>();
	private ArrayList<Edge> edges;
	private boolean closed;

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	@Override
	public ArrayList<Vector2> getVertices() {
		return vertices;
	}

	/** Keeps the given vectors but not the list, which the caller may clear afterwards. */
	public void setVertices(ArrayList<Vector2> vertices) {
		this.vertices = new ArrayList<>(vertices);
		edges = null;
	}

	/** The edges over the current vertices, rebuilt when the vertex list has changed. */
	public ArrayList<Edge> getEdges() {
		boolean valid = edges != null && edges.size() == Math.max(0, vertices.size() - 1);
		for (int i = 0; valid && i < edges.size(); i++)
			valid = edges.get(i).getV0() == vertices.get(i) && edges.get(i).getV1() == vertices.get(i + 1);
		if (!valid)
			calculateEdges();
		return edges;
	}

	public void calculateEdges() {
		edges = new ArrayList<>();
		for (int i = 0; i < vertices.size() - 1; i++)
			edges.add(new Edge(vertices.get(i), vertices.get(i + 1)));
	}

	/** One angle-bisector ray per joint: every vertex when closed, the inner ones when open. */
	public ArrayList<Ray> getBisectors() {
		ArrayList<Ray> rays = new ArrayList<>();
		int n = vertices.size();
		if (n < 3)
			return rays;
		for (int i = closed ? 0 : 1; i < (closed ? n : n - 1); i++) {
			Vector2 v = vertices.get(i);
			Vector2 prev = vertices.get((i + n - 1) % n).cpy().sub(v).nor();
			Vector2 next = vertices.get((i + 1) % n).cpy().sub(v).nor();
			Vector2 dir = prev.cpy().add(next);
			// straight joint: the bisector is the perpendicular
			if (dir.len2() < 1e-8f)
				dir.set(next).rotate90(1);
			rays.add(new Ray(v, dir.nor()));
		}
		return rays;
	}

	/** Drops consecutive equal vertices (and a last one equal to the first when closed). */
	public void removeDuplicateVertices() {
		for (int i = vertices.size() - 1; i > 0; i--)
			if (vertices.get(i).epsilonEquals(vertices.get(i - 1), 1e-4f))
				vertices.remove(i);
		if (closed && vertices.size() > 1 && vertices.get(vertices.size() - 1).epsilonEquals(vertices.get(0), 1e-4f))
			vertices.remove(vertices.size() - 1);
		edges = null;
	}

	@Override
	public void setWinding(int winding) {
		MathUtilities.setWinding(vertices, winding);
		edges = null;
	}

	@Override
	public Vector2 getlastVertex() {
		return vertices.isEmpty() ? null : vertices.get(vertices.size() - 1);
	}

	@Override
	public float distanceTo(Vector2 point) {
		Vector2 nearest = projectPoint(point);
		return nearest == null ? Float.MAX_VALUE : nearest.dst(point);
	}

	@Override
	public Vector2 projectPoint(Vector2 point) {
		return nearest(vertices, closed, point);
	}

	/** Nearest point of a polyline (closed: with its last-to-first side), null when it has no vertex. */
	static Vector2 nearest(List<Vector2> points, boolean closed, Vector2 point) {
		if (points.isEmpty())
			return null;
		if (points.size() == 1)
			return points.get(0).cpy();
		Vector2 best = null, candidate = new Vector2();
		int segments = closed && points.size() > 2 ? points.size() : points.size() - 1;
		for (int i = 0; i < segments; i++) {
			Intersector.nearestSegmentPoint(points.get(i), points.get((i + 1) % points.size()), point, candidate);
			if (best == null || candidate.dst2(point) < best.dst2(point))
				best = candidate.cpy();
		}
		return best;
	}
}
