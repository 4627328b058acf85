package dressing.cam.model;

// a hole projected on a face of its panel: centre, diameter and depth (mm)
public class Cercle2D {
	private double xPos, yPos;
	private final double diameter, depth;

	public Cercle2D(double xPos, double yPos, double diameter, double depth) {
		this.xPos = xPos;
		this.yPos = yPos;
		this.diameter = diameter;
		this.depth = depth;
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

	public double getDiameter() {
		return diameter;
	}

	public double getDepth() {
		return depth;
	}
}
