package dressing.cam.model;

import com.badlogic.gdx.math.Vector3;

// a drilled hole: entry centre in the panel's frame, drilling direction, diameter and depth (mm)
public class Trou extends Usinage {
	private Direction direction = Direction.Z_NEG;
	private double diameter;
	private double depth;
	private double xcenter, ycenter, zcenter;

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	// a copy of the entry centre
	public Vector3 getStart() {
		return new Vector3((float) xcenter, (float) ycenter, (float) zcenter);
	}

	public double getDiameter() {
		return diameter;
	}

	public void setDiameter(double diameter) {
		this.diameter = diameter;
	}

	public double getDepth() {
		return depth;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	public void setXcenter(double xcenter) {
		this.xcenter = xcenter;
	}

	public void setYcenter(double ycenter) {
		this.ycenter = ycenter;
	}

	public void setZcenter(double zcenter) {
		this.zcenter = zcenter;
	}
}
