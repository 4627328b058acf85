/*
 * Extrudes an L-shaped outline through a centimetre-to-metre world transform and checks that the
 * model keeps the border's material and spans the outline between the two given heights.
 */
package melrorio.object3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import dressing.ProgramHarness;
import geometry.CompoundObject;
import geometry.CompoundShape;
import geometry.Polygon;
import melrorio.shaders.PbrMaterial;

class PolygonBuilderTest {

	@Test
	void createModelExtrudesTheWorldOutlineBetweenTheHeights() throws Exception {
		ProgramHarness.start();
		// an L outline in scene units (cm): scene (x, y) is world (x / 100, 0, y / 100)
		Polygon polygon = new Polygon();
		polygon.setVertices(new ArrayList<>(List.of(new Vector2(0, 0), new Vector2(300, 0), new Vector2(300, 60),
				new Vector2(60, 60), new Vector2(60, 200), new Vector2(0, 200))));
		CompoundObject geometry = new CompoundObject(new CompoundShape(polygon), null);
		// The 90 degree turn about X sends scene y to world z, and the 0.01 scale turns 300 and
		// 200 cm into 3 and 2 m.
		geometry.setWorldTransform(new Matrix4().rotate(Vector3.X, 90).scale(0.01f, 0.01f, 0.01f));
		PbrMaterial granite = new PbrMaterial("granite");
		geometry.getBorder().setMaterial(granite);
		BoundingBox box = ProgramHarness.gl(() -> {
			// 0.87 and 0.9 are the heights of the bottom and top faces.
			Model model = PolygonBuilder.createModel(geometry, 0.87f, 0.9f);
			// The model uses the border's material object itself.
			assertSame(granite, model.materials.first());
			BoundingBox bounds = model.calculateBoundingBox(new BoundingBox());
			// Disposed once the bounds are read, since the model holds GL resources.
			model.dispose();
			return bounds;
		});
		// The L's extent: from (0, 0.87, 0) to (3, 0.9, 2).
		assertEquals(0, box.min.dst(0, 0.87f, 0), 1e-5);
		assertEquals(0, box.max.dst(3, 0.9f, 2), 1e-5);
	}
}
