/*
 * Pairs a material with an optional colour. A non-null colour makes isIsColor() true, and the
 * texture always comes from the material's image, even for a colour instance.
 */
package param.impl;

import param.Material;
import param.MaterialTypeInstance;
import param.Vertice3;

public class MaterialTypeInstanceImpl implements MaterialTypeInstance {
	private Material material;
	private Vertice3 color;

	/** a textured instance when color is null, else a plain colour */
	public MaterialTypeInstanceImpl(Material material, Vertice3 color) {
		this.material = material;
		this.color = color;
	}

	@Override
	public Material getMaterial() {
		return material;
	}

	@Override
	public boolean isIsColor() {
		return color != null;
	}

	@Override
	public Vertice3 getColor() {
		return color;
	}

	@Override
	public String getTexture() {
		// Null when no material is set.
		return material == null ? null : material.getImage();
	}
}
