package melrorio.screens.ObjectEditor.uicomponents;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** Status line: the world point under the mouse. */
public class BottomBar extends Bar {

	private final Label nameLabel = new Label("", skin);

	public BottomBar() {
		add(nameLabel).expandX().left().pad(5);
	}

	public Label getNameLabel() {
		return nameLabel;
	}
}
