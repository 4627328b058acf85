package melrorio.screens.wall;

import com.badlogic.gdx.graphics.g3d.Material;

import dressing.mathutils.Edge;

/** Height, thickness and material of one wall side (edge) that differ from the wall's. */
public class WallFragment {

	private Edge edge;
	private float height;
	private float thickness;
	private Material material;

	public Edge getEdge() {
		return edge;
	}

	public void setEdge(Edge edge) {
		this.edge = edge;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getThickness() {
		return thickness;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}
}
