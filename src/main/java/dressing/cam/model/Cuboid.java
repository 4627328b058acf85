/*
 * Holds one rectangular machining operation as seen on a panel face: its position and size in that
 * face's plane, its depth into the panel, and the Usinage it was projected from. Position and size
 * can be changed later, while the depth and the source operation are fixed at construction.
 */
package dressing.cam.model;

// a rectangular operation (groove, cavity) projected on a face of its panel (mm)
public class Cuboid {
	private double xPos, yPos, longeur, hauteur;
	private final double depth;
	private final Usinage usin;

	public Cuboid(double xPos, double yPos, double longeur, double hauteur, double depth, Usinage usin) {
		this.xPos = xPos;
		this.yPos = yPos;
		this.longeur = longeur;
		this.hauteur = hauteur;
		this.depth = depth;
		this.usin = usin;
	}

	public double getxPos() {
		return xPos;
	}

	public void setxPos(double xPos) {
		this.xPos = xPos;
	}

	public double getyPos() {
		return yPos;
	}

	public void setyPos(double yPos) {
		this.yPos = yPos;
	}

	public double getLongeur() {
		return longeur;
	}

	public void setLongeur(double longeur) {
		this.longeur = longeur;
	}

	public double getHauteur() {
		return hauteur;
	}

	public void setHauteur(double hauteur) {
		this.hauteur = hauteur;
	}

	public double getDepth() {
		return depth;
	}

	public Usinage getUsin() {
		return usin;
	}
}
