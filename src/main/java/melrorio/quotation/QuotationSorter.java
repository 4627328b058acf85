package melrorio.quotation;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Comparator;

/** Holds the plan's outer dimension lines and spreads them so that parallel neighbours do not overlap. */
public class QuotationSorter {
	private static final float STEP = 20;
	private static final QuotationSorter instance = new QuotationSorter();
	private final ArrayList<Quotation> quotations = new ArrayList<>();

	public static QuotationSorter getInstance() {
		return instance;
	}

	/** Keeps one of each repeated line; shorter lines stay nearest, overlapping ones move out by steps. */
	public synchronized void setQuotations(ArrayList<Quotation> quotations) {
		this.quotations.clear();
		ArrayList<Quotation> sorted = new ArrayList<>(quotations);
		sorted.sort(Comparator.comparingDouble(Quotation::getLength));
		for (Quotation quotation : sorted) {
			if (this.quotations.stream().anyMatch(q -> q.getEdge().epsilonEquals(quotation.getEdge(), 0.5f, false)))
				continue;
			while (this.quotations.stream().anyMatch(q -> overlap(q, quotation)))
				quotation.setDistance(quotation.getDistance() + STEP);
			this.quotations.add(quotation);
		}
	}

	/** Draws the held lines on the plan (batch in stage coordinates). */
	public synchronized void draw(Batch batch) {
		for (Quotation quotation : quotations)
			quotation.draw(batch);
	}

	// parallel, drawn on nearly the same line and overlapping along it
	private static boolean overlap(Quotation q1, Quotation q2) {
		Vector2 d = q1.getEdge().getDirector().nor();
		if (Math.abs(d.crs(q2.getEdge().getDirector().nor())) > 0.05f)
			return false;
		Vector2 a1 = drawn(q1, q1.getEdge().getV0()), b1 = drawn(q1, q1.getEdge().getV1());
		Vector2 a2 = drawn(q2, q2.getEdge().getV0()), b2 = drawn(q2, q2.getEdge().getV1());
		if (Math.abs(a2.cpy().sub(a1).crs(d)) > STEP / 2)
			return false;
		float min1 = Math.min(a1.dot(d), b1.dot(d)), max1 = Math.max(a1.dot(d), b1.dot(d));
		float min2 = Math.min(a2.dot(d), b2.dot(d)), max2 = Math.max(a2.dot(d), b2.dot(d));
		return min1 < max2 && min2 < max1;
	}

	private static Vector2 drawn(Quotation q, Vector2 point) {
		return point.cpy().add(q.getEdge().getNormal().scl(q.getDistance()));
	}
}
