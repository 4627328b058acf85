/*
 * Sends a GENERATE_QUOTS event with one box and a camera to the quotation manager singleton and
 * checks the dimension lines it produces. A second event with no sources follows on the same
 * manager before the test returns.
 */
package melrorio.quotation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import dressing.ProgramHarness;
import dressing.events.Event;
import melrorio.object3d.Object3D;
import melrorio.scenes.SceneEvent;

class Object3DQuotationManagerTest {

	@Test
	void aBoxSeenFromTheFrontGetsOneLinePerVisibleDimension() throws Exception {
		ProgramHarness.start();
		List<Object3DQuotation> quotations = ProgramHarness.gl(() -> {
			// A box of 0.6 by 0.72 by 0.56 centred on the origin, so its front face lies at z
			// 0.28.
			Object3D box = new Object3D(new ModelBuilder().createBox(0.6f, 0.72f, 0.56f, GL20.GL_TRIANGLES, new Material(),
					Usage.Position | Usage.Normal));
			PerspectiveCamera camera = new PerspectiveCamera(67, 1000, 800);
			// The camera looks from slightly right and above the front.
			camera.position.set(0.1f, 0.2f, 1.2f);
			camera.lookAt(0, 0, 0);
			camera.update();
			HashMap<String, Object> args = new HashMap<>();
			args.put("sources", List.of(box));
			args.put("camera", camera);
			Object3DQuotationManager manager = Object3DQuotationManager.getManager();
			manager.handle(new Event(SceneEvent.GENERATE_QUOTS.name(), args));
			// Copied first, so the asserts read the lines of this event and not the manager's list
			// after the second event.
			List<Object3DQuotation> result = List.copyOf(manager.getQuotations());
			args.put("sources", List.of());
			manager.handle(new Event(SceneEvent.GENERATE_QUOTS.name(), args));
			return result;
		});
		// the back corners are hidden behind the front: no depth line; the front's 4 edges give one line each way
		assertEquals(List.of(600L, 720L), quotations.stream().map(q -> (long) Math.round(q.getValue() * 1000)).sorted()
				.collect(Collectors.toList()), quotations.toString());
		for (Object3DQuotation quotation : quotations)
			assertEquals(0.56f, quotation.getO0().z + quotation.getO1().z, 1e-4f, "on the front: " + quotation);
	}
}
