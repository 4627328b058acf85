package dressing.mathutils;

import java.util.ArrayList;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;

import geometry.Shape;

/** A segment v0 -> v1 over the given vectors (moving it moves them). Two edges are equal when they match within 1 unit either way. */
public class Edge implements Shape {
	/** Tolerance of contains() and hasVertex(), in the edge's units (stage pixels in the plan). */
	private static final float TOLERANCE = 0.5f;
	private Vector2 v0;
	private Vector2 v1;

	public Edge(Vector2 v0, Vector2 v1) {
		this.v0 = v0;
		this.v1 = v1;
	}

	public Vector2 getV0() {
		return v0;
	}

	public Vector2 getV1() {
		return v1;
	}

	public float getLength() {
		return v0.dst(v1);
	}

	public Vector2 getMiddle() {
		return new Vector2(v0).add(v1).scl(0.5f);
	}

	/** Unit normal on the left of v0 -> v1: inside a counter-clockwise outline. */
	public Vector2 getNormal() {
		return getDirector().rotate90(1).nor();
	}

	/** v1 - v0. */
	public Vector2 getDirector() {
		return v1.cpy().sub(v0);
	}

	/** Angle of v0 -> v1 in degrees. */
	public float getRotation() {
		return getDirector().angle();
	}

	@Override
	public ArrayList<Vector2> getVertices() {
		ArrayList<Vector2> out = new ArrayList<>(2);
		out.add(v0);
		out.add(v1);
		return out;
	}

	@Override
	public Vector2 getlastVertex() {
		return v1;
	}

	@Override
	public float distanceTo(Vector2 point) {
		return Intersector.distanceSegmentPoint(v0, v1, point);
	}

	@Override
	public Vector2 projectPoint(Vector2 point) {
		return Intersector.nearestSegmentPoint(v0, v1, point, new Vector2());
	}

	/** Whether the point lies on the segment (null-safe). */
	public boolean contains(Vector2 point) {
		return point != null && !Float.isNaN(point.x + point.y) && distanceTo(point) <= TOLERANCE;
	}

	public boolean hasVertex(Vector2 point) {
		return point != null && (v0.epsilonEquals(point, TOLERANCE) || v1.epsilonEquals(point, TOLERANCE));
	}

	public void translate(float dx, float dy) {
		v0.add(dx, dy);
		v1.add(dx, dy);
	}

	/** Same end points within epsilon; when not oriented the reversed edge matches too. */
	public boolean epsilonEquals(Edge other, float epsilon, boolean oriented) {
		if (other == null)
			return false;
		if (v0.epsilonEquals(other.v0, epsilon) && v1.epsilonEquals(other.v1, epsilon))
			return true;
		return !oriented && v0.epsilonEquals(other.v1, epsilon) && v1.epsilonEquals(other.v0, epsilon);
	}

	/** Same rule as polygons; a lone segment encloses no area (winding 0), so its order is kept. */
	@Override
	public void setWinding(int winding) {
		if (winding != 0 && MathUtilities.getWinding(new Vector2[] { v0, v1 }) == -winding) {
			Vector2 t = v0;
			v0 = v1;
			v1 = t;
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || obj instanceof Edge && epsilonEquals((Edge) obj, 1, false);
	}

	/** equals() is tolerant, so equal edges can only share a constant hash. */
	@Override
	public int hashCode() {
		return Edge.class.hashCode();
	}
}
