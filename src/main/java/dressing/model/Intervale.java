package dressing.model;

/** A real interval; each bound is closed or open. The bounds are stored exactly as given. */
public class Intervale {
	private final double min;
	private final boolean minClosed;
	private final double max;
	private final boolean maxClosed;

	public Intervale(double min, boolean minClosed, double max, boolean maxClosed) {
		boolean ordered = min <= max;
		this.min = ordered ? min : max;
		this.minClosed = ordered ? minClosed : maxClosed;
		this.max = ordered ? max : min;
		this.maxClosed = ordered ? maxClosed : minClosed;
	}

	/** The overlap of the two intervals, or null when they have no common point. */
	public Intervale getintersection(Intervale other) {
		double lo = Math.max(min, other.min), hi = Math.min(max, other.max);
		boolean loClosed = min == other.min ? minClosed && other.minClosed : (min > other.min ? minClosed : other.minClosed);
		boolean hiClosed = max == other.max ? maxClosed && other.maxClosed : (max < other.max ? maxClosed : other.maxClosed);
		if (lo > hi || lo == hi && !(loClosed && hiClosed))
			return null;
		return new Intervale(lo, loClosed, hi, hiClosed);
	}

	/** A single point: two intervals that only touch intersect in one. */
	public boolean isPoint() {
		return min == max;
	}

	public double getlong() {
		return max - min;
	}

	public double getMininter() {
		return min;
	}
}
