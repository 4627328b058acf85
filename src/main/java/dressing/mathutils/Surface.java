package dressing.mathutils;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.model.ProjectManager;
import melrorio.object3d.Wall;
import melrorio.scenes.Scene;

/**
 * A vertical rectangle in world space (metres): start is the bottom corner at one end, end the top corner at the
 * other; the plan is (x, z). The normal is up x (end - start), horizontal. Mapped on a stage, x runs along the
 * surface as seen facing it (from end to start), y upwards and z along the normal (metres).
 */
public class Surface {
	private final Vector3 start;
	private final Vector3 end;
	private float length;
	private float height;
	private Matrix4 surfaceToWorld;
	private Matrix4 worldToSurface;

	public Surface(Vector3 start, Vector3 end) {
		this.start = start.cpy();
		this.end = end.cpy();
		// one stage unit per metre until a stage size is given
		calculateTransform(0, 0);
	}

	public Vector3 getStart() {
		return start;
	}

	public Vector3 getEnd() {
		return end;
	}

	public Vector3 getNormal() {
		Vector3 n = new Vector3(end.z - start.z, 0, start.x - end.x);
		return n.isZero() ? new Vector3(Vector3.Z) : n.nor();
	}

	/** Length along the plan and height from the two corners. */
	public void setSurfaceDimension() {
		length = Vector2.dst(start.x, start.z, end.x, end.z);
		height = Math.abs(end.y - start.y);
	}

	public float getLength() {
		return length;
	}

	public float getHeight() {
		return height;
	}

	/** Maps the surface onto a stage of the given size (a size of 0 keeps one stage unit per metre). */
	public void calculateTransform(float stageWidth, float stageHeight) {
		setSurfaceDimension();
		float sx = stageWidth > 0 && length > 0 ? stageWidth / length : 1;
		float sy = stageHeight > 0 && height > 0 ? stageHeight / height : 1;
		Vector3 u = length > 0 ? new Vector3(start.x - end.x, 0, start.z - end.z).nor() : new Vector3(Vector3.X);
		Vector3 n = getNormal();
		surfaceToWorld = new Matrix4();
		float[] m = surfaceToWorld.val;
		m[Matrix4.M00] = u.x / sx;
		m[Matrix4.M20] = u.z / sx;
		m[Matrix4.M10] = 0;
		m[Matrix4.M11] = 1 / sy;
		m[Matrix4.M02] = n.x;
		m[Matrix4.M22] = n.z;
		m[Matrix4.M03] = end.x;
		m[Matrix4.M13] = Math.min(start.y, end.y);
		m[Matrix4.M23] = end.z;
		worldToSurface = surfaceToWorld.cpy().inv();
	}

	/** Stage (x, y) plus the offset z along the normal, to world. */
	public Vector3 toWorldCoords(Vector3 surfaceCoords) {
		return surfaceCoords.cpy().mul(surfaceToWorld);
	}

	public Vector3 toSurfaceCoords(Vector3 worldCoords) {
		return worldCoords.cpy().mul(worldToSurface);
	}

	public Matrix4 getSurfaceToWorldTransform() {
		return surfaceToWorld.cpy();
	}

	/** The scene's wall with the side nearest to this surface in plan, null when the scene has no wall. */
	public Wall getWall() {
		Scene scene = ProjectManager.getManager().getCurrentScene();
		if (scene == null)
			return null;
		Vector2 middle = new Vector2(start.x + end.x, start.z + end.z).scl(0.5f);
		Wall nearest = null;
		float best = Float.MAX_VALUE;
		for (Wall wall : scene.getWalls()) {
			if (wall.getPerimeter() == null)
				continue;
			Matrix4 toWorld = wall.getPerimeter().getWorldTransform();
			for (Edge e : wall.getPerimeter().getEdges()) {
				Vector3 a = new Vector3(e.getV0(), 0).mul(toWorld), b = new Vector3(e.getV1(), 0).mul(toWorld);
				float d = Intersector.distanceSegmentPoint(a.x, a.z, b.x, b.z, middle.x, middle.y);
				if (d < best) {
					best = d;
					nearest = wall;
				}
			}
		}
		return nearest;
	}

	/** Y rotation in degrees of the objects placed on the surface (the plan convention: 180 + side angle). */
	public float getyRotation() {
		float angle = 180 + (float) Math.toDegrees(Math.atan2(start.z - end.z, end.x - start.x));
		return ((angle % 360) + 360) % 360;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || obj instanceof Surface && start.epsilonEquals(((Surface) obj).start, 1e-3f)
				&& end.epsilonEquals(((Surface) obj).end, 1e-3f);
	}

	/** equals() is tolerant, so equal surfaces can only share a constant hash. */
	@Override
	public int hashCode() {
		return Surface.class.hashCode();
	}
}
