package geometry;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Vector4;

/**
 * The geometry of a floor, ceiling, worktop or wall: an outer border and an optional extrusion (a hole), which is
 * cut only while the object is perfored.
 */
public class CompoundObject {
	private CompoundShape border;
	private CompoundShape extrusion;
	private boolean perfored;

	public CompoundObject(CompoundShape border, CompoundShape extrusion) {
		this.border = border;
		setExtrusion(extrusion);
		perfored = extrusion != null;
	}

	/** Sets the scene-to-world transform of the border and of the extrusion. */
	public void setWorldTransform(Matrix4 transform) {
		if (border != null)
			border.setWorldTransform(transform);
		if (extrusion != null)
			extrusion.setWorldTransform(transform);
	}

	public CompoundShape getBorder() {
		return border;
	}

	/** The hole, null when there is none or the object is not perfored. */
	public CompoundShape getExtrusion() {
		return perfored ? extrusion : null;
	}

	/** The extrusion shares the border's coordinates, so it takes the border's world transform. */
	public void setExtrusion(CompoundShape extrusion) {
		this.extrusion = extrusion;
		if (extrusion != null && border != null)
			extrusion.setWorldTransform(border.getWorldTransform());
	}

	public void setPerfored(boolean perfored) {
		this.perfored = perfored;
	}

	/** World bounding size of the border: x = width, y = thickness, z = depth (metres), w = 0. */
	public Vector4 getRealWorldDimension(float thickness) {
		float minX = Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
		for (Vector2 v : border.getVertices()) {
			Vector3 w = new Vector3(v, 0).mul(border.getWorldTransform());
			minX = Math.min(minX, w.x);
			minZ = Math.min(minZ, w.z);
			maxX = Math.max(maxX, w.x);
			maxZ = Math.max(maxZ, w.z);
		}
		if (minX > maxX)
			return new Vector4(0, thickness, 0, 0);
		return new Vector4(maxX - minX, thickness, maxZ - minZ, 0);
	}
}
