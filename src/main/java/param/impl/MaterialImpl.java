/*
 * Plain data holder for a panel material. Fabricant, finition and nature type are stored only as
 * the names read at set time, so their objects are not kept and later renames of them are not seen
 * here.
 */
package param.impl;

import param.Finition;
import param.Fournisseur_fabricant;
import param.Material;
import param.Nature_panneaux;

public class MaterialImpl implements Material {
	private String name;
	private double epaisseur;
	private String image;
	/**
	 * A new material starts as a production item, and no method in this class changes this flag.
	 */
	private boolean production = true;
	private boolean sensFil;
	private boolean applyTexture;
	private long importID;
	// the management entries are kept by name
	private String fabricant;
	private String finition;
	private String nature_type;

	public MaterialImpl() {
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public double getEpaisseur() {
		return epaisseur;
	}

	@Override
	public void setEpaisseur(double epaisseur) {
		this.epaisseur = epaisseur;
	}

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public boolean isProduction() {
		return production;
	}

	@Override
	public void setSensFil(boolean sensFil) {
		this.sensFil = sensFil;
	}

	@Override
	public void setApplyTexture(boolean applyTexture) {
		this.applyTexture = applyTexture;
	}

	@Override
	public long getImportID() {
		return importID;
	}

	@Override
	public void setImportID(long importID) {
		this.importID = importID;
	}

	@Override
	public void setFabricant(Fournisseur_fabricant fabricant) {
		// A null entry clears the stored name; otherwise only its current name is copied.
		this.fabricant = fabricant == null ? null : fabricant.getName();
	}

	@Override
	public void setFinition(Finition finition) {
		this.finition = finition == null ? null : finition.getName();
	}

	@Override
	public void setNature_type(Nature_panneaux nature) {
		this.nature_type = nature == null ? null : nature.getName();
	}
}
