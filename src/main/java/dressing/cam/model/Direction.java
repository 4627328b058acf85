package dressing.cam.model;

import com.badlogic.gdx.math.Vector3;

// drilling direction along an axis of the panel
public enum Direction {
	X_POS(1, 0, 0), X_NEG(-1, 0, 0), Y_POS(0, 1, 0), Y_NEG(0, -1, 0), Z_POS(0, 0, 1), Z_NEG(0, 0, -1);

	private final float x, y, z;

	Direction(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3 toVector() {
		return new Vector3(x, y, z);
	}

	// the axis direction nearest to v (v need not be normalised)
	public static Direction fromVector(Vector3 v) {
		float ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
		if (ax >= ay && ax >= az)
			return v.x >= 0 ? X_POS : X_NEG;
		if (ay >= az)
			return v.y >= 0 ? Y_POS : Y_NEG;
		return v.z >= 0 ? Z_POS : Z_NEG;
	}
}
