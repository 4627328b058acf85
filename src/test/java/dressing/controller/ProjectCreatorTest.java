/*
 * Tests ProjectCreator inside the running program. One test creates a project through
 * ProgramHarness and checks the registered project, the kitchen's scene, the stored client number
 * and the room outline. The other feeds it bad names, phone numbers and materials and reads each
 * DesignException message. Both tests share the harness's single program, so projects made here
 * stay in ProjectManager. Each test therefore uses its own project name.
 */
package dressing.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector3;

import dressing.ProgramHarness;
import dressing.config.UserPreference;
import dressing.mathutils.Edge;
import dressing.model.DesignException;
import dressing.model.ProjectManager;
import geometry.CompoundShape;
import melrorio.object3d.Wall;
import melrorio.scenes.Scene;
import param.impl.MaterialImpl;

class ProjectCreatorTest {

	@Test
	void aNewProjectHoldsTheFourByThreeMetreRoomAsOneWall() throws Exception {
		ProgramHarness.start();
		ProgramHarness.newProject("Piece Neuve");
		// The scene and creator state built by newProject are read on the libGDX thread.
		ProgramHarness.gl(() -> {
			ProjectCreator creator = ProjectCreator.getInstance();
			Scene scene = ProjectManager.getManager().getCurrentScene();
			assertTrue(ProjectManager.getManager().getProjects().contains(creator.getProject()));
			assertSame(creator.getCuisine().getScene(), scene);
			assertEquals("0600000000", UserPreference.getPreference().getProperties().get("clientNumber"));
			// A new room is a single scene object, a Wall whose perimeter carries the room's
			// sides.
			assertEquals(1, scene.getSceneObjects().size());
			CompoundShape perimeter = ((Wall) scene.getSceneObjects().get(0)).getPerimeter();
			List<Edge> sides = perimeter.getEdges();
			float[] lengths = new float[sides.size()];
			// Each side length is the distance between its two end points after lifting them to z
			// = 0 and applying the perimeter's world transform, so lengths come out in world
			// units. A 4 by 3 m room gives 4, 3, 4, 3 in edge order.
			for (int i = 0; i < lengths.length; i++)
				lengths[i] = new Vector3(sides.get(i).getV0(), 0).mul(perimeter.getWorldTransform())
						.dst(new Vector3(sides.get(i).getV1(), 0).mul(perimeter.getWorldTransform()));
			assertArrayEquals(new float[] { 4, 3, 4, 3 }, lengths, 1e-4f);
			return null;
		});
	}

	@Test
	void theChecksRefuseAWrongProjectOrKitchenAndCreateNothing() throws Exception {
		ProgramHarness.start();
		// "Piece Prise" is created first so the last row below meets the duplicate-name check.
		ProgramHarness.newProject("Piece Prise");
		// A separate creator, not the shared instance, so the refused inputs leave the singleton
		// alone.
		ProjectCreator creator = new ProjectCreator();
		int projects = ProjectManager.getManager().getProjects().size();
		// Each row holds a project name, a client number and the expected message. The last row
		// pairs the taken name with a number holding a plus sign, spaces and a dash, and still
		// expects only the duplicate-name message.
		String[][] cases = { { "", "06", "Le nom de projet est obligatoire" },
				{ "Piece ", "06", "Les caractères spéciaux et les espaces en fin de ligne sont interdits." },
				{ "Piece Libre", "", "Le numéro de téléphone du client est obligatoire" },
				{ "Piece Libre", "abc", "Numéro de téléphone invalide!" },
				{ "Piece Prise", "+33 6 00-00", "Ce nom de projet est déjà utilisé." } };
		for (String[] c : cases) {
			creator.setProjectName(c[0]);
			creator.setClientNumber(c[1]);
			assertEquals(c[2], assertThrows(DesignException.class, creator::create).getMessage());
		}
		// None of the refused create calls added a project.
		assertEquals(projects, ProjectManager.getManager().getProjects().size());
		creator.setProjectName("Piece Libre");
		// base keeps the creator's own default base material. thin is a fresh MaterialImpl with
		// its default thickness, which check refuses as not above 1 mm.
		MaterialImpl base = creator.getBasematerial(), thin = new MaterialImpl();
		creator.setKitchenname("");
		// check covers the kitchen name and the materials. Each step repairs the previous fault so
		// that the next rule is reached.
		assertEquals("Le nom de cuisine est obligatoire", assertThrows(DesignException.class, creator::check).getMessage());
		creator.setKitchenname("Cuisine");
		creator.setBasematerial(null);
		assertEquals("Le matériau de base doit être renseigné", assertThrows(DesignException.class, creator::check).getMessage());
		creator.setBasematerial(thin);
		assertEquals("L'épaisseur de matériaux de base doit être superieur à 1 mm",
				assertThrows(DesignException.class, creator::check).getMessage());
		creator.setBasematerial(base);
		// With the base material restored, only the back material is at fault.
		creator.setBackmaterial(thin);
		assertEquals("L'épaisseur de matériaux de dos doit être superieur à 1 mm",
				assertThrows(DesignException.class, creator::check).getMessage());
	}
}
