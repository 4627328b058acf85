package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/** An input tool that draws its gizmo after the scene. */
public interface DrawableInputProcessor extends InputProcessor {

	void draw(ModelBatch batch);

	/** 2D overlay on the UI batch: the tools draw their gizmo in 3D only, so by default there is none. */
	default void draw(Batch batch) {
	}
}
