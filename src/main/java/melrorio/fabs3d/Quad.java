package melrorio.fabs3d;

import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;

/** A planar face with 4 corners in cyclic order (a side of an object's rotated box). */
public class Quad {
	private final Vector3[] vertices;

	public Quad(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 v3) {
		vertices = new Vector3[] { v0.cpy(), v1.cpy(), v2.cpy(), v3.cpy() };
	}

	/** The plane through the corners. */
	public Plane getPlane() {
		return new Plane(vertices[0], vertices[1], vertices[2]);
	}

	public boolean hasVertex(Vector3 v, float epsilon) {
		for (Vector3 vertex : vertices)
			if (vertex.epsilonEquals(v, epsilon))
				return true;
		return false;
	}

	/** True when p lies on the quad's plane and inside its corners, both within epsilon. */
	public boolean contains(Vector3 p, float epsilon) {
		if (Math.abs(getPlane().distance(p)) > epsilon)
			return false;
		Vector3 rel = p.cpy().sub(vertices[0]);
		return within(rel, vertices[1].cpy().sub(vertices[0]), epsilon)
				&& within(rel, vertices[3].cpy().sub(vertices[0]), epsilon);
	}

	// the projection of rel on the side lies between 0 and the side's length
	private static boolean within(Vector3 rel, Vector3 side, float epsilon) {
		float length = side.len();
		if (length == 0)
			return rel.isZero(epsilon);
		float t = rel.dot(side) / length;
		return t >= -epsilon && t <= length + epsilon;
	}
}
