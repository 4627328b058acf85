package melrorio.Commun;

import melrorio.shapes.LineSegment;

/** A dimension line drawn by the user on the plan (context null) or on a wall surface (context = that Surface). */
public class Measure {

	private final LineSegment lineSegment;
	private final Object context;

	public Measure(LineSegment lineSegment, Object context) {
		this.lineSegment = lineSegment;
		this.context = context;
	}

	public LineSegment getLineSegment() {
		return lineSegment;
	}

	public Object getContext() {
		return context;
	}
}
