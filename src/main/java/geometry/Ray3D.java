package geometry;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import melrorio.fabs3d.Quad;

/** A 3D ray, e.g. from a box corner towards the camera. */
public class Ray3D {
	private final Ray ray;

	public Ray3D(Vector3 origin, Vector3 direction) {
		ray = new Ray(origin.cpy(), direction.cpy());
	}

	/** The point where the ray meets the quad's plane, or null when parallel to it or behind the origin. */
	public Vector3 intersect(Quad quad) {
		Vector3 hit = new Vector3();
		return Intersector.intersectRayPlane(ray, quad.getPlane(), hit) ? hit : null;
	}
}
