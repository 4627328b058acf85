// Stands for org.frs.svg.Line of the maker's SVG library (not published): an infinite 3D line, called members only.
package org.frs.svg;

import com.badlogic.gdx.math.Vector3;

public class Line {
	/** Tolerance of equals(), in the line's units. */
	private static final float EPSILON = 0.001f;
	private final Vector3 point;
	private final Vector3 direction;

	/** Keeps copies: callers pass shared constants such as Vector3.X. */
	public Line(Vector3 point, Vector3 direction) {
		this.point = point.cpy();
		this.direction = direction.cpy().nor();
	}

	/** Orthogonal projection of the point on the line, as a new vector. */
	public Vector3 prj(Vector3 p) {
		return direction.cpy().scl(p.cpy().sub(point).dot(direction)).add(point);
	}

	/** The same geometric line within EPSILON: parallel, and passing through the other's point. */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof Line))
			return false;
		Line o = (Line) obj;
		return direction.isOnLine(o.direction, EPSILON) && prj(o.point).dst(o.point) <= EPSILON;
	}

	/** equals() is tolerant, so equal lines can only share a constant hash. */
	@Override
	public int hashCode() {
		return Line.class.hashCode();
	}
}
