/*
 * Shows Room3DController's view of the current scene; show and hide switch the controller's event
 * handling on and off. Each frame refreshes the controller if the scene asks for it, updates the
 * camera, and renders the actors and then the walls' 3D pieces in one batch. The selection box,
 * the UI and the controller's own drawing follow, in that order.
 */
package melrorio.screens.room3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;

import melrorio.Commun.AbstractScreen;
import melrorio.object3d.Object3D;
import melrorio.object3d.Wall;
import melrorio.scenes.Scene;

/** The 3D room: Room3DController's actors and wall pieces, the selection box, the UI stage and dimension lines. */
public class Room3DScreen extends AbstractScreen {

	private final ShapeRenderer outline = new ShapeRenderer();

	public Room3DScreen() {
		super(Room3DController.getInstance());
	}

	@Override
	public Room3DController getController() {
		return (Room3DController) super.getController();
	}

	@Override
	public void show() {
		Room3DController controller = getController();
		controller.setHandleEvent(true);
		// With a scene, refresh runs and this screen sets no input processor. Without one, input
		// goes to the UI stage first and then the camera controller.
		if (scene() != null)
			controller.refresh();
		else
			Gdx.input.setInputProcessor(new InputMultiplexer(controller.getUIStage(), controller.getCameraController()));
	}

	@Override
	public void hide() {
		getController().setHandleEvent(false);
	}

	@Override
	public void resize(int width, int height) {
		// Viewport sizes are in pixels; the UI stage's camera is re-centred on its new size.
		Camera camera = getController().getCameraController().getCamera();
		camera.viewportWidth = width;
		camera.viewportHeight = height;
		camera.update();
		getController().getUIStage().getViewport().update(width, height, true);
	}

	@Override
	protected void draw(float delta) {
		Room3DController controller = getController();
		Scene scene = scene();
		// Checked each frame, so a scene change shows on the next frame after the flag is set.
		if (scene != null && scene.requireRefresh)
			controller.refresh();
		// Updated before the batch begins, so the frame uses the current view.
		controller.getCameraController().update();
		Camera camera = controller.getCameraController().getCurrentCamera();
		controller.sceneBatch.begin(camera);
		for (Object3D actor : controller.getActors())
			controller.sceneBatch.render(actor);
		// Wall pieces are not among the actors and are rendered separately. A piece with no world
		// object is always drawn, and a piece whose world object is hidden is skipped.
		if (scene != null)
			for (Wall wall : scene.getWalls())
				if (wall.get3DObjects() != null)
					for (Object3D side : wall.get3DObjects())
						if (side.getWorldObject() == null || !side.getWorldObject().isHidden())
							controller.sceneBatch.render(side);
		controller.sceneBatch.end();
		// Runs after the 3D batch has ended, so the ShapeRenderer draws over the finished scene.
		drawSelection(controller, camera);
		controller.renderUI();
		controller.draw();
	}

	/** Box around the selected object in the colour of the controller's selection material. */
	private void drawSelection(Room3DController controller, Camera camera) {
		Object3D selection = controller.getSelection();
		// A selection that is not among the actors gets no box.
		if (selection == null || !controller.getActors().contains(selection))
			return;
		Vector3[] bounds = selection.getBounds();
		// Falls back to red when the material has no diffuse colour.
		ColorAttribute color = (ColorAttribute) controller.getSelectionMtl().get(ColorAttribute.Diffuse);
		outline.setProjectionMatrix(camera.combined);
		outline.begin(ShapeRenderer.ShapeType.Line);
		outline.setColor(color == null ? Color.RED : color.color);
		// ShapeRenderer.box takes its front corner at the highest z and extends depth toward -z.
		// For bounds (0,0,0) and (1,2,3), that is corner (0,0,3) with size 1, 2, 3, reaching z 0.
		outline.box(bounds[0].x, bounds[0].y, bounds[1].z, bounds[1].x - bounds[0].x, bounds[1].y - bounds[0].y, bounds[1].z - bounds[0].z);
		outline.end();
	}
}
