package param;

// a panel material; epaisseur in mm, image absolute or relative to the textures folder
public interface Material {
	String getName();

	void setName(String name);

	double getEpaisseur();

	void setEpaisseur(double epaisseur);

	String getImage();

	void setImage(String image);

	boolean isProduction();

	void setSensFil(boolean sensFil);

	void setApplyTexture(boolean applyTexture);

	long getImportID();

	void setImportID(long importID);

	void setFabricant(Fournisseur_fabricant fabricant);

	void setFinition(Finition finition);

	void setNature_type(Nature_panneaux nature);
}
