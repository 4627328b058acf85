package melrorio.screens.wall;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
			float scale = RoomController.getInstance().getScaleX();
			// a closed 3 m x 4 m right triangle in plan units
			Polygon outline = new Polygon();
			outline.setVertices(new ArrayList<>(Arrays.asList(new Vector2(100, 100), new Vector2(100 + 3 * scale, 100),
					new Vector2(100 + 3 * scale, 100 + 4 * scale))));
			outline.setClosed(true);
			CompoundShape perimeter = new CompoundShape(outline);
			perimeter.setWorldTransform(RoomController.getInstance().getSceneToWorldTransform());
			Wall wall = new Wall(2.5f, 0.2f);
			wall.setPerimeter(perimeter);
			Field text = Quotation.class.getDeclaredField("text");
			text.setAccessible(true);
			List<String> values = new ArrayList<>();
			for (Quotation quotation : new Wall2D(wall).getQuotations())
				values.add((String) text.get(quotation));
			return values;
		});
		assertEquals(List.of("3000", "4000", "5000"), texts);
	}
}
