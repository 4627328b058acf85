/*
 * Checks that a unit box's point containment, intersection, axis-aligned bounds and rotated
 * bounding box follow its translate and rotate calls.
 */
package melrorio.object3d;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;

import dressing.ProgramHarness;

class Object3DTest {

	@Test
	void containsIntersectsAndBoundsFollowTheTransform() throws Exception {
		ProgramHarness.start();
		ProgramHarness.gl(() -> {
			// createBox centres the box on the origin, so each box spans -0.5 to 0.5 on every
			// axis.
			Object3D a = box(), b = box();
			assertTrue(a.contains(new Vector3(0.49f, 0.3f, -0.49f)));
			assertFalse(a.contains(new Vector3(0.6f, 0, 0)));
			b.translate(new Vector3(1, 0, 0));
			// Moved by 1, b's face lies on a's face at x 0.5; another 0.01 separates them.
			assertTrue(a.intersects(b) && b.intersects(a), "touching faces intersect");
			b.translate(new Vector3(0.01f, 0, 0));
			assertFalse(a.intersects(b));

			a.rotate(Vector3.Y, 45);
			a.calculateProperties();
			// Turning 45 degrees about Y swings a corner at (0.5, 0.5) in x and z to x sqrt(0.5),
			// about 0.707, so the bounds reach (0.707, 0.5, 0.707).
			float half = (float) Math.sqrt(0.5);
			assertTrue(a.getBounds()[1].epsilonEquals(half, 0.5f, half, 1e-4f), a.getBounds()[1].toString());
			Object3D turned = box();
			turned.rotate(Vector3.Y, 45); // no calculateProperties(): rotate itself recomputes them
			assertTrue(turned.getBounds()[1].epsilonEquals(half, 0.5f, half, 1e-4f), turned.getBounds()[1].toString());
			// Corner 7 of the rotated box stays on the turned face, at (0.707, 0.5, 0).
			assertTrue(turned.getRotatedBoundingBox().getCorners().get(7).epsilonEquals(half, 0.5f, 0, 1e-4f));
			assertTrue(a.contains(new Vector3(0.6f, 0, 0)), "a corner now points along x");
			assertFalse(a.contains(new Vector3(0.49f, 0, 0.49f)));
			a.translate(new Vector3(1, 0, 0));
			// After the 45 degree turn the local x axis points to (0.707, 0, -0.707), so a move of
			// 1 lands there.
			assertTrue(a.getPosition().epsilonEquals(half, 0, -half, 1e-4f), "moved along its own axes: " + a.getPosition());
			assertTrue(a.getRotatedBoundingBox().getCorners().get(7).epsilonEquals(a.getPosition().add(half, 0.5f, 0), 1e-4f),
					"the rotated box turns with the object");
			return null;
		});
	}

	private static Object3D box() {
		return new Object3D(new ModelBuilder().createBox(1, 1, 1, GL20.GL_TRIANGLES, new Material(), Usage.Position));
	}
}
