// Stand-in for the panel-cutting optimiser's model (Guillotine): a groove at (xpos, ypos) mm, epaisseur wide,
// longeur long, profondeur deep.
package Guillotine;

public class OperationRainure extends OperationTree {
	private double epaisseur, longeur, profondeur, xpos, ypos;

	public void setEpaisseur(double epaisseur) {
		this.epaisseur = epaisseur;
	}

	public void setLongeur(double longeur) {
		this.longeur = longeur;
	}

	public void setProfondeur(double profondeur) {
		this.profondeur = profondeur;
	}

	public void setXpos(double xpos) {
		this.xpos = xpos;
	}

	public void setYpos(double ypos) {
		this.ypos = ypos;
	}
}
