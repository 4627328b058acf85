package dressing.mathutils;

/** An object's real dimension in metres: x = width, y = height, z = depth, w = an optional plan depth override. */
public class Vector4 {
	public float x, y, z, w;

	public Vector4(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public Vector4 cpy() {
		return new Vector4(x, y, z, w);
	}

	public Vector4 scl(float scalar) {
		x *= scalar;
		y *= scalar;
		z *= scalar;
		w *= scalar;
		return this;
	}

	public boolean epsilonEquals(Vector4 other, float epsilon) {
		return other != null && Math.abs(x - other.x) <= epsilon && Math.abs(y - other.y) <= epsilon
				&& Math.abs(z - other.z) <= epsilon && Math.abs(w - other.w) <= epsilon;
	}
}
