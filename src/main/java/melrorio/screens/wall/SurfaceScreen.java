/*
 * Shows the elevation of one wall side, with one screen per Surface kept in the scene's list by
 * of(), so a repeated request reuses the screen and its SurfaceController. show() routes input to
 * the controller, reloads its actors and re-attaches the positioner shared by all surface screens.
 * hide() stops the controller from handling events. draw() acts and draws the wall stage, then the
 * UI stage, so the UI appears on top.
 */
package melrorio.screens.wall;

import com.badlogic.gdx.Gdx;

import dressing.mathutils.Surface;

import melrorio.Commun.AbstractScreen;

/** The elevation of one wall side, drawn by its SurfaceController. */
public class SurfaceScreen extends AbstractScreen {

	public SurfaceScreen(Surface surface) {
		super(new SurfaceController(surface));
	}

	/** The scene's screen for this wall side, created on first use. */
	public static SurfaceScreen of(Surface surface) {
		// Surfaces are compared with equals, so asking twice for the same side gives back the same
		// screen.
		for (SurfaceScreen screen : scene().getSurfaceScreens())
			if (screen.getController().getSurface().equals(surface))
				return screen;
		SurfaceScreen screen = new SurfaceScreen(surface);
		scene().getSurfaceScreens().add(screen);
		return screen;
	}

	@Override
	public SurfaceController getController() {
		return (SurfaceController) super.getController();
	}

	@Override
	public void show() {
		SurfaceController controller = getController();
		controller.setHandleEvent(true);
		// Replaces whatever processor the previous screen had set, so input reaches this
		// controller only while the screen is shown.
		Gdx.input.setInputProcessor(controller.getInputMultiplexer());
		controller.reloadActors();
		// the positioner is shared by the surface screens: it follows the shown one
		controller.getUIStage().addActor(OnSurfacePositioner.getPositioner());
		OnSurfacePositioner.getPositioner().setSize(controller.getStage().getWidth(), controller.getStage().getHeight());
	}

	@Override
	public void hide() {
		getController().setHandleEvent(false);
	}

	@Override
	public void resize(int width, int height) {
		getController().getStage().getViewport().update(width, height, true);
		getController().getUIStage().getViewport().update(width, height, true);
	}

	@Override
	protected void draw(float delta) {
		SurfaceController controller = getController();
		// Stage.draw does not apply its viewport itself, so the wall stage's viewport is set as
		// the GL viewport before drawing.
		controller.getStage().getViewport().apply();
		controller.getStage().act(delta);
		controller.getStage().draw();
		controller.getUIStage().act(delta);
		controller.getUIStage().draw();
	}
}
