/*
 * Checks the 2D wall view. The first test builds a closed 3 m x 4 m right triangle in plan units,
 * makes it the perimeter of a Wall and reads each dimension line's private text field through
 * reflection. It expects one label per side in millimetres, including the closing side. The second
 * test builds a Wall2D from a square and a 20 px thickness and probes hit() just outside the
 * square's bottom side.
 */
package melrorio.screens.wall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;

import dressing.ProgramHarness;
import geometry.CompoundShape;
import geometry.Polygon;
import melrorio.object3d.Wall;
import melrorio.quotation.Quotation;
import melrorio.screens.room.RoomController;

class Wall2DTest {

	@Test
	void theDimensionLinesGiveEachSideInMillimetresTheClosingOneToo() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("Mur Cote");
		List<String> texts = ProgramHarness.gl(() -> {
			// The plan scale is used as plan units per metre, so 3 * scale spans 3 m.
			float scale = RoomController.getInstance().getScaleX();
			// a closed 3 m x 4 m right triangle in plan units
			Polygon outline = new Polygon();
			outline.setVertices(new ArrayList<>(Arrays.asList(new Vector2(100, 100), new Vector2(100 + 3 * scale, 100),
					new Vector2(100 + 3 * scale, 100 + 4 * scale))));
			outline.setClosed(true);
			CompoundShape perimeter = new CompoundShape(outline);
			// With the scene-to-world transform, the perimeter's plan units convert to metres for
			// the labels.
			perimeter.setWorldTransform(RoomController.getInstance().getSceneToWorldTransform());
			Wall wall = new Wall(2.5f, 0.2f);
			wall.setPerimeter(perimeter);
			// Quotation keeps its label in a private field named text, which is made readable by
			// reflection.
			Field text = Quotation.class.getDeclaredField("text");
			text.setAccessible(true);
			List<String> values = new ArrayList<>();
			for (Quotation quotation : new Wall2D(wall).getQuotations())
				values.add((String) text.get(quotation));
			return values;
		});
		// A 3-4-5 right triangle has a 5 m closing side, so the labels read 3000, 4000 and 5000
		// mm.
		assertEquals(List.of("3000", "4000", "5000"), texts);
	}

	@Test
	void aWallViewMadeFromAShapeAndAThicknessIsFilledThatThickOutsideTheShape() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("Mur Forme");
		ProgramHarness.gl(() -> {
			Polygon outline = new Polygon();
			outline.setVertices(new ArrayList<>(Arrays.asList(new Vector2(100, 100), new Vector2(300, 100),
					new Vector2(300, 300), new Vector2(100, 300))));
			outline.setClosed(true);
			CompoundShape perimeter = new CompoundShape(outline);
			perimeter.setWorldTransform(RoomController.getInstance().getSceneToWorldTransform());
			// The band is filled 20 px outside the shape, so below the bottom side at y 100 it
			// covers y 80 to 100.
			Wall2D view = new Wall2D(perimeter, 20);
			// 10 px, then 30 px below the bottom side, in the view's own coordinates
			assertSame(view, view.hit(200 - view.getX(), 90 - view.getY(), false));
			assertNull(view.hit(200 - view.getX(), 70 - view.getY(), false));
			return null;
		});
	}
}
