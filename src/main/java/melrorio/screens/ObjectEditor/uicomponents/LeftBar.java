/*
 * Switches its column of tool buttons between a layout set and a modelling set, starting in
 * modelling.
 */
package melrorio.screens.ObjectEditor.uicomponents;

import melrorio.scenes.SceneEvent;

/** The tools of the current mode. */
public class LeftBar extends Bar {

	public LeftBar() {
		top();
		setForModeling();
	}

	public void setForLayout() {
		// Drops the previous buttons so that switching modes does not stack up rows.
		clearChildren();
		tool("Selection", SceneEvent.SELECT_OBJECT);
		tool("Deplacer", SceneEvent.MOVE_BTN_PRESSED);
	}

	public void setForModeling() {
		clearChildren();
		tool("Selection", SceneEvent.SELECT_OBJECT);
		tool("Boite", SceneEvent.BUILD_CUBE);
	}

	private void tool(String text, SceneEvent topic) {
		// row() puts each tool on its own line; the event carries no data.
		add(button(text, deliver(topic, null))).growX().pad(3).row();
	}
}
