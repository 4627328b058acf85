package dressing.model;

// an edge band glued on a panel side; epaisseur in mm
public class Chant implements param.Chant {
	private final String name;
	private final double epaisseur;

	public Chant(String name, double epaisseur) {
		this.name = name;
		this.epaisseur = epaisseur;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public double getEpaisseur() {
		return epaisseur;
	}
}
