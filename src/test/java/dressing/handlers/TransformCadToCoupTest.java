/*
 * Checks how TransformCadToCoup turns a kitchen and its machinings into the cutting-list tree,
 * read back through Jackson as JSON so values compare as text. The first test drops two cabinets
 * into a new project and reads the articles, pieces and operations. The second calls the operation
 * and edge-banding conversions directly on hand-built cuboids and pieces, changing two reporting
 * settings only inside a try whose finally restores them.
 */
package dressing.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dressing.ProgramHarness;
import dressing.cam.model.Cuboid;
import dressing.cam.model.PlanUsinage;
import dressing.cam.model.Rainure;
import dressing.cam.model.Usinage;
import dressing.config.ReportingPreferences;
import dressing.model.Cavity;
import dressing.model.Chant;
import dressing.model.Kitchen;
import dressing.model.ModelProvider;
import dressing.model.Piece2D;
import dressing.model.ProjectManager;
import dressing.model.Space3DFree;
import dressing.ui.parts.GdxPart;
import melrorio.object3d.KitchenElement;
import modeljtree.PieceTree;

class TransformCadToCoupTest {
	/**
	 * Turns result trees into JsonNode, so fields are read by their serialized names.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	@Test
	void theCuttingListHoldsOneNumberedArticlePerCabinetWithItsMachining() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("Debit Cuisine");
		Kitchen kitchen = ProjectManager.getManager().getCurrentKitchen();
		// An empty kitchen yields no articles.
		assertEquals(0, ProgramHarness.gl(() -> TransformCadToCoup.transformcuisineToModelTree(kitchen)).getV_art().size());
		GdxPart.showRoom();
		ProgramHarness.swt(() -> {
			// Each name picks a design from ModelProvider. The design is wrapped in a Space3DFree
			// for this kitchen and dropped on the SWT thread.
			for (String name : new String[] { "base 600", "wall 600" })
				GdxPart.drop(new KitchenElement(new Space3DFree(ModelProvider.getMechanicDesignByName(name), kitchen)));
			return null;
		});
		JsonNode articles = ProgramHarness.<JsonNode>gl(() -> JSON.valueToTree(TransformCadToCoup.transformcuisineToModelTree(kitchen)))
				.get("v_art");
		// For each article, text gives its designation, which starts with the article's number,
		// then the size of its v_piece array. Both cabinets hold six pieces and are numbered 1 and
		// 2 in drop order.
		assertEquals("1 base 600_600 6 2 wall 600_600 6", text(articles.get(0), "DES_ART", "v_piece") + " "
				+ text(articles.get(1), "DES_ART", "v_piece"));
		// The first and the sixth piece of the first article.
		JsonNode side = articles.get(0).get("v_piece").get(0), door = articles.get(0).get("v_piece").get(5);
		// As in the fixChant checks below, -2 marks a side with no edging, here the left of a
		// piece edged 1 mm on the right.
		assertEquals("1 b.6_60_C.g Mélaminé Blanc 18 541.0 720.0 Mélaminé Blanc 18 1.0 -2",
				text(side, "name", "materiauname", "largeur", "hauteur", "chaunt_droit", "id_chaunt_gauche"));
		// With no field names given, the whole operations list is flattened: a groove followed by
		// a corner operation.
		assertEquals("OperationRainure 5.0 720.0 8.0 10.0 0.0 OperationCoin 2 49.0 100.0", text(side.get("operationslist")));
		assertEquals("1 b.6_60_P 598.0 618.0", text(door, "name", "largeur", "hauteur"));
		// The two 35 mm hinge holes sit 99 and 519 along the piece.
		assertEquals("OperationTrou 35.0 21.5 99.0 12.0 OperationTrou 35.0 21.5 519.0 12.0", text(door.get("operationslist")));
	}

	@Test
	void cavitiesAtACornerAreCornersAndGroovesFollowTheLineAndOverrunSettings() throws Exception {
		// Positions that put a 50 by 100 cuboid against each corner of the 500 by 300 face: 450 =
		// 500 - 50 and 200 = 300 - 100. They come out as corners numbered 1 to 4 in this order.
		int[][] corners = { { 0, 0 }, { 450, 0 }, { 450, 200 }, { 0, 200 } };
		for (int i = 0; i < 4; i++)
			assertEquals("OperationCoin " + (i + 1) + " 50.0 100.0", op(new Cavity(), corners[i][0], corners[i][1], 50, 100));
		// A cavity away from the edges, at 200, 100, is turned into a groove with its own size and
		// position.
		assertEquals("OperationRainure 50.0 100.0 8.0 200.0 100.0", op(new Cavity(), 200, 100, 50, 100));
		assertEquals("OperationRainure 5.0 300.0 8.0 0.0 0.0", op(new Rainure(), 0, 0, 5, 300));
		// The settings are reached through the private properties field and cloned, so that
		// finally can put them back for later tests.
		Field field = ReportingPreferences.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(ReportingPreferences.getInstance());
		Properties saved = (Properties) settings.clone();
		try {
			// An overrun of 2 stretches a groove by 2 at both ends along its length: 300 becomes
			// 304 starting at -2, or 500 becomes 504 across.
			settings.setProperty("superoupe.rainureDepassement", "2");
			assertEquals("OperationRainure 5.0 304.0 8.0 10.0 -2.0", op(new Rainure(), 10, 0, 5, 300));
			assertEquals("OperationRainure 504.0 5.0 8.0 -2.0 10.0", op(new Rainure(), 0, 10, 500, 5));
			// With line view on, the groove's width drops to 0 and its cross position moves to its
			// middle: 10 + 5 / 2 = 12.5.
			settings.setProperty("superoupe.VueRainureLine", "true");
			assertEquals("OperationRainure 0.0 304.0 8.0 12.5 -2.0", op(new Rainure(), 10, 0, 5, 300));
			assertEquals("OperationRainure 504.0 0.0 8.0 -2.0 12.5", op(new Rainure(), 0, 10, 500, 5));
		} finally {
			settings.clear();
			settings.putAll(saved);
		}

		Piece2D door = new Piece2D();
		door.setLongeurext(600);
		door.setHauteurext(700);
		door.setProfondeurext(18);
		// The door is edged 1 mm on the left and 2 mm on the top, with nothing on the other two
		// sides.
		door.setChant(PlanUsinage.LEFT, new Chant("ABS", 1));
		door.setChant(PlanUsinage.TOP, new Chant("ABS", 2));
		String[] sides = { "chaunt_gauche", "chaunt_droit", "chaunt_haut", "chaunt_bas", "id_chaunt_gauche", "id_chaunt_droit",
				"id_chaunt_haut", "id_chaunt_bas" };
		PieceTree tree = new PieceTree();
		// fixChant returns edge thicknesses per side in micrometres: 2 mm on top gives 2000.
		assertEquals(2000, TransformCadToCoup.fixChant(door, tree, false).get(PlanUsinage.TOP).intValue(), "in µm");
		// Fields are read in the order left, right, top, bottom, first the edging and then the
		// ids. An edged side has id 0, a bare one -2.
		assertEquals("ABS 1.0 null ABS 2.0 null 0 -2 0 -2", text(JSON.valueToTree(tree), sides));
		tree = new PieceTree();
		// Turned, the left edging moves to the top and the top edging to the right.
		TransformCadToCoup.fixChant(door, tree, true);
		assertEquals("null ABS 2.0 ABS 1.0 null -2 0 0 -2", text(JSON.valueToTree(tree), sides), "turned a quarter");
	}

	// the operation for a cuboid on a 500 x 300 face, as its JSON values
	private static String op(Usinage kind, double x, double y, double l, double h) {
		// The cuboid is 8 deep, placed on a 500 by 300 face.
		return text(JSON.valueToTree(TransformCadToCoup.transformUsinageToOperationTree(new Cuboid(x, y, l, h, 8, kind), 500, 300)));
	}

	// the values of the given fields (all, nested ones too, when none; an array field gives its size), space-separated
	private static String text(JsonNode node, String... fields) {
		StringJoiner text = new StringJoiner(" ");
		// With no field names, every element is listed in order, and nested objects and arrays are
		// flattened by recursion.
		if (fields.length == 0)
			node.elements().forEachRemaining(v -> text.add(v.isContainerNode() ? text(v) : v.asText()));
		for (String field : fields)
			text.add(node.get(field).isArray() ? "" + node.get(field).size() : node.get(field).asText());
		return text.toString();
	}
}
