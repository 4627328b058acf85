/*
 * Builds a cabinet carcass as child panels of this article from three size parameters of its
 * design and the kitchen's materials. The constructor stores the design and the kitchen, then
 * calls update, which can be called again after the parameters change. update reads and checks
 * everything before it clears the children, so an IllegalArgumentException (missing parameter,
 * unparsable number, sizes too small) leaves the previous panels in place.
 */
package dressing.model;

import com.badlogic.gdx.math.Vector3;

import dressing.cam.model.Direction;
import dressing.cam.model.PlanUsinage;
import dressing.cam.model.Rainure;
import dressing.cam.model.Trou;
import dressing.cam.model.Usinage;
import dressing.model.types.PieceType;
import param.Material;
import param.MechanicDesign;
import param.MechanicPublicParam;
import param.impl.MaterialTypeInstanceImpl;
import param.impl.Vertice3Impl;

// a cabinet built from a design's public params: a plain carcass standing in for the parametric engine.
// Frame (mm): x along the width, y up, z from the back to the front.
public class Space3DFree extends Space3D {
	/**
	 * Sizes in mm: plinth height, depth of the plinth notch, groove depth, distance of the back
	 * groove from the back, edge band thickness, then the hinge hole diameter and depth, its
	 * centre's distance from the door's x=0 edge and from each door end.
	 */
	private static final double PLINTH = 100, NOTCH_DEPTH = 50, GROOVE_DEPTH = 8, BACK_OFFSET = 10, BAND = 1,
			HINGE_DIAMETER = 35, HINGE_DEPTH = 12, HINGE_EDGE = 22.5, HINGE_END = 100;
	private final MechanicDesign mechanicDesign;

	public Space3DFree(MechanicDesign design, Kitchen kitchen) {
		this.mechanicDesign = design;
		// Must be set before update, which reads the materials through getKitchen.
		this.kitchen = kitchen;
		update();
	}

	public MechanicDesign getMechanicDesign() {
		return mechanicDesign;
	}

	// rebuilds the carcass from global.l, global.h, global.p: two sides (plinth notch, back groove), bottom and top
	// (back groove), the back in the grooves, a door with two hinge holes; materials from the kitchen
	public void update() {
		double l = param("global.l"), h = param("global.h"), p = param("global.p");
		String name = mechanicDesign.getName() == null ? "" : mechanicDesign.getName();
		designCaissonType = choice("global.type", "");
		fausseFacade = Boolean.parseBoolean(choice("global.fausseFacade", "false"));
		// A type key starting with HAUT gives a plinth of 0: panels start at the floor and the
		// sides get no notch.
		boolean wall = designCaissonType.startsWith("HAUT");

		Kitchen k = getKitchen();
		Material primary = k == null ? null : k.getPrimaryMaterial();
		Material back = k == null ? null : k.getBackMaterial();
		Material face = k == null ? null : k.getFaceMaterial();
		// Each thickness falls back to 18, 5 and 18 mm when its material is null or has no
		// positive thickness.
		double t = thickness(primary, 18), tb = thickness(back, 5), tf = thickness(face, 18);
		// The door sits in front of the body, from z = body to p. Example with 18 mm boards:
		// l=600, h=720, p=560 gives body 542, inner 564, doorH 620 for a base cabinet.
		double plinth = wall ? 0 : PLINTH, body = p - tf, inner = l - 2 * t, doorH = h - plinth;
		// Refuses unless inner > 45, body > 60 + tb, and doorH > 200 + 2t; with t=18 the door must
		// exceed 236.
		if (inner <= 2 * HINGE_EDGE || body <= NOTCH_DEPTH + BACK_OFFSET + tb || doorH <= 2 * HINGE_END + 2 * t)
			throw new IllegalArgumentException("Dimensions trop petites pour " + name + ": " + l + " x " + h + " x " + p);

		getChilds().clear();
		setName(name);
		setLongeurext(l);
		setHauteurext(h);
		setProfondeurext(p);
		Chant band = primary == null ? null : new Chant(primary.getName(), BAND);
		Chant faceBand = face == null ? null : new Chant(face.getName(), BAND);

		// i=0 is the left side at x=0, i=1 the right at l - t; each side's groove is cut on its
		// face toward the inside, 10 mm from the back, full height, tb wide.
		for (int i = 0; i < 2; i++) {
			Piece2D side = piece(i == 0 ? "Côté gauche" : "Côté droit", PieceType.SIDE, primary, i == 0 ? 0 : l - t, 0, 0, t,
					h, body);
			side.setChant(PlanUsinage.FRONT, band);
			usinage(side, new Rainure(), i == 0 ? t - GROOVE_DEPTH : 0, 0, BACK_OFFSET, GROOVE_DEPTH, h, tb);
			if (plinth > 0)
				usinage(side, new Cavity(), 0, 0, body - NOTCH_DEPTH, t, plinth, NOTCH_DEPTH);
		}
		// Bottom rests on the plinth between the sides, grooved on its upper face; the top is
		// grooved on its underside.
		Piece2D bottom = piece("Sol", PieceType.BOTTOM, primary, t, plinth, 0, inner, t, body);
		bottom.setChant(PlanUsinage.FRONT, band);
		usinage(bottom, new Rainure(), 0, t - GROOVE_DEPTH, BACK_OFFSET, inner, GROOVE_DEPTH, tb);
		Piece2D top = piece("Dessus", PieceType.TOP, primary, t, h - t, 0, inner, t, body);
		top.setChant(PlanUsinage.FRONT, band);
		usinage(top, new Rainure(), 0, 0, BACK_OFFSET, inner, GROOVE_DEPTH, tb);
		// The back runs 8 mm into each of the four grooves: width inner + 16, height doorH - 2t +
		// 16; with the example, 580 by 600.
		piece("Dos", PieceType.BACK, back, t - GROOVE_DEPTH, plinth + t - GROOVE_DEPTH, BACK_OFFSET,
				inner + 2 * GROOVE_DEPTH, doorH - 2 * t + 2 * GROOVE_DEPTH, tb);

		Piece2D door = piece("Porte", PieceType.DOOR, face, 0, plinth, body, l, doorH, tf);
		for (PlanUsinage edge : new PlanUsinage[] { PlanUsinage.LEFT, PlanUsinage.RIGHT, PlanUsinage.TOP, PlanUsinage.DOWN })
			door.setChant(edge, faceBand);
		// Hinge holes sit 100 mm from each door end; with doorH 620 at y = 100 and 520, 22.5 mm
		// from x=0.
		for (double y : new double[] { HINGE_END, doorH - HINGE_END }) {
			Trou hinge = new Trou();
			hinge.setDirection(Direction.Z_POS);
			hinge.setDiameter(HINGE_DIAMETER);
			hinge.setDepth(HINGE_DEPTH);
			hinge.setXcenter(HINGE_EDGE);
			hinge.setYcenter(y);
			hinge.setZcenter(0);
			usinage(door, hinge, HINGE_EDGE, y, 0, 0, 0, 0);
		}
	}

	private double param(String key) {
		MechanicPublicParam param = mechanicDesign.getPublicParam(key);
		if (param == null || param.getDefaultvalue() == null)
			throw new IllegalArgumentException("Paramètre " + key + " absent de " + mechanicDesign.getName());
		// Unparsable text throws NumberFormatException, which is also an IllegalArgumentException.
		return Double.parseDouble(param.getDefaultvalue().trim());
	}

	// the key of an enum-like param's chosen element
	private String choice(String key, String def) {
		MechanicPublicParam param = mechanicDesign.getPublicParam(key);
		return param == null || param.getTypedefelement() == null ? def : param.getTypedefelement().getKey();
	}

	private static double thickness(Material material, double def) {
		return material != null && material.getEpaisseur() > 0 ? material.getEpaisseur() : def;
	}

	private Piece2D piece(String name, PieceType type, Material material, double x, double y, double z, double l,
			double h, double p) {
		Piece2D piece = new Piece2D();
		piece.setName(name);
		piece.setPiecetype(type);
		if (material != null) {
			// A material without an image gets a Vertice3Impl of 0.85 on each component; one with
			// an image gets null.
			boolean plain = material.getImage() == null || material.getImage().isEmpty();
			piece.setMaterialType(new MaterialTypeInstanceImpl(material, plain ? new Vertice3Impl(0.85f, 0.85f, 0.85f) : null));
		}
		piece.place(x, y, z, l, h, p);
		attach(piece);
		return piece;
	}

	/**
	 * Position and size are in the piece's own frame, cast to float.
	 */
	private static void usinage(Piece2D piece, Usinage usinage, double x, double y, double z, double l, double h, double p) {
		usinage.setPosition(new Vector3((float) x, (float) y, (float) z));
		usinage.setSize(new Vector3((float) l, (float) h, (float) p));
		piece.attach(usinage);
	}
}
