// Stands for org.frs.svg.LineSegment of the maker's SVG library (not published): a 3D segment, called members only.
// Equality is identity: segments of different objects that coincide stay distinct map keys.
package org.frs.svg;

import com.badlogic.gdx.math.Vector3;

public class LineSegment {
	private final Vector3 v0;
	private final Vector3 v1;

	public LineSegment(Vector3 v0, Vector3 v1) {
		this.v0 = v0.cpy();
		this.v1 = v1.cpy();
	}

	public Vector3 getV0() {
		return v0;
	}

	public Vector3 getV1() {
		return v1;
	}

	/** Squared length. */
	public float getLen2() {
		return v0.dst2(v1);
	}

	/** v1 - v0, unit length when normalized. */
	public Vector3 getDir(boolean normalized) {
		Vector3 d = v1.cpy().sub(v0);
		return normalized ? d.nor() : d;
	}

	public Vector3 getCenter() {
		return v0.cpy().add(v1).scl(0.5f);
	}

	public boolean startOrEndWith(Vector3 point, float epsilon) {
		return v0.epsilonEquals(point, epsilon) || v1.epsilonEquals(point, epsilon);
	}
}
