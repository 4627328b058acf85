package dressing.cam.model;

import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.badlogic.gdx.math.Vector3;

import dressing.model.Piece2D;
import param.Chant;

// projections of a panel and its machining on its faces, for the cutting list (mm). A face's 2D frame (u, v) is
// (x, y) for FRONT/BACK, (z, y) for LEFT/RIGHT and (x, z) for TOP/DOWN.
public final class Util {
	public static MathContext context = MathContext.DECIMAL64;
	private static final double EPS = 0.01;

	// the axis across the face: 0 = x, 1 = y, 2 = z
	static int normal(PlanUsinage plan) {
		switch (plan) {
		case LEFT:
		case RIGHT:
			return 0;
		case TOP:
		case DOWN:
			return 1;
		default:
			return 2;
		}
	}

	static int uAxis(PlanUsinage plan) {
		return normal(plan) == 0 ? 2 : 0;
	}

	static int vAxis(PlanUsinage plan) {
		return normal(plan) == 1 ? 2 : 1;
	}

	static boolean isMax(PlanUsinage plan) {
		return plan == PlanUsinage.RIGHT || plan == PlanUsinage.TOP || plan == PlanUsinage.FRONT;
	}

	// the face at the low or high end of an axis
	public static PlanUsinage face(int axis, boolean max) {
		if (axis == 0)
			return max ? PlanUsinage.RIGHT : PlanUsinage.LEFT;
		if (axis == 1)
			return max ? PlanUsinage.TOP : PlanUsinage.DOWN;
		return max ? PlanUsinage.FRONT : PlanUsinage.BACK;
	}

	static double at(Vector3 v, int axis) {
		return axis == 0 ? v.x : axis == 1 ? v.y : v.z;
	}

	static double dim(Piece2D piece, int axis) {
		return axis == 0 ? piece.getLongeurext() : axis == 1 ? piece.getHauteurext() : piece.getProfondeurext();
	}

	// the thinnest axis of the panel (z first on ties)
	public static int thinAxis(Piece2D piece) {
		double l = piece.getLongeurext(), h = piece.getHauteurext(), p = piece.getProfondeurext();
		if (p <= l && p <= h)
			return 2;
		return h <= l ? 1 : 0;
	}

	// grooves and cavities that open on this face, as new objects
	public static List<Cuboid> getcuboidsforPlan(PlanUsinage plan, Piece2D piece) {
		List<Cuboid> cuboids = new ArrayList<>();
		int n = normal(plan), u = uAxis(plan), v = vAxis(plan);
		double limit = isMax(plan) ? dim(piece, n) : 0;
		for (Usinage usinage : piece.getusinage()) {
			if (usinage instanceof Trou)
				continue;
			List<Vector3> corners = usinage.getCorners();
			Vector3 min = corners.get(0), max = corners.get(7);
			if (Math.abs(at(isMax(plan) ? max : min, n) - limit) > EPS)
				continue;
			cuboids.add(new Cuboid(at(min, u), at(min, v), at(max, u) - at(min, u), at(max, v) - at(min, v),
					at(max, n) - at(min, n), usinage));
		}
		return cuboids;
	}

	// holes drilled from this face, as new objects
	public static List<Cercle2D> gettrousforPlan(PlanUsinage plan, Piece2D piece) {
		List<Cercle2D> cercles = new ArrayList<>();
		int n = normal(plan), u = uAxis(plan), v = vAxis(plan);
		double limit = isMax(plan) ? dim(piece, n) : 0;
		for (Usinage usinage : piece.getusinage()) {
			if (!(usinage instanceof Trou))
				continue;
			Trou trou = (Trou) usinage;
			Vector3 start = trou.getStart();
			if (at(trou.getDirection().toVector(), n) != (isMax(plan) ? -1 : 1) || Math.abs(at(start, n) - limit) > EPS)
				continue;
			cercles.add(new Cercle2D(at(start, u), at(start, v), trou.getDiameter(), trou.getDepth()));
		}
		return cercles;
	}

	public static double getPieceH(Piece2D piece, PlanUsinage plan) {
		return dim(piece, vAxis(plan));
	}

	public static double getPieceL(Piece2D piece, PlanUsinage plan) {
		return dim(piece, uAxis(plan));
	}

	// cut size: x = width, y = height, z = thickness. With the grain direction the panel keeps its face frame
	// (height along the grain, turned when senseFilInverse); without it the longer side goes in x.
	// predebitChant takes the edge bands off.
	public static Vector3 getMaterialDependentDimention(Piece2D piece, boolean senseFil, boolean predebitChant,
			boolean senseFilInverse) {
		PlanUsinage plan = piece.getPrimaryPrespective();
		double l = getPieceL(piece, plan), h = getPieceH(piece, plan);
		boolean swap = (senseFil ? senseFilInverse : h > l) && l != h;
		double width = swap ? h : l, height = swap ? l : h;
		if (predebitChant) {
			Map<PlanUsinage, Chant> chants = getChants(piece, swap);
			width -= thickness(chants.get(PlanUsinage.LEFT)) + thickness(chants.get(PlanUsinage.RIGHT));
			height -= thickness(chants.get(PlanUsinage.TOP)) + thickness(chants.get(PlanUsinage.DOWN));
		}
		return new Vector3((float) width, (float) height, (float) dim(piece, normal(plan)));
	}

	private static double thickness(Chant chant) {
		return chant == null ? 0 : chant.getEpaisseur();
	}

	// edge bands on the sides of the cut rectangle (null = none); senseReversed when the rectangle is the face turned
	// a quarter (x' = v, y' = L - u)
	public static Map<PlanUsinage, Chant> getChants(Piece2D piece, boolean senseReversed) {
		PlanUsinage plan = piece.getPrimaryPrespective();
		int u = uAxis(plan), v = vAxis(plan);
		Chant left = piece.getChant(face(u, false)), right = piece.getChant(face(u, true));
		Chant down = piece.getChant(face(v, false)), top = piece.getChant(face(v, true));
		Map<PlanUsinage, Chant> chants = new HashMap<>();
		chants.put(PlanUsinage.LEFT, senseReversed ? down : left);
		chants.put(PlanUsinage.RIGHT, senseReversed ? top : right);
		chants.put(PlanUsinage.TOP, senseReversed ? left : top);
		chants.put(PlanUsinage.DOWN, senseReversed ? right : down);
		return chants;
	}

	public static String formatChantForSuperCoupe(Chant chant) {
		return String.format(Locale.ROOT, "%s %.1f", chant.getName().trim(), chant.getEpaisseur());
	}
}
