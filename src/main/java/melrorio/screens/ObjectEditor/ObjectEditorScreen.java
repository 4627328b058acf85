package melrorio.screens.ObjectEditor;

import melrorio.Commun.AbstractScreen;
import melrorio.screens.room.RoomController;

/** The object editor. Its getController() is the plan's, so that scene updates made meanwhile still reach a view. */
public class ObjectEditorScreen extends AbstractScreen {

	private final ObjectEditorController editor = new ObjectEditorController();

	public ObjectEditorScreen() {
		super(RoomController.getInstance());
	}

	public ObjectEditorController getEditor() {
		return editor;
	}

	@Override
	public void show() {
		editor.inputHandler.processInput();
	}

	@Override
	protected void draw(float delta) {
		editor.render();
	}
}
