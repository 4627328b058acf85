/*
 * Checks how orthogonal dimension lines are made and laid out. The first test frames a 600 x 720 x
 * 560 mm cabinet with a 2 x 1 m orthographic camera at 200 px a metre. It generates the quotations
 * and checks the exported SVG: the image size, the four edge lines, the labels, the rotated side
 * labels, the numbered circle and the image link. The other tests call overlapOnScreen and
 * rearrange directly on small hand-made quotations.
 */
package zaldalix.graphics.quotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.frs.svg.Line;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

import dressing.ProgramHarness;
import dressing.model.ModelProvider;
import dressing.model.ProjectManager;
import dressing.model.Space3DFree;
import melrorio.ModelViewer;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object3DFactory;
import melrorio.quotation.Object3DQuotation;
import param.MechanicDesign;

class OrthogonalQuotationManagerTest {

	@Test
	void aCabinetSeenFromTheFrontGetsItsWidthAndHeightLinesAndItsNumber() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("quotations");
		MechanicDesign base = ModelProvider.getMechanicDesigns().stream().filter(d -> d.getName().equals("base 600"))
				.findFirst().get();
		String svg = ProgramHarness.gl(() -> {
			// 600 x 720 x 560 mm
			KitchenElement cabinet = new KitchenElement(new Space3DFree(base, ProjectManager.getManager().getCurrentKitchen()));
			cabinet.setRealWorldPosition(new Vector3(0, 0.36f, 0));
			// as takeWallViews: an orthographic camera against it, 200 px a metre in the viewer's frame
			OrthographicCamera camera = new OrthographicCamera(2, 1);
			camera.near = 0;
			camera.far = 10;
			// The camera sits 2 m in front of the cabinet at its centre height, so that centre
			// projects to the image centre (200, 100).
			camera.position.set(0, 0.36f, 2);
			camera.lookAt(0, 0.36f, 0);
			camera.update();
			ModelViewer viewer = new ModelViewer(200, 2);
			OrthogonalQuotationManager manager = new OrthogonalQuotationManager();
			manager.setSources(List.of(Object3DFactory.create3DObject(cabinet)));
			manager.setCamera(camera);
			manager.setBuffer(viewer.getFrameBuffer());
			manager.setImageURL("http://localhost:8080/vue0.png");
			// generateQuotations uses the sources, camera and buffer set above, so those setters
			// come first.
			manager.generateQuotations();
			viewer.dispose();
			return manager.exportSVG();
		});
		// box from x 140 to 260 px, y 28 to 172 px; its depth edges run along the view: no line
		assertTrue(svg.startsWith("<svg width=\"400\" height=\"200\""), svg);
		// The 0.6 m width gives 120 px around x 200, so 140 to 260. The 0.72 m height gives 144 px
		// around y 100, so 28 to 172.
		assertTrue(svg.contains("<line x1=\"140.0\" y1=\"172.0\" x2=\"260.0\" y2=\"172.0\""), svg);
		assertTrue(svg.contains("<line x1=\"140.0\" y1=\"28.0\" x2=\"260.0\" y2=\"28.0\""), svg);
		assertTrue(svg.contains("<line x1=\"140.0\" y1=\"172.0\" x2=\"140.0\" y2=\"28.0\""), svg);
		assertTrue(svg.contains("<line x1=\"260.0\" y1=\"172.0\" x2=\"260.0\" y2=\"28.0\""), svg);
		assertEquals(List.of("600", "600", "720", "720"),
				Pattern.compile("font-size=\"12\">(\\d+)<").matcher(svg).results().map(m -> m.group(1)).toList());
		// The side labels turn to run along the height and sit 5 px outside the box's left and
		// right edges, at 135 and 265.
		assertTrue(svg.contains("rotate(-90.0 135.0 100.0)") && svg.contains("rotate(90.0 265.0 100.0)"), svg);
		assertTrue(svg.contains("<circle cx=\"200\" cy=\"100\" r=\"18\" fill=\"gray\""), svg); // its number
		assertTrue(svg.contains("href=\"http://localhost:8080/vue0.png\""), svg);
	}

	@Test
	void quotationsOverlapWhenTheirExtentsAlongTheFirstShareMoreThanFivePixels() {
		OrthogonalQuotationManager manager = new OrthogonalQuotationManager();
		Object3DQuotation q = quotation(0, 0, 100, 0);
		// Only the extents along the first quotation's direction count. 0..100 and 50..150 share
		// 50 px even though they lie on different rows.
		assertTrue(manager.overlapOnScreen(q, quotation(50, 20, 150, 20))); // shares 50 px, on another row
		// 94..100 shares 6 px, which is more than 5, so they overlap; 95..100 below shares exactly
		// 5 px, which is not enough.
		assertTrue(manager.overlapOnScreen(q, quotation(94, 0, 200, 0))); // shares 6 px
		assertFalse(manager.overlapOnScreen(q, quotation(95, 0, 200, 0))); // shares 5 px
		assertFalse(manager.overlapOnScreen(q, quotation(120, 0, 200, 0))); // apart
		// The list form is true when any member overlaps; here 60..80 lies inside 0..100.
		assertTrue(manager.overlapOnScreen(q, List.of(quotation(120, 0, 200, 0), quotation(60, 0, 80, 0))));
		assertFalse(manager.overlapOnScreen(q, List.of(quotation(120, 0, 200, 0))));
	}

	@Test
	void aQuotationAloneInItsRegionIsMovedOntoTheRegionsLineLikeSeveral() {
		OrthogonalQuotationManager manager = new OrthogonalQuotationManager();
		// This is the horizontal line y = 80, which the quotations are moved onto.
		Line top = new Line(new Vector3(0, 80, 0), Vector3.X);
		ArrayList<Object3DQuotation> alone = new ArrayList<>(List.of(quotation(0, 50, 100, 50)));
		ArrayList<Object3DQuotation> two = new ArrayList<>(List.of(quotation(0, 50, 100, 50), quotation(200, 60, 300, 60)));
		manager.rearrange(alone, top, new Vector3(0, 1, 0));
		manager.rearrange(two, top, new Vector3(0, 1, 0));
		// Both the group and the lone quotation end with their centres on y = 80.
		assertEquals(80, two.get(0).getCenter().y, 1e-4);
		assertEquals(80, alone.get(0).getCenter().y, 1e-4);
	}

	private static Object3DQuotation quotation(float x0, float y0, float x1, float y1) {
		// Two plane points make the quotation; the third argument is passed as null.
		return new Object3DQuotation(new Vector3(x0, y0, 0), new Vector3(x1, y1, 0), null);
	}
}
