package melrorio.Commun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;

import dressing.model.ProjectManager;

import melrorio.scenes.Scene;

/** A view shown by Scene.game: it draws the stages of its controller and opens the controller's event gate while shown. */
public abstract class AbstractScreen extends ScreenAdapter {

	@SuppressWarnings("rawtypes")
	private final ScreenController controller;
	private String lastError;

	@SuppressWarnings("rawtypes")
	protected AbstractScreen(ScreenController controller) {
		this.controller = controller;
	}

	@SuppressWarnings("rawtypes")
	public ScreenController getController() {
		return controller;
	}

	@Override
	public void render(float delta) {
		// the whole canvas: a previous screen may have letterboxed the GL viewport
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClearColor(0.85f, 0.85f, 0.85f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		try {
			draw(delta);
		} catch (RuntimeException e) {
			// an exception leaving render() stops the canvas for good: report it once and keep drawing
			if (!e.toString().equals(lastError))
				e.printStackTrace();
			lastError = e.toString();
		}
	}

	protected abstract void draw(float delta);

	/** The scene of the current kitchen, null while no project is open. */
	protected static Scene scene() {
		return ProjectManager.getManager().getCurrentScene();
	}
}
