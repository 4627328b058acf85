package param;

// a material type filled with a material, or with a plain colour
public interface MaterialTypeInstance {
	Material getMaterial();

	boolean isIsColor();

	Vertice3 getColor();

	String getTexture();
}
