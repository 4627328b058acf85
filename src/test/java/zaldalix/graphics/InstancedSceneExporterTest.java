/*
 * Checks that a 3D export writes each model once and places every copy with its own matrix. Two
 * clones of one modeled fridge are dropped on the plan, the second is moved 1 m along -x and the
 * 3D view is shown. The positions of the actors that use the fridge's model are collected, then
 * the scene is exported. The JSON must list exactly as many entries as there are .obj files, with
 * just one entry that has two instances. For that entry, each instance matrix must carry the OBJ's
 * bounding-box centre onto the matching fridge's position.
 */
package zaldalix.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dressing.ProgramHarness;
import dressing.model.ModelProvider;
import dressing.ui.parts.GdxPart;
import melrorio.object3d.ModeledObject;
import melrorio.object3d.Object3D;
import melrorio.screens.room3d.Room3DController;

class InstancedSceneExporterTest {

	@Test
	void twoFridgesOfOneModelGiveOneObjAndTwoTransformsThatPlaceIt() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("exportscene");
		ModeledObject fridge = ModelProvider.getModeledObjectById(UUID.fromString("7b0f2a4e-1c1d-4d6e-9a51-3f0c2d7a9b01"));
		GdxPart.showRoom();
		GdxPart.drop(fridge.clone()); // Insertion > Electroménager > Réfrigérateur, twice
		// A reference to the second clone is kept so its position can be changed after the drop.
		ModeledObject second = fridge.clone();
		GdxPart.drop(second);
		ProgramHarness.gl(() -> {
			second.setRealWorldPosition(second.getRealWorldPosition().cpy().add(-1, 0, 0)); // moved 1 m aside
			return null;
		});
		GdxPart.show3D();
		List<Vector3> centres = new ArrayList<>();
		String path = ProgramHarness.gl(() -> {
			for (Object3D actor : Room3DController.getInstance().getActors())
				if (actor.model == fridge.getModel().getModel())
					centres.add(actor.getPosition().cpy());
			// The export returns the path of the JSON scene file, and the OBJ files are written
			// beside it.
			return Room3DController.getInstance().export3DElements(false);
		});
		JsonNode scene = new ObjectMapper().readTree(new File(path));
		File[] objs = new File(path).getParentFile().listFiles((dir, name) -> name.endsWith(".obj"));
		// One OBJ per JSON entry means no model was written twice.
		assertEquals(scene.size(), objs.length); // each model written once: the walls' and the fridge's
		List<JsonNode> twice = new ArrayList<>();
		scene.forEach(model -> {
			if (model.get("instances").size() == 2)
				twice.add(model);
		});
		assertEquals(1, twice.size());
		assertEquals(2, centres.size());
		List<String> obj = Files.readAllLines(new File(twice.get(0).get("model").asText()).toPath());
		// The OBJ must hold exactly 12 face lines.
		assertEquals(12, obj.stream().filter(line -> line.startsWith("f ")).count());
		// the OBJ's centre moved by each transform is that fridge's centre in the scene
		BoundingBox box = new BoundingBox();
		// A vertex line reads "v x y z", so parts 1 to 3 of the split are the coordinates that
		// grow the box.
		obj.stream().filter(line -> line.startsWith("v ")).forEach(line -> {
			String[] v = line.split(" ");
			box.ext(Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3]));
		});
		Vector3 centre = box.getCenter(new Vector3());
		for (int i = 0; i < 2; i++) {
			// Each instance is 16 comma-separated floats. libGDX's Matrix4(float[]) reads them in
			// column-major order.
			String[] values = twice.get(0).get("instances").get(i).asText().split(", ");
			float[] m = new float[16];
			for (int k = 0; k < 16; k++)
				m[k] = Float.parseFloat(values[k]);
			Vector3 placed = centre.cpy().mul(new Matrix4(m));
			// The check pairs the instances with the collected centres by order, so the export
			// must list them in the same order as the actors.
			assertTrue(placed.epsilonEquals(centres.get(i), 0.001f), placed + " " + centres);
		}
	}
}
