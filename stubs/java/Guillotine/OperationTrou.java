// Stand-in for the panel-cutting optimiser's model (Guillotine): a hole of a diameter at (xPos, yPos) mm, depth deep.
package Guillotine;

public class OperationTrou extends OperationTree {
	private final double diameter, xPos, yPos;
	private double depth;

	public OperationTrou(double diameter, double xPos, double yPos) {
		this.diameter = diameter;
		this.xPos = xPos;
		this.yPos = yPos;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}
}
