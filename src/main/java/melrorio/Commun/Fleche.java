package melrorio.Commun;

import melrorio.shapes.FlecheSegment;

/** An arrow drawn by the user on the plan (context null) or on a wall surface (context = that Surface). */
public class Fleche {

	private final FlecheSegment flecheSegment;
	private final Object context;

	public Fleche(FlecheSegment flecheSegment, Object context) {
		this.flecheSegment = flecheSegment;
		this.context = context;
	}

	public FlecheSegment getFlecheSegment() {
		return flecheSegment;
	}

	public Object getContext() {
		return context;
	}
}
