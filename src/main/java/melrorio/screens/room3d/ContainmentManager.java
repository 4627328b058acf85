package melrorio.screens.room3d;

import dressing.model.ProjectManager;

import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The objects the 3D view must contain besides the scene's list: doors and wall constraints that the scene
 * keeps in its openings maps only (e.g. read back with a project). They are rendered, not added to the scene.
 */
public class ContainmentManager {

	private static ContainmentManager manager;

	private final ArrayList<WorldObject> contained = new ArrayList<>();

	public static ContainmentManager getManager() {
		if (manager == null)
			manager = new ContainmentManager();
		return manager;
	}

	/** Collects the openings of the current scene; fails when no scene is open. */
	public void init() throws IOException {
		contained.clear();
		Scene scene = ProjectManager.getManager().getCurrentScene();
		if (scene == null)
			throw new IOException("no scene is open");
		contained.addAll(scene.getDoors().keySet());
		for (WorldObject constraint : scene.getConstraints().keySet())
			if (!contained.contains(constraint))
				contained.add(constraint);
		contained.removeAll(scene.getSceneObjects());
	}

	public ArrayList<WorldObject> execute() {
		return new ArrayList<>(contained);
	}
}
