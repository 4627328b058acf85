package melrorio.scenes;

import java.util.ArrayList;
import java.util.List;

// registry of the scenes created (one per kitchen)
public class SceneManager {
	public static final SceneManager instance = new SceneManager();
	private final List<Scene> scenes = new ArrayList<>();

	public synchronized void addSceneInstance(Scene scene) {
		if (!scenes.contains(scene))
			scenes.add(scene);
	}
}
