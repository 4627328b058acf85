package melrorio.Commun;

import melrorio.shapes.LineSegment;

/** A dimension line drawn by the user on the plan (context null) or on a wall surface (context = that Surface). */
public class Measure {

	private LineSegment lineSegment;
	private Object context;

	public LineSegment getLineSegment() {
		return lineSegment;
	}

	public Object getContext() {
		return context;
	}
}
