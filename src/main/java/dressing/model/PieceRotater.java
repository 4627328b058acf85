/*
 * Produces rotated copies of a Piece2D in quarter turns and carries its holes, cavities and
 * grooves into the new orientation, then picks an orientation by front surface, machining count
 * and front proportions. rotatePiece stores the rotation center, the transform and the new origin
 * in fields. rotateTrou and rotateUsinage read those fields, so they map correctly only right
 * after rotatePiece has run for the same piece, and calls on one instance must not interleave.
 * rotateForLargestSurface drives the search by calling rotatePiece with different axes and
 * comparing the results.
 */
package dressing.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import dressing.cam.model.Direction;
import dressing.cam.model.PlanUsinage;
import dressing.cam.model.Rainure;
import dressing.cam.model.Trou;
import dressing.cam.model.Usinage;
import dressing.mathutils.MathUtilities;

import java.util.ArrayList;

import org.frs.debitage.engine.core.evalutor.GeometricEngineException;

public class PieceRotater {

		/**
		 * Half of the piece's outer dimensions; the piece turns about this point.
		 */
		Vector3 								center;
		/**
		 * Pure rotation by 90 degrees times the count, with no translation and unit scale.
		 */
		Matrix4								 transform  ;
		/**
		 * Lowest corner of the rotated box; subtracting it moves the rotated piece back to
		 * non-negative coordinates.
		 */
		Vector3								 origin ;
		
		// tries quarter turns around each axis and keeps the image with the largest front surface
		public Piece2D rotateForLargestSurface(Piece2D piece, boolean firstRot) {
										// The unrotated piece is not a candidate; only quarter
										// turns about X, Y and Z are compared, and because the
										// comparison is strict a tie keeps the earlier image, X
										// before Y before Z.
										ArrayList<Piece2D> images = new ArrayList<>();
										Piece2D image0 = rotatePiece(piece, Vector3.X, 1);
										images.add(image0);
										Piece2D image = rotatePiece(piece, Vector3.Y, 1);
										images.add(image);
										image = rotatePiece(piece, Vector3.Z, 1);
										images.add(image);
										Piece2D largestImage = images.get(0);
										for (int i = 0; i < images.size(); i++) {
											if (images.get(i).getSurface(PlanUsinage.FRONT) > largestImage.getSurface(PlanUsinage.FRONT)) {
												largestImage = images.get(i);
											}
										}
										// The first pass recurses once on the winner with firstRot
										// false, so the best quarter turn is turned again on each
										// axis; the second pass never recurses.
										if(firstRot){
											return rotateForLargestSurface(largestImage, false);
										}
							
										// Turns this call's input half a turn about X and keeps
										// that image only if it carries more machining operations
										// than the winner; equal counts keep the winner.
										Piece2D flipped = rotatePiece(piece, Vector3.X, 2);
										largestImage = largestImage.getusinage().size()>=flipped.getusinage().size()?largestImage:flipped;
										double width = largestImage.getWidth(PlanUsinage.FRONT);
										double height = largestImage.getHight(PlanUsinage.FRONT);
										if (width < height) {
											largestImage = rotatePiece(largestImage, Vector3.Z, 1);
										}
										return largestImage;
		}
		
		/**
		 * Example: a 564 × 18 × 535 piece turned once about Z has its center at (282, 9, 267.5).
		 * Corner (0,0,0) shifts to (-282, -9, -267.5) and rotates to (9, -282, -267.5); across all
		 * corners the box spans 18 in X and 564 in Y, so the result is 18 × 564 × 535 with origin
		 * (-9, -282, -267.5).
		 */
		public Piece2D rotatePiece(Piece2D piece, Vector3 axis, int times) {
																float width = (float) piece.getLongeurext();
																				float height = (float) piece.getHauteurext();
																				float depth = (float) piece.getProfondeurext();
																				center = new Vector3( width, height, depth).scl(0.5f);
																				// Quaternion takes the angle in degrees, so times =
																				// 1 is a quarter turn and times = 2 a half turn.
																				transform = new Matrix4(Vector3.Zero, new Quaternion(axis,90*times), new Vector3(1, 1, 1));
																				ArrayList<Vector3> corners = piece.getCornersList();
																				ArrayList<Vector3> rotatedCorners = new ArrayList<>();
																				for (Vector3 corner : corners) {
																								rotatedCorners.add( corner.cpy().sub(center).mul(transform));
																				}
																				Vector3[] bounds = MathUtilities.getBoundaries(rotatedCorners);
																				origin = bounds[0] ;
																				for (Vector3 corner : rotatedCorners) {
																								corner.sub(origin);
																								MathUtilities.round(corner, 0);
																				}
																				// Dimensions come from the box extent rounded to
																				// whole units and are read per axis through dot
																				// products with the unit vectors.
																				Vector3 rdims = bounds[1].cpy().sub(bounds[0]);
																				MathUtilities.round(rdims, 0);
			Piece2D rotatedPiece = new Piece2D();
			
			rotatedPiece.setLongeurext(rdims.dot(Vector3.X));
										rotatedPiece.setHauteurext(rdims.dot(Vector3.Y));
										rotatedPiece.setProfondeurext(rdims.dot(Vector3.Z));
										rotatedPiece.setName(piece.getName());
										// Holes are rebuilt by rotateTrou, and cavities and
										// grooves by rotateUsinage; other machining types are not
										// copied. An exception stops the loop, and the piece is
										// returned with only the operations copied so far.
										try {
																				 for (Usinage usinage : piece.getusinage()) {
																				 if (usinage instanceof Trou ) {

																				 Trou rotatedTrou = rotateTrou((Trou) usinage);
																				 rotatedTrou.setParentdesign(rotatedPiece);
																				 rotatedPiece.addElement(rotatedTrou);
																				 }
																				 else if (usinage instanceof Cavity || usinage instanceof Rainure ) {
																				 Usinage rotatedusinage = rotateUsinage(usinage);
																				 rotatedusinage.setParentdesign(rotatedPiece);
																				 rotatedPiece.addElement(rotatedusinage);
																				 }
																				 }
										} catch (DesignException | GeometricEngineException e) {
																				e.printStackTrace();
										}
										return rotatedPiece;
		}

		/**
		 * Maps the hole's start through the same shift, rotation and origin offset as the corners,
		 * which places it in the rotated piece's coordinates. The direction is only rotated, since
		 * it has no position. Diameter and depth are copied, and the mapped point is used as both
		 * center and position.
		 */
		public Trou rotateTrou(Trou trou) {

			    Vector3 dir = trou.getDirection().toVector();
			    Vector3 center = trou.getStart().sub(this.center).mul(transform).sub(origin);
																
														Trou rotatedTrou = new Trou();
														Vector3 v = dir.cpy().mul(transform);
														Direction rotatedDir = Direction.fromVector(v );
														rotatedTrou.setDirection(rotatedDir);
														rotatedTrou.setDiameter(trou.getDiameter());
														rotatedTrou.setDepth(trou.getDepth());
														rotatedTrou.setXcenter(center.x);
														rotatedTrou.setYcenter(center.y);
														rotatedTrou.setZcenter(center.z);
														rotatedTrou.setXpos(center.x);
														rotatedTrou.setYpos(center.y);
														rotatedTrou.setZpos(center.z);

										return rotatedTrou;
		}

		/**
		 * Transforms the returned corner vectors in place with the stored center, transform and
		 * origin, then rebuilds the operation as an axis-aligned box whose position is the lowest
		 * corner and whose size is the extent. A Rainure stays a Rainure, and anything else
		 * becomes a Cavity.
		 */
		public Usinage rotateUsinage(Usinage usinage) {
														
														ArrayList<Vector3> corners = usinage.getCorners();
														for (Vector3 corner : corners) {
																																MathUtilities.round(corner.sub(center).mul(transform).sub(origin),0);
																				}
																				Vector3[] bounds = MathUtilities.getBoundaries(corners);
																				Usinage rotatedUsinage;
																				if (usinage instanceof Rainure) {
																																rotatedUsinage = new Rainure();
																				} else {
																															 rotatedUsinage = new Cavity();
																				}
																				rotatedUsinage.setPosition(bounds[0]);
																				rotatedUsinage.setSize(bounds[1].cpy().sub(bounds[0]));
													
										return rotatedUsinage;
		}
		

		/**
		 * Prints where the unit axes and the center land after a quarter turn about Z for a sample
		 * board, each first offset by the center; origin is zero, so subtracting it changes
		 * nothing.
		 */
		public static void main(String[] args) {
										 float length = 564;
										 float height = 18;
										 float depth = 535;

										Vector3 center = new Vector3( length, height, depth).scl(0.5f);
										Matrix4 transform = new Matrix4(Vector3.Zero, new Quaternion(Vector3.Z,90), new Vector3(1, 1, 1));
										Vector3 l = new Vector3(1, 0, 0).add(center).mul(transform);
										Vector3 h = new Vector3(0, 1, 0).add(center).mul(transform);
										Vector3 d = new Vector3(0, 0, 1).add(center).mul(transform);
										Vector3 rotatedCenter = center.cpy().add(center).mul(transform);
										Vector3 origin = Vector3.Zero;
										System.out.println( l.sub(origin));
										System.out.println(h.sub(origin));
										System.out.println( d.sub(origin));
										System.out.println(rotatedCenter);
										System.out.println(origin);
									}
		
	}
