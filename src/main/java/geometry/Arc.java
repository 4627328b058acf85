package geometry;

import java.util.ArrayList;

import com.badlogic.gdx.math.Vector2;

import dressing.mathutils.MathUtilities;

/**
 * A circular wall side, held as its sampled polyline. The end points and the centre derive from those vertices
 * (first, middle and last), so transforming the vertices in place moves the whole arc.
 */
public class Arc implements Shape {
	private final ArrayList<Vector2> vertices = new ArrayList<>();

	@Override
	public ArrayList<Vector2> getVertices() {
		return vertices;
	}

	public Vector2 getV0() {
		return vertices.isEmpty() ? null : vertices.get(0);
	}

	public Vector2 getV1() {
		return getlastVertex();
	}

	@Override
	public Vector2 getlastVertex() {
		return vertices.isEmpty() ? null : vertices.get(vertices.size() - 1);
	}

	/** Centre of the circle through the first, middle and last vertices (their centroid when they are aligned). */
	public Vector2 getCenter() {
		if (vertices.size() < 3)
			return centroid();
		Vector2 a = getV0(), b = vertices.get(vertices.size() / 2), c = getV1();
		float d = 2 * (a.x * (b.y - c.y) + b.x * (c.y - a.y) + c.x * (a.y - b.y));
		if (Math.abs(d) < 1e-9f)
			return centroid();
		float a2 = a.len2(), b2 = b.len2(), c2 = c.len2();
		return new Vector2((a2 * (b.y - c.y) + b2 * (c.y - a.y) + c2 * (a.y - b.y)) / d,
				(a2 * (c.x - b.x) + b2 * (a.x - c.x) + c2 * (b.x - a.x)) / d);
	}

	private Vector2 centroid() {
		Vector2 sum = new Vector2();
		for (Vector2 v : vertices)
			sum.add(v);
		return vertices.isEmpty() ? sum : sum.scl(1f / vertices.size());
	}

	/** Nearest point of the arc: the radial projection when it falls within the sweep, else the nearer end. */
	@Override
	public Vector2 projectPoint(Vector2 point) {
		if (vertices.size() < 3)
			return Polygon.nearest(vertices, false, point);
		Vector2 c = getCenter();
		Vector2 r0 = getV0().cpy().sub(c);
		Vector2 radial = point.cpy().sub(c);
		if (radial.isZero() || Math.abs(c.dst(getV1()) - r0.len()) > 1e-3f * Math.max(1, r0.len()))
			return Polygon.nearest(vertices, false, point);
		float sweep = MathUtilities.signedAngle(r0, vertices.get(vertices.size() / 2).cpy().sub(c))
				+ MathUtilities.signedAngle(vertices.get(vertices.size() / 2).cpy().sub(c), getV1().cpy().sub(c));
		float t = MathUtilities.signedAngle(r0, radial);
		float twoPi = (float) (2 * Math.PI);
		if (sweep >= 0 && t < 0)
			t += twoPi;
		else if (sweep < 0 && t > 0)
			t -= twoPi;
		if (Math.abs(t) <= Math.abs(sweep))
			return c.add(radial.nor().scl(r0.len()));
		return point.dst2(getV0()) < point.dst2(getV1()) ? getV0().cpy() : getV1().cpy();
	}

	@Override
	public float distanceTo(Vector2 point) {
		Vector2 nearest = projectPoint(point);
		return nearest == null ? Float.MAX_VALUE : nearest.dst(point);
	}

	@Override
	public void setWinding(int winding) {
		MathUtilities.setWinding(vertices, winding);
	}
}
