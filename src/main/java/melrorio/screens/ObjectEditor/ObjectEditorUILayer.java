/*
 * Lays out the editor's four bars in a two-column table and updates them from scene events.
 * createContent builds the bars, then puts the top bar across both columns, the left and right
 * bars in the middle row, and the bottom bar across both columns. handle sends message text to the
 * bottom bar's label, switches the left bar between layout and modeling, shows the shared
 * right-click menu, or drops keyboard focus.
 */
package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import dressing.events.Event;
import dressing.events.EventHandler;

import melrorio.object3d.Object3D;
import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.uicomponents.BottomBar;
import melrorio.screens.ObjectEditor.uicomponents.LeftBar;
import melrorio.screens.ObjectEditor.uicomponents.RightBar;
import melrorio.screens.ObjectEditor.uicomponents.TopBar;

import java.util.HashMap;

public class ObjectEditorUILayer extends Table implements EventHandler {

     TopBar topBar;
     LeftBar leftBar;
     RightBar rightBar;
     BottomBar bottomBar;

    public ObjectEditorUILayer() {
        createContent();

        subscribe(SceneEvent.MSG.name(),
                SceneEvent.LAYOUT_BTN_PRESSED.name(), SceneEvent.MODELING_BTN_PRESSED.name(),
                SceneEvent.DISPLAY_ACTIONS_MENU.name(), SceneEvent.CLEAR_KEYBOARD_FOCUS.name());

    }

    public void createContent() {
        createTopBar();
        createLeftBar();
        createRightBar();
        createBottomBar();

        // Only the middle row expands, so the top and bottom rows stay 100 px high and the side
        // bars stay 100 px wide, pinned to the left and right edges.
        add (topBar).colspan(2).expandX().height(100);
        row();
        add(leftBar).expand().fillY().width(100).left();
        add(rightBar).expand().fillY().width(100).right();
        row();
        add (bottomBar).colspan(2).expandX().height (100);
    }

    private void createBottomBar() {
        bottomBar = new BottomBar();
    }

    private void createRightBar() {
        rightBar = new RightBar();

    }

    private void createLeftBar() {
        leftBar = new LeftBar();
    }

    private void createTopBar() {
        topBar = new TopBar();
    }

    @Override
    public void handle(Event event) {
        SceneEvent eventType = SceneEvent.valueOf(event.getTopic());

        switch(eventType){

            case DISPLAY_ACTIONS_MENU:		displayRightClickMenu(event); 	break;
            // MSG data must be a String; anything else throws ClassCastException.
            case MSG:		bottomBar.getNameLabel().setText((String)event.getData());		break;
            case LAYOUT_BTN_PRESSED: 		leftBar.setForLayout();	break;
            case MODELING_BTN_PRESSED: 		leftBar.setForModeling();	break;

            // Needs the layer to be on a stage, since getStage() returns null otherwise.
            case CLEAR_KEYBOARD_FOCUS:		getStage().setKeyboardFocus(null);			break;

            default: break;
        }
    }

    @SuppressWarnings("unchecked")
    private void displayRightClickMenu(Event event) {


        // Data is expected to be a map with a "location" key and an "object" key.
        HashMap<String, Object> info = (HashMap<String, Object>) event.getData();

        if (!(info.get("location") instanceof Vector2)) // the other views' menus (Vector3 locations) are not the editor's
            return;
        Vector2  location = (Vector2)info.get("location");
        Object3D target = (Object3D)info.get("object");

        // One shared menu is moved to the click point, given the clicked object as its subject,
        // and put on this stage each time.
        Object3DRightClickMenu.getInstance().setPosition(location.x, location.y);
        Object3DRightClickMenu.getInstance().setSubject(target);
        getStage().addActor(Object3DRightClickMenu.getInstance());
        // Keyboard focus goes to the menu so it gets key input until CLEAR_KEYBOARD_FOCUS releases
        // it.
        Object3DRightClickMenu.getInstance().makeKeyBoardFocus();

    }
}
