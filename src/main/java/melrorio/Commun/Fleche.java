package melrorio.Commun;

import melrorio.shapes.FlecheSegment;

/** An arrow drawn by the user on the plan (context null) or on a wall surface (context = that Surface). */
public class Fleche {

	private FlecheSegment flecheSegment;
	private Object context;

	public FlecheSegment getFlecheSegment() {
		return flecheSegment;
	}

	public Object getContext() {
		return context;
	}
}
