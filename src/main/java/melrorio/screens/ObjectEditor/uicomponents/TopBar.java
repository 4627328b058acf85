/*
 * Two mode buttons post events, and the third calls the object editor directly.
 */
package melrorio.screens.ObjectEditor.uicomponents;

import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.ObjectEditorScreen;

/** Modes (layout, modelling) and adding the edited objects to the scene. */
public class TopBar extends Bar {

	public TopBar() {
		defaults().pad(5);
		add(button("Disposition", deliver(SceneEvent.LAYOUT_BTN_PRESSED, null)));
		add(button("Modelisation", deliver(SceneEvent.MODELING_BTN_PRESSED, null)));
		add(button("Ajouter a la scene", () -> {
			// Works only while the object editor is the current screen; on any other screen the
			// click does nothing.
			if (Scene.game.getScreen() instanceof ObjectEditorScreen)
				((ObjectEditorScreen) Scene.game.getScreen()).getEditor().addObjectsToScene();
		}));
	}
}
