/*
 * Checks that PieceRotater.rotateForLargestSurface turns a 564 by 18 by 535 piece so its largest
 * face, 564 by 535, faces front. The hole and the groove turn with it, and the input piece keeps
 * its sizes.
 */
package dressing.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector3;

import dressing.cam.model.Cercle2D;
import dressing.cam.model.Cuboid;
import dressing.cam.model.Direction;
import dressing.cam.model.PlanUsinage;
import dressing.cam.model.Rainure;
import dressing.cam.model.Trou;
import dressing.cam.model.Util;

class PieceRotaterTest {

	@Test
	void theLargestFaceTurnsToTheFrontWithItsHoleAndGroove() throws Exception {
		Piece2D piece = new Piece2D();
		piece.setLongeurext(564);
		piece.setHauteurext(18);
		piece.setProfondeurext(535);
		// The hole goes downward from the top face, at y = 18, 100 along x and 50 along z.
		Trou hole = new Trou();
		hole.setDirection(Direction.Y_NEG);
		hole.setDiameter(8);
		hole.setXcenter(100);
		hole.setYcenter(18);
		hole.setZcenter(50);
		piece.addElement(hole);
		// The groove runs the full 564 length and is 8 across y and 5 along z, at y 10 and z 10.
		Rainure groove = new Rainure();
		groove.setPosition(new Vector3(0, 10, 10));
		groove.setSize(new Vector3(564, 8, 5));
		piece.addElement(groove);

		Piece2D turned = new PieceRotater().rotateForLargestSurface(piece, true);
		// The turned piece has height 535 and depth 18, while the original still reads 564, 18,
		// 535.
		assertEquals(List.of(564.0, 535.0, 18.0, 564.0, 18.0, 535.0), List.of(turned.getLongeurext(), turned.getHauteurext(),
				turned.getProfondeurext(), piece.getLongeurext(), piece.getHauteurext(), piece.getProfondeurext()), "the original kept");
		Cercle2D drilled = Util.gettrousforPlan(PlanUsinage.FRONT, turned).get(0);
		// The hole's x of 100 becomes 564 - 100 = 464, mirrored along the length, and its z of 50
		// becomes y.
		assertEquals(List.of(464.0, 50.0), List.of(Math.rint(drilled.getxPos()), Math.rint(drilled.getyPos())), "top face to the largest face, in front, z to y");
		Cuboid milled = Util.getcuboidsforPlan(PlanUsinage.FRONT, turned).get(0);
		// The groove's 8 across y becomes its depth and its 5 along z its height.
		assertEquals(List.of(0.0, 10.0, 564.0, 5.0, 8.0),
				List.of(milled.getxPos(), milled.getyPos(), milled.getLongeur(), milled.getHauteur(), milled.getDepth()));
	}
}
