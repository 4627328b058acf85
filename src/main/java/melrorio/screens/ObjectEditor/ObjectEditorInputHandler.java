/*
 * Switches the editor's input mode by rebuilding one libGDX InputMultiplexer whenever a scene
 * event selects a tool. The constructor creates the selector, box builder and mover on the
 * controller's camera, starts with only the stage and camera controller, and subscribes to three
 * topics. Each mode method clears the multiplexer and re-adds the stage, its own tool, then the
 * camera controller. processInput installs the multiplexer, and draw renders the active tool's
 * overlay.
 */
package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;

import dressing.events.Event;
import dressing.events.EventHandler;

import melrorio.object3d.Object3D;
import melrorio.scenes.SceneEvent;

import java.util.ArrayList;

public class ObjectEditorInputHandler implements EventHandler{

	private final  InputMultiplexer multiplexer ;
	private final  Stage stage;
	private final ObjectSelector  objectSelector;
	private final BoxBuilder boxBuilder;
	private final TargetCamera cameraController;
	private final ObjectMover objectMover;

	/**
	 * Tool whose overlay draw() renders; select mode sets it to null, so nothing is drawn there.
	 */
	private DrawableInputProcessor activeProcesor;

	public ObjectEditorInputHandler(Stage stage, TargetCamera cameraController, ArrayList<Object3D> objects) {
		this.stage = stage;
		this.cameraController = cameraController;

		objectSelector = new ObjectSelector(cameraController.getCamera(), objects);
		boxBuilder =  new BoxBuilder(cameraController.getCamera());
		objectMover = new ObjectMover(cameraController.getCamera());

		multiplexer = new InputMultiplexer();

		multiplexer.addProcessor(stage);
		multiplexer.addProcessor(cameraController);

		subscribeToEvent();
	}

	private void subscribeToEvent ()  {
		subscribe(SceneEvent.BUILD_CUBE.name());
		subscribe(SceneEvent.SELECT_OBJECT.name());
		subscribe(SceneEvent.MOVE_BTN_PRESSED.name());

	}
	@Override
	public void handle(Event event) {
		// Enum valueOf throws IllegalArgumentException for a topic that is not a SceneEvent
		// constant name.
		SceneEvent topic = SceneEvent.valueOf(event.getTopic());

		switch (topic){

			case SELECT_OBJECT:	selectObjects();	break;
			case BUILD_CUBE: 	buildCubes();		break;
			case MOVE_BTN_PRESSED: moveObject();	break;
			default: break;
		}

	}
	private void moveObject() {
		// Add order is priority: the multiplexer stops at the first processor that returns true,
		// so UI widgets win over the tool, and the camera controller only sees unhandled events.
		multiplexer.clear();
		multiplexer.addProcessor(stage);
		multiplexer.addProcessor(objectMover);
		multiplexer.addProcessor(cameraController);

		activeProcesor = objectMover;
	}
	private void selectObjects() {

			multiplexer.clear();
			multiplexer.addProcessor(stage);	
			// The selector is refreshed with the current camera on each activation, so picking
			// follows whichever camera is in use.
			objectSelector.setCamera(cameraController.getCurrentCamera());
			multiplexer.addProcessor(objectSelector);
			multiplexer.addProcessor(cameraController);

			activeProcesor = null;
	}
	private void buildCubes() {

			boxBuilder.setCamera(cameraController.getCurrentCamera());
			multiplexer.clear();
			multiplexer.addProcessor(stage);
			multiplexer.addProcessor(boxBuilder);
			multiplexer.addProcessor(cameraController);

			activeProcesor = boxBuilder;
	}

	public void processInput() {
			// Later mode switches mutate this same multiplexer, so one call is enough.
			Gdx.input.setInputProcessor(multiplexer);
	}

	public BoxBuilder getBoxBuilder() {
		return boxBuilder;
	}

	public void draw(ModelBatch batch) {
		if(activeProcesor!=null){
			activeProcesor.draw(batch);
		}
	}

}
