/*
 * Base for the editor's button strips. Subclasses build rows with button, which pairs a label with
 * a Runnable, and usually get that Runnable from deliver, which posts a SceneEvent through the
 * event driver.
 */
package melrorio.screens.ObjectEditor.uicomponents;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import dressing.events.EventDriver;

import melrorio.assets.AssetsTextures;
import melrorio.scenes.SceneEvent;

/** A strip of labelled buttons of the object editor. */
abstract class Bar extends Table {

	/**
	 * Read from the shared AssetsTextures instance whenever a bar is constructed.
	 */
	protected final Skin skin = AssetsTextures.getInstance().getSkin();

	protected Button button(String text, Runnable action) {
		Button button = new Button(skin);
		button.add(new Label(text, skin)).pad(4);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				action.run();
			}
		});
		return button;
	}

	/**
	 * The data is captured once, when the bar builds its buttons, so every click delivers that
	 * same object.
	 */
	protected static Runnable deliver(SceneEvent topic, Object data) {
		return () -> EventDriver.getDriver().deliverEvent(topic, data);
	}
}
