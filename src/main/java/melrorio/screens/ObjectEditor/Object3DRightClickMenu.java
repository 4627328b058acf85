/*
 * One context menu, built lazily, with a single delete button. setSubject picks the object that a
 * click asks the event driver to remove. The menu has to be on a stage before makeKeyBoardFocus is
 * called, because losing the keyboard focus is what takes it off again.
 */
package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;

import dressing.events.EventDriver;

import melrorio.assets.AssetsTextures;
import melrorio.object3d.Object3D;
import melrorio.scenes.SceneEvent;
import melrorio.ui.ObjectMenuList;

/** The object editor's context menu for one Object3D; it closes when it loses the keyboard focus. */
public class Object3DRightClickMenu extends Table {

	private static Object3DRightClickMenu instance;

	private Object3D subject;

	public static Object3DRightClickMenu getInstance() {
		// Built on the first call with the skin from AssetsTextures; later calls return the same
		// table.
		if (instance == null)
			instance = new Object3DRightClickMenu(AssetsTextures.getInstance().getSkin());
		return instance;
	}

	private Object3DRightClickMenu(Skin skin) {
		setBackground(skin.newDrawable("white", Color.WHITE));
		Button delete = new Button(skin);
		delete.add(new Label(ObjectMenuList.DELETE, skin)).pad(5);
		delete.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// With no subject, a click only closes the menu.
				if (subject != null)
					EventDriver.getDriver().deliverEvent(SceneEvent.REMOVE_OBJECT_REQUEST, subject);
				// Removes the menu whether or not an event was sent; the subject stays set until
				// the next setSubject.
				remove();
			}
		});
		add(delete).growX();
		pack();
		addListener(new FocusListener() {
			@Override
			public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
				// Only focus changes whose target is the menu itself count, not events bubbling up
				// from its button.
				if (actor == Object3DRightClickMenu.this && !focused)
					remove();
			}
		});
	}

	public void setSubject(Object3D target) {
		subject = target;
	}

	public void makeKeyBoardFocus() {
		// Without a stage nothing happens, so the menu would then never close through focus loss.
		if (getStage() != null)
			getStage().setKeyboardFocus(this);
	}
}
