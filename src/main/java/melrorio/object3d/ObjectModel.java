package melrorio.object3d;

import com.badlogic.gdx.graphics.g3d.Model;

/** A libGDX model with its catalogue info (null for generated models). */
public class ObjectModel {
	private final Model model;
	private final ModelInfo info;

	public ObjectModel(Model model, ModelInfo info) {
		this.model = model;
		this.info = info;
	}

	public ModelInfo getInfo() {
		return info;
	}

	public Model getModel() {
		return model;
	}
}
