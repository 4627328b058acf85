/*
 * Produces a cabinet's HTML report through the program's event path and reads it back. The base
 * 600 design is turned into a kitchen element on the GL thread. Once the room plan is shown,
 * GENERATE_REPORT is delivered for it through the EventDriver. The file reporting/<design
 * name>.html in the project directory must hold the title, the outer size row, the design heading,
 * the Largeur parameter, a piece count of at least six and one row per piece.
 */
package reporting.htmlReporting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import dressing.ProgramHarness;
import dressing.events.EventDriver;
import dressing.model.ModelProvider;
import dressing.model.Piece2D;
import dressing.model.ProjectManager;
import dressing.model.Space3D;
import dressing.model.Space3DFree;
import dressing.ui.parts.GdxPart;
import melrorio.object3d.KitchenElement;
import melrorio.scenes.SceneEvent;
import param.MechanicDesign;

class ElementReportTest {

	@Test
	void theReportOfACabinetListsItsSizesParamsAndPieces() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("report");
		MechanicDesign base = ModelProvider.getMechanicDesigns().stream().filter(d -> d.getName().equals("base 600"))
				.findFirst().get();
		KitchenElement cabinet = ProgramHarness.gl(
				() -> new KitchenElement(new Space3DFree(base, ProjectManager.getManager().getCurrentKitchen())));
		GdxPart.showRoom(); // Projet > Rapport de l'élément…: the plan's controller writes it
		ProgramHarness.gl(() -> {
			// The event runs on the GL thread, like the rest of the scene work.
			EventDriver.getDriver().deliverEvent(SceneEvent.GENERATE_REPORT, cabinet);
			return null;
		});
		String html = Files.readString(new File(ProjectManager.getManager().getCurrentProjectDirectory(),
				"reporting/base 600.html").toPath());
		assertTrue(html.contains("<h1>base 600</h1>"), html);
		// The outer sizes appear in millimetres as width, height and depth.
		assertTrue(html.contains("<tr><td>600</td><td>720</td><td>560</td></tr>"), html);
		assertTrue(html.contains("<h2>Conception : base 600</h2>"), html);
		assertTrue(html.contains("<tr><td>Largeur</td><td>600</td></tr>"), html);
		List<Piece2D> pieces = ((Space3D) cabinet.getDesignObject()).getListPieces();
		assertTrue(html.contains("<h2>Pièces (" + pieces.size() + ")</h2>") && pieces.size() >= 6, html);
		// Each piece row shows the name, the three outer sizes rounded to whole millimetres and
		// the material name, in that order.
		for (Piece2D piece : pieces)
			assertTrue(html.contains("<td>" + piece.getName() + "</td><td>" + Math.round(piece.getLongeurext()) + "</td><td>"
					+ Math.round(piece.getHauteurext()) + "</td><td>" + Math.round(piece.getProfondeurext()) + "</td><td>"
					+ piece.getMaterialType().getMaterial().getName() + "</td>"), piece.getName());
	}
}
