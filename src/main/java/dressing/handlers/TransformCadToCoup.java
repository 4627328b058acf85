/*
 * Converts a kitchen design into a cutting-list tree. The kitchen becomes a ModelTree, each
 * element becomes an ArticleTree, and each production piece becomes a PieceTree with sizes, edge
 * banding and machining operations. For each piece, the face with more operations is chosen. Its
 * cuboid and circle positions are scaled by 1000 in BigDecimal, remapped when the piece is turned,
 * shifted by the left and bottom edge thicknesses and clipped, then scaled back. Cuboids become
 * corner or groove operations and circles become holes. ReportingPreferences flags control naming,
 * grain direction and pre-cut edging throughout.
 */
package dressing.handlers;

import Guillotine.OperationCoin;
import Guillotine.OperationRainure;
import Guillotine.OperationTree;
import Guillotine.OperationTrou;

import com.badlogic.gdx.math.Vector3;

import dressing.cam.model.Cercle2D;
import dressing.cam.model.Cuboid;
import dressing.cam.model.PlanUsinage;
import dressing.cam.model.Rainure;
import dressing.cam.model.Util;
import dressing.config.ReportingPreferences;
import dressing.model.Cavity;
import dressing.model.DesignObject3D;
import dressing.model.Kitchen;
import dressing.model.Piece2D;
import dressing.model.ProjectManager;
import dressing.model.Space3D;
import dressing.model.Space3DFree;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modeljtree.ArticleTree;
import modeljtree.ModelTree;
import modeljtree.PieceTree;

import param.Chant;

public class TransformCadToCoup {

	/**
	 * Builds a root with id -1, taking its ref and project from the project name. Every element is
	 * cast to Space3D, so any other element type fails here. When the index flag is on, articles
	 * are numbered from 1 in list order.
	 */
	public static ModelTree transformcuisineToModelTree(Kitchen kitchen) {
		ModelTree model = new ModelTree(-1);
		model.setId(-1);
		model.setRef(kitchen.getProject().getName());
		model.setClient(kitchen.getProject().getClient());
		model.setProject(kitchen.getProject().getName());
		boolean isAddArticleIndex = ReportingPreferences.getInstance().getProperty("superoupe.AddArticleIndex", true);
		int i=1;
		for (DesignObject3D elt : kitchen.getElements()) {
			ArticleTree article = transformElementToArticleTree((Space3D) elt);
			if(isAddArticleIndex){
				article.setDES_ART(i+" "+article.getDES_ART());
			}
			model.getV_art().add(article);
			i++;
		}
		return model;
	}

	/**
	 * Both the designation and the reference are the name plus the truncated outer length: a
	 * length of 600.7 on "Bas" gives "Bas_600". A piece is kept only when its material type and
	 * material are both non-null and the material is marked for production.
	 */
	public static ArticleTree transformElementToArticleTree(Space3D elt) {
		ArticleTree art = new ArticleTree();
		art.setDES_ART(elt.getName() + "_" + (int)elt.getLongeurext() );
		art.setREF_ART(elt.getName() + "_" + (int)elt.getLongeurext());
		art.setQT_ART(1);
		for (Piece2D piece : elt.getListPieces()) {
			if (piece.getMaterialType() != null && piece.getMaterialType().getMaterial() != null
					&& piece.getMaterialType().getMaterial().isProduction())
				art.getV_piece().add(transformPiece2DToPieceTree(piece));
		}
		return art;
	}

	public static PieceTree transformPiece2DToPieceTree(Piece2D piece) {
		PieceTree tree = new PieceTree();
		// getPieceName runs first because it also fills in the montage name and the apartment name
		// on the tree.
		tree.setName(getPieceName(piece, tree));
		tree.setQuantite(1);
		tree.setMateriauname(piece.getMaterial().getName().trim());
		tree.setArticle_name(piece.getRoot().getName().trim());

		PlanUsinage plan1 = piece.getPrimaryPrespective();
		PlanUsinage plan2 = piece.getSecondaryPrespective();
		List<Cuboid> cuboidsPlan1 = Util.getcuboidsforPlan(plan1, piece);
		List<Cercle2D> cereclesPlan1 = Util.gettrousforPlan(plan1, piece);
		List<Cuboid> cuboidsPlan2 = Util.getcuboidsforPlan(plan2, piece);
		List<Cercle2D> cereclesPlan2 = Util.gettrousforPlan(plan2, piece);
		PlanUsinage plan = plan1;
		// A null operation list counts as zero when the two faces are compared.
		int nb1 = 0;
		if (cuboidsPlan1 != null)
			nb1 += cuboidsPlan1.size();
		if (cereclesPlan1 != null)
			nb1 += cereclesPlan1.size();
		int nb2 = 0;
		if (cuboidsPlan2 != null)
			nb2 += cuboidsPlan2.size();
		if (cereclesPlan2 != null)
			nb2 += cereclesPlan2.size();

		List<Cuboid> cuboids;
		List<Cercle2D> cercles;
		// The comparison is strict, so a tie goes to the secondary face. For example, three
		// operations on each face selects plan2.
		if (nb1 > nb2) {
			plan = plan1;
			cuboids = cuboidsPlan1;
			cercles = cereclesPlan1;
		} else {
			plan = plan2;
			cuboids = cuboidsPlan2;
			cercles = cereclesPlan2;
		}

		float h = (float) Util.getPieceH(piece, plan);
		float l = (float) Util.getPieceL(piece, plan);

		tree.setHauteur(String.valueOf(h));
		tree.setLargeur(String.valueOf(l));

		boolean isSenseFil = ReportingPreferences.getInstance().getProperty("superoupe.SenseFil", true);
		boolean ispredebitchant = ReportingPreferences.getInstance().getProperty("superoupe.predebitchant", true);
		boolean isSenseFilInverse = ReportingPreferences.getInstance().getProperty("superoupe.SenseFilInverse", false);

		// The final size depends on the grain and pre-cut-edging flags. It replaces the plan-based
		// height and width set just above, and it also bounds the cuboid clipping further down.
		Vector3 dim = Util.getMaterialDependentDimention(piece, isSenseFil, ispredebitchant, isSenseFilInverse);
		tree.setHauteur(String.valueOf(dim.y));
		tree.setLargeur(String.valueOf(dim.x));

		// fixing the different positions of operation to piece
		Vector3 dimwithoutany = Util.getMaterialDependentDimention(piece, isSenseFil, false, isSenseFilInverse);

		BigDecimal widthorigin = new BigDecimal(dimwithoutany.x, Util.context).movePointRight(3);
		BigDecimal hightorigin = new BigDecimal(dimwithoutany.y, Util.context).movePointRight(3);

		BigDecimal dimx = new BigDecimal(dim.x, Util.context).movePointRight(3);
		BigDecimal dimy = new BigDecimal(dim.y, Util.context).movePointRight(3);
		BigDecimal lbigdeicimal = new BigDecimal(l, Util.context).movePointRight(3);

		// Passes the rotation flag so edges are read for the turned orientation. The returned map
		// always holds all four sides, using zero where no edge exists.
		Map<PlanUsinage, BigDecimal> chantsMap = fixChant(piece, tree, (lbigdeicimal.compareTo(widthorigin) != 0));
		// seems pièce is in position portrait
		for (Cuboid cub : cuboids) {
			BigDecimal x = new BigDecimal(cub.getxPos(), Util.context).movePointRight(3);
			BigDecimal y = new BigDecimal(cub.getyPos(), Util.context).movePointRight(3);

			BigDecimal cubl = new BigDecimal(cub.getLongeur(), Util.context).movePointRight(3);
			BigDecimal cubH = new BigDecimal(cub.getHauteur(), Util.context).movePointRight(3);
			// Rotation remaps coordinates: the new x is the old y, and the new y is H minus x
			// minus length. Length and height are also swapped. For example, with H=800, x=100 and
			// length=50, the new y is 650.
			if (lbigdeicimal.compareTo(widthorigin) != 0) {
				x = y;
				y = hightorigin
						.subtract(new BigDecimal(cub.getxPos(), Util.context).movePointRight(3)).subtract(cubl);
				cubl = cubH;
				cubH = new BigDecimal(cub.getLongeur(), Util.context).movePointRight(3);
			}
			// remove chant

			if (ispredebitchant) {
				// from up left to down left hight
				x = x.subtract(chantsMap.get(PlanUsinage.LEFT));
				y = y.subtract(chantsMap.get(PlanUsinage.DOWN));
				// compareTo returning -1 means the value is negative. Part of the cut now lies
				// outside the panel, so that overhang is removed from the length and the position
				// is clamped to 0. For example, x=-1 with length 10 becomes x=0 with length 9.
				if (x.compareTo(BigDecimal.ZERO.setScale(x.scale())) == -1) {

					cubl = cubl.subtract(x.abs());
					x = BigDecimal.ZERO;
				}
				if (y.compareTo(BigDecimal.ZERO.setScale(x.scale())) == -1) {
					cubH = cubH.subtract(y.abs());
					y = BigDecimal.ZERO;

				}
				// Trims anything past the final width. For example, with dimx=500, x=480 and
				// length 40, xmax is 520 and the length becomes 20.
				if (x.add(cubl).compareTo(dimx) == 1) {

					BigDecimal xmax = x.add(cubl);
					cubl = cubl.subtract(xmax.subtract(dimx).abs());
				}
				if (y.add(cubH).compareTo(dimy) == 1) {

					BigDecimal ymax = y.add(cubH);
					cubH = cubH.subtract(ymax.subtract(dimy).abs());
				}

			}

			// The adjusted values are written back into the Cuboid object itself before it is
			// converted.
			cub.setxPos(x.movePointLeft(3).doubleValue());
			cub.setyPos(y.movePointLeft(3).doubleValue());
			cub.setLongeur(cubl.movePointLeft(3).doubleValue());
			cub.setHauteur(cubH.movePointLeft(3).doubleValue());

			// Corner detection compares against the final edge-adjusted size, not the plan size.
			tree.getOperationslist().add(TransformCadToCoup.transformUsinageToOperationTree(cub, dimx.movePointLeft(3).doubleValue(), dimy.movePointLeft(3).doubleValue()));

		}
		// Holes get the same rotation and edge shift, but they are not clipped, and the diameter
		// plays no part in the remap.
		for (Cercle2D cercle : cercles) {
			BigDecimal xpos = new BigDecimal(cercle.getxPos(), Util.context).movePointRight(3);
			BigDecimal ypos = new BigDecimal(cercle.getyPos(), Util.context).movePointRight(3);
			if (lbigdeicimal.compareTo(widthorigin) != 0) {
				xpos = ypos;
				ypos = hightorigin.subtract(new BigDecimal(cercle.getxPos(), Util.context).movePointRight(3));
			}
			if (ispredebitchant) {
				xpos = xpos.subtract(chantsMap.get(PlanUsinage.LEFT));
				ypos = ypos.subtract(chantsMap.get(PlanUsinage.DOWN));
			}

			cercle.setxPos(xpos.movePointLeft(3).doubleValue());
			cercle.setyPos(ypos.movePointLeft(3).doubleValue());

			// Unlike cuboids, holes receive the plan size l and h. The hole conversion does not
			// use them.
			tree.getOperationslist().add(TransformCadToCoup.transformUsinageToOperationTree(cercle, l, h));

		}

		return tree;

	}

	/**
	 * Builds the label and, as side effects, sets the montage to the raw piece name and, when
	 * enabled, the apartment name from the current project.
	 */
	private static String getPieceName(Piece2D piece, PieceTree pieceCoupe) {
		boolean isAppartementName = ReportingPreferences.getInstance()
				.getProperty("superoupe.addappartmentNameToPieceName", true);
		boolean isAddArticleName = ReportingPreferences.getInstance()
				.getProperty("superoupe.addelementNameToPieceName", true);
		boolean isAddCaissonName = ReportingPreferences.getInstance()
				.getProperty("superoupe.addCaissonNameToPieceName", true);
		ReportingPreferences.getInstance()
				.getProperty("superoupe.addModuleNameToPieceName", true);
		boolean isABVName = ReportingPreferences.getInstance().getProperty("superoupe.isABVName", true);
		boolean isABVcaissonName = ReportingPreferences.getInstance().getProperty("superoupe.isABVCaissonName", true);
		String caissonNameReplacers = ReportingPreferences.getInstance().getProperty("superoupe.caissonNameReplacers",
				"");
		boolean isAddArticleIndex = ReportingPreferences.getInstance().getProperty("superoupe.AddArticleIndex", true);

		String name = piece.getName();
		pieceCoupe.setMontage(name);
		if (isABVName)
			name = piece.getNameABV(1);
		DesignObject3D root = piece.getRoot();

		String caissonName = root.getName();
		int caissonIndex = 1;
		// The index is the root's position in the kitchen element list plus 1. It stays at 1 when
		// the root has no kitchen or is not among the elements.
		if (root.getKitchen() != null && root.getKitchen().containsElement((Space3DFree) root))
			caissonIndex = root.getKitchen().getElements().indexOf(root) + 1;

		// remove some chars
		if (caissonNameReplacers != null && !caissonNameReplacers.isEmpty()) {
			String[] replacers = caissonNameReplacers.split(",");
			if (replacers.length > 0) {
				for (int i = 0; i < replacers.length; i++) {
					String dual[] = replacers[i].split(":", -1);
					if (caissonName.contains(dual[0]))
						caissonName = caissonName.replace(dual[0], dual[1]);

				}
			}
		}

		// The abbreviated form uses the root's original name, so replacers apply only to the
		// unabbreviated branch. Because the cast binds first, 605.9 becomes 605 and then 60 after
		// integer division, giving for example "2 C bas_60_Cote".
		if (isAddArticleName || isAddCaissonName) {
			if (isABVcaissonName)
				name = getNameABV(1, root.getName()).trim() + "_" + (int) root.getLongeurext() / 10 + "_"
						+ name.trim();
			else
				name = caissonName.trim() + "_" + (int) root.getLongeurext() / 10 + "_" + name.trim();
		}
		if (isAddArticleIndex)
			name = caissonIndex + " " + name;
		if (isAppartementName)
			pieceCoupe.setAppartementPiece(ProjectManager.getInstance().getCurrentProject().getName());

		return name;
	}

	/**
	 * Collapses runs of whitespace, then takes the first number characters of each word and joins
	 * them with dots. For example, number=1 turns "Bas  Four" into "B.F". A word no longer than
	 * number contributes only its first character, so number=2 turns "Bo" into "B".
	 */
	public static String getNameABV(int number, String name) {
		String[] words = name.replaceAll("\\s+", " ").split(" ");
		String abv = "";
		int i = 0;
		System.err.println(name);
		for (String s : words) {
			abv += s.length() > number ? s.substring(0, number) : s.substring(0, 1);
			if ((words.length - 1) > i)
				abv = abv.concat(".");
			i++;
		}
		return abv;

	}

	/**
	 * For each of the four sides, a present edge sets its formatted text and id 0, and its
	 * thickness is scaled by 1000. An absent edge sets id -2 and keeps thickness zero.
	 */
	public static Map<PlanUsinage, BigDecimal> fixChant(Piece2D piece, PieceTree tree, boolean isSenseReversed) {
		BigDecimal leftchantEP = BigDecimal.ZERO;
		BigDecimal rightChantEP = BigDecimal.ZERO;
		BigDecimal topChantEP = BigDecimal.ZERO;
		BigDecimal bottomChantEP = BigDecimal.ZERO;

		Map<PlanUsinage, Chant> chants = Util.getChants(piece, isSenseReversed);
		Chant leftchant = chants.get(PlanUsinage.LEFT);
		Chant rightChant = chants.get(PlanUsinage.RIGHT);
		Chant topChant = chants.get(PlanUsinage.TOP);
		Chant bottomChant = chants.get(PlanUsinage.DOWN);

		Map<PlanUsinage, BigDecimal> chantsMap = new HashMap<PlanUsinage, BigDecimal>();
		if (leftchant != null) {
			tree.setChaunt_gauche(Util.formatChantForSuperCoupe(leftchant));
			leftchantEP = new BigDecimal(leftchant.getEpaisseur(), Util.context).movePointRight(3);// converting
																									// back
																									// to
																									// mm
			tree.setId_chaunt_gauche(0);
		} else {
			tree.setId_chaunt_gauche(-2);
		}
		if (rightChant != null) {
			tree.setChaunt_droit(Util.formatChantForSuperCoupe(rightChant));
			rightChantEP = new BigDecimal(rightChant.getEpaisseur(), Util.context).movePointRight(3);
			tree.setId_chaunt_droit(0);
		} else
			tree.setId_chaunt_droit(-2);
		if (topChant != null) {
			tree.setChaunt_haut(Util.formatChantForSuperCoupe(topChant));
			topChantEP = new BigDecimal(topChant.getEpaisseur(), Util.context).movePointRight(3);
			tree.setId_chaunt_haut(0);
		} else {
			tree.setId_chaunt_haut(-2);
		}

		if (bottomChant != null) {
			tree.setChaunt_bas(Util.formatChantForSuperCoupe(bottomChant));
			bottomChantEP = new BigDecimal(bottomChant.getEpaisseur(), Util.context).movePointRight(3);
			tree.setId_chaunt_bas(0);
		} else {
			tree.setId_chaunt_bas(-2);
		}
		chantsMap.put(PlanUsinage.LEFT, leftchantEP);
		chantsMap.put(PlanUsinage.RIGHT, rightChantEP);
		chantsMap.put(PlanUsinage.TOP, topChantEP);
		chantsMap.put(PlanUsinage.DOWN, bottomChantEP);

		return chantsMap;

	}

	/**
	 * Corner cuts are recognised only for Cavity cuboids, by exact double equality with 0, l and
	 * h. Later matching tests override earlier ones. For example, a cavity with x=0, y=0 and
	 * x+length=l gets corner 2, not 1. A corner operation carries only sizes, no position.
	 */
	public static OperationTree transformUsinageToOperationTree(Cuboid usin, double l, double h) {

		boolean iscoins = false;
		int coin = 0;

		if (usin.getUsin() instanceof Cavity) {
			// down left hight
			if (usin.getxPos() == 0 && usin.getyPos() == 0) {
				iscoins = true;
				coin = 1;
			}
			if ((usin.getxPos() + usin.getLongeur()) == l && usin.getyPos() == 0) {
				iscoins = true;
				coin = 2;
			}
			if ((usin.getxPos() + usin.getLongeur()) == l && (usin.getyPos() + usin.getHauteur()) == h) {
				iscoins = true;
				coin = 3;
			}
			if (usin.getxPos() == 0 && (usin.getyPos() + usin.getHauteur()) == h) {
				iscoins = true;
				coin = 4;
			}
		}
		OperationTree o;
		if (iscoins) {
			o = new OperationCoin();
			((OperationCoin) o).setCoin(coin);
			((OperationCoin) o).setXdim(usin.getLongeur());
			((OperationCoin) o).setYdim(usin.getHauteur());
		} else {
			o = new OperationRainure();
			// In groove terms, the thickness is the x extent and the length is the y extent.
			double ep = usin.getLongeur(), longeur = usin.getHauteur(), x = usin.getxPos(), y = usin.getyPos();

			boolean rainureLine = ReportingPreferences.getInstance().getProperty("superoupe.VueRainureLine", false);
			double rainureDepassement = ReportingPreferences.getInstance().getProperty("superoupe.rainureDepassement",
					0d);
			if (usin.getUsin() instanceof Rainure) {
				// In line mode, the narrower side collapses to its centre line. For example,
				// thickness 8 and length 300 gives x+4 and thickness 0.
				if (rainureLine) {
					if (ep < longeur) {
						x += ep / 2;
						ep = 0;
					} else {
						y += longeur / 2;
						longeur = 0;
					}
				}
				// The groove is extended at both ends along its longer axis. For example, a length
				// of 300 with an overrun of 5 gives y-5 and length 310. When thickness equals
				// length, the x axis is extended. Non-Rainure cuboids keep their raw size.
				if (ep < longeur) {
					y = y - rainureDepassement;
					longeur += rainureDepassement * 2;

				} else {
					x = x - rainureDepassement;
					ep += rainureDepassement * 2;
				}
			}

			((OperationRainure) o).setEpaisseur(ep);
			((OperationRainure) o).setLongeur(longeur);
			((OperationRainure) o).setProfondeur(usin.getDepth());
			((OperationRainure) o).setXpos(x);
			((OperationRainure) o).setYpos(y);
		}

		return o;
	}

	/**
	 * Holes map straight across as diameter, position and depth. The l and h parameters are not
	 * read.
	 */
	public static OperationTree transformUsinageToOperationTree(Cercle2D usin, double l, double h) {

		OperationTree o = new OperationTrou(usin.getDiameter(), usin.getxPos(), usin.getyPos());
		((OperationTrou) o).setDepth(usin.getDepth());

		return o;
	}
}
