/*
 * Builds a Space3DFree from a copy of the "base 600" design and checks its pieces' sizes, how
 * update rebuilds them after a parameter change, and the grooves and hinge holes placed on them.
 * Only the model root is loaded, with no display.
 */
package dressing.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import dressing.cam.model.Rainure;
import dressing.cam.model.Trou;
import dressing.cam.model.Usinage;
import dressing.model.types.PieceType;
import param.MechanicDesign;

class Space3DFreeTest {

	@Test
	void theCarcassFollowsTheDesignsParams() {
		ModelProvider.getModelroot();
		MechanicDesign design = ModelProvider.getMechanicDesignByName("base 600").copy();
		Space3DFree cabinet = new Space3DFree(design, null);
		assertEquals(6, cabinet.getListPieces().size(), "two sides, bottom, top, back, door");
		// Boards are 18 thick: the bottom is 600 - 36 = 564 between the sides, the sides 560 - 18
		// = 542 deep behind the door, and the door 720 - 100 = 620 above the plinth.
		assertEquals(600 - 2 * 18, piece(cabinet, PieceType.BOTTOM).getLongeurext(), 1e-9, "between the sides");
		assertEquals(560 - 18, piece(cabinet, PieceType.SIDE).getProfondeurext(), 1e-9, "behind the door");
		assertEquals(720 - 100, piece(cabinet, PieceType.DOOR).getHauteurext(), 1e-9, "above the plinth");

		// Setting the default of global.l and calling update rebuilds the pieces from the new
		// width.
		design.getPublicParam("global.l").setDefaultvalue("800");
		cabinet.update();
		assertEquals(6, cabinet.getListPieces().size(), "rebuilt, not added to");
		assertEquals(800 - 2 * 18, piece(cabinet, PieceType.TOP).getLongeurext(), 1e-9);
		assertEquals(800, piece(cabinet, PieceType.DOOR).getLongeurext(), 1e-9);
		// The second side in list order is the right one, now at 800 - 18 = 782.
		assertEquals(800 - 18, pieces(cabinet, PieceType.SIDE).get(1).getXPosABS(), 1e-9, "the right side moves");

		Piece2D back = piece(cabinet, PieceType.BACK);
		// Each frame piece's first groove sits at the back's z and is as wide as the back is
		// thick, so the back fits it.
		for (PieceType frame : new PieceType[] { PieceType.SIDE, PieceType.BOTTOM, PieceType.TOP }) {
			Usinage groove = usinages(piece(cabinet, frame), Rainure.class).get(0);
			assertEquals(back.getZPosABS(), groove.getZPosABS(), 1e-6, frame + ": the groove holds the back");
			assertEquals(back.getProfondeurext(), groove.getProfondeurext(), 1e-6, frame + ": as wide as the back is thick");
		}
		List<Usinage> hinges = usinages(piece(cabinet, PieceType.DOOR), Trou.class);
		assertEquals(2, hinges.size(), "two hinge holes");
		assertEquals(35, ((Trou) hinges.get(0)).getDiameter(), 1e-9);
	}

	/**
	 * Pieces of one type in list order. piece takes the first one, and usinages filters a piece's
	 * machinings by class.
	 */
	private static List<Piece2D> pieces(Space3D cabinet, PieceType type) {
		return cabinet.getListPieces().stream().filter(p -> p.getPiecetype() == type).collect(Collectors.toList());
	}

	private static Piece2D piece(Space3D cabinet, PieceType type) {
		return pieces(cabinet, type).get(0);
	}

	private static List<Usinage> usinages(Piece2D piece, Class<?> kind) {
		return piece.getusinage().stream().filter(kind::isInstance).collect(Collectors.toList());
	}
}
