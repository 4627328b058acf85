package melrorio.object3d;

import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Surface;
import dressing.mathutils.Vector4;

/** The four vertical faces of an object's box in world space, normals outwards; the front is local +Z. */
public class ContainerBox {
	private final WorldObject object;
	private Surface face, back, left, right;

	ContainerBox(WorldObject object) {
		this.object = object;
	}

	/** Recomputes the faces from the object's position, dimension and rotation. */
	public void update() {
		Vector4 d = object.getRealWorldDimension();
		float w = d.x / 2, z = d.z / 2;
		face = side(w, z, -w, z);
		back = side(-w, -z, w, -z);
		right = side(w, -z, w, z);
		left = side(-w, z, -w, -z);
	}

	// start = bottom corner at (x0, z0), end = top corner at (x1, z1), in the object's frame
	private Surface side(float x0, float z0, float x1, float z1) {
		Vector3 position = object.getRealWorldPosition() == null ? new Vector3() : object.getRealWorldPosition();
		float h = object.getRealWorldDimension().y / 2;
		Vector3 start = new Vector3(x0, -h, z0).rotate(Vector3.Y, object.getRotation()).add(position);
		Vector3 end = new Vector3(x1, h, z1).rotate(Vector3.Y, object.getRotation()).add(position);
		return new Surface(start, end);
	}

	public Surface getFace() {
		if (face == null)
			update();
		return face;
	}

	public Surface getBack() {
		if (back == null)
			update();
		return back;
	}

	public Surface getLeft() {
		if (left == null)
			update();
		return left;
	}

	public Surface getRight() {
		if (right == null)
			update();
		return right;
	}
}
