/*
 * Turns each object right-click into the data for an action menu. getInstance creates a single
 * handler and subscribes it on first use; handle reads the click map, finds the current screen,
 * and builds the menu map. In the object editor the map holds only the location and the raw
 * clicked object. Everywhere else the click is resolved to a WorldObject and the location becomes
 * a Vector3, and actions() attaches one ActionItem per applicable title. Each item's callback runs
 * execute(), which either sends a scene event or opens an SWT window on the display thread.
 */
package melrorio.Commun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.model.ProjectManager;
import dressing.ui.caisson.CaissonEditorWindow;
import dressing.ui.caisson.FacadeHandleConfigurer;
import dressing.ui.editorWindows.EditorWindow2;
import dressing.ui.parts.GdxPart;
import dressing.ui.util.GeometricObjectConfigWindow;
import dressing.ui.util.ModelInstanceEditorWindow;

import melrorio.object3d.DoorHandle;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.ModeledObject;
import melrorio.object3d.Object2D;
import melrorio.object3d.Object3D;
import melrorio.object3d.Wall;
import melrorio.object3d.WallSide;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.ObjectEditorScreen;
import melrorio.screens.room.RoomController;
import melrorio.screens.room.RoomScreen;
import melrorio.screens.room3d.Room3DScreen;
import melrorio.screens.wall.SurfaceController;
import melrorio.screens.wall.SurfaceScreen;
import melrorio.ui.ActionItem;

import static melrorio.ui.ObjectMenuList.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/** Turns a right-click on an object (OBJECT_RIGHT_CLICK) into the menu of its actions (DISPLAY_ACTIONS_MENU). */
public class ActionProcessor implements EventHandler {

	private static ActionProcessor instance;
	/**
	 * Starts true and is only read in this class.
	 */
	private static boolean showOuterQuotations = true;

	/** The processor, subscribed to OBJECT_RIGHT_CLICK on creation. */
	public static synchronized ActionProcessor getInstance() {
		// Subscribes only when the instance is first built, so repeated calls never register the
		// handler twice.
		if (instance == null) {
			instance = new ActionProcessor();
			instance.subscribe(SceneEvent.OBJECT_RIGHT_CLICK.name());
		}
		return instance;
	}

	/** Whether the plan shows the outer dimension lines of walls and models. */
	public static boolean isShowOuterQuotations() {
		return showOuterQuotations;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handle(Event event) {
		Map<String, Object> click = (Map<String, Object>) event.getData();
		// Uses containsKey, so a "source" entry wins even when its value is null; a null then
		// yields no menu outside the object editor.
		Object clicked = click.containsKey("source") ? click.get("source") : click.get("object");
		Object location = click.get("location");
		// Scene.game can be null, so screen is null too; such a click takes the general branch
		// with no plan, 3D or wall extras.
		Screen screen = Scene.game == null ? null : Scene.game.getScreen();
		HashMap<String, Object> menu = new HashMap<>();
		if (screen instanceof ObjectEditorScreen) {
			// the editor's own menu reads a Vector2 and the Object3D
			menu.put("location", location instanceof Vector3 ? new Vector2(((Vector3) location).x, ((Vector3) location).y) : location);
			menu.put("object", clicked);
		} else {
			// A click that does not resolve to a WorldObject delivers no menu at all.
			WorldObject target = worldObject(clicked);
			if (target == null)
				return;
			if (screen instanceof SurfaceScreen) {
				// the wall view reads world coordinates: take the mouse on its stage
				SurfaceController surface = ((SurfaceScreen) screen).getController();
				// Gdx.input reports y from the top of the window; screenToStageCoordinates maps it
				// into the surface stage before the surface converts it, at z 0, to world
				// coordinates.
				Vector2 mouse = surface.getStage().screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
				location = surface.getSurface().toWorldCoords(new Vector3(mouse, 0));
			} else if (location instanceof Vector2) {
				// A plan Vector2 is lifted to z 0, and any other location type passes through
				// unchanged.
				location = new Vector3((Vector2) location, 0);
			}
			menu.put("location", location);
			menu.put("object", target);
			menu.put("actions", actions(target, clicked, screen));
		}
		EventDriver.getDriver().deliverEvent(SceneEvent.DISPLAY_ACTIONS_MENU, menu);
	}

	/**
	 * Unwraps a 2D or 3D actor to its world object, then a wall side to its wall, so a side
	 * clicked directly or through an actor opens the wall's menu.
	 */
	private static WorldObject worldObject(Object clicked) {
		if (clicked instanceof Object3D)
			clicked = ((Object3D) clicked).getWorldObject();
		else if (clicked instanceof Object2D)
			clicked = ((Object2D) clicked).getWorldObject();
		if (clicked instanceof WallSide)
			clicked = ((WallSide) clicked).getWall();
		return clicked instanceof WorldObject ? (WorldObject) clicked : null;
	}

	/** The titles of ObjectMenuList that apply to the object in the shown view, as ActionItems. */
	private static List<ActionItem> actions(WorldObject target, Object clicked, Screen screen) {
		boolean plan = screen instanceof RoomScreen, room3d = screen instanceof Room3DScreen;
		List<String> titles = new ArrayList<>();
		// Only the first matching type sets the base titles, so an object of several of these
		// types gets only the first branch's list.
		if (target instanceof Wall) {
			// A wall gets the full WALL2D_MENU in the plan but only DELETE in the other views.
			titles.addAll(plan ? Arrays.asList(WALL2D_MENU) : List.of(DELETE));
		} else if (target instanceof GeometryObject) {
			titles.addAll(List.of(EDIT, MODIFY, DELETE));
		} else if (target instanceof KitchenElement) {
			titles.add(EDIT);
			titles.addAll(Arrays.asList(SCENE_OBJECT_MENU));
		} else if (target instanceof ModeledObject) {
			titles.addAll(List.of(COPY, MODIFY, DELETE));
		} else {
			titles.addAll(List.of(MODIFY, DELETE));
		}
		if (room3d && !(target instanceof Wall))
			titles.add(HIDE);
		// Isolation works on the clicked 3D actor, so it is offered only when that actor is an
		// Object3D.
		if (room3d && clicked instanceof Object3D)
			titles.add(ISOLATE_OBJECT);
		if (screen instanceof SurfaceScreen && !(target instanceof Wall) && !(target instanceof GeometryObject))
			titles.add(FIT_SPACE);
		List<ActionItem> items = new ArrayList<>();
		for (String title : titles) {
			// FINITION is greyed out when the cabinet has no door handle; every other title stays
			// enabled.
			boolean enabled = !title.equals(FINITION) || ((KitchenElement) target).getDoorHandle() != null;
			String shortcut = title.equals(DELETE) && !room3d ? "Suppr" : "";
			// The callback captures target, clicked and screen when the menu is built, so it acts
			// on the view that was shown when the menu opened.
			items.add(new ActionItem(title, shortcut, null, enabled, () -> execute(title, target, clicked, screen)));
		}
		return items;
	}

	private static void execute(String title, WorldObject target, Object clicked, Screen screen) {
		EventDriver driver = EventDriver.getDriver();
		// Titles with no case here do nothing.
		switch (title) {
		case EDIT:
			// a cabinet's params; the outline in the plan; in 3D the object editor
			if (target instanceof KitchenElement)
				Display.getDefault().asyncExec(() -> new CaissonEditorWindow(Display.getDefault().getActiveShell(), (KitchenElement) target).open());
			else if (screen instanceof Room3DScreen)
				GdxPart.showObjectEditor(target);
			else
				driver.deliverEvent(SceneEvent.EDIT_OBJECT, RoomController.getInstance().getObject(target));
			break;
		case DELETE:
			// Only sends a removal request; this class removes nothing itself.
			driver.deliverEvent(SceneEvent.REMOVE_OBJECT_REQUEST, target);
			break;
		case HIDE:
			driver.deliverEvent(SceneEvent.HIDE_OBJECT, target);
			break;
		case ISOLATE_OBJECT:
			driver.deliverEvent(SceneEvent.ISOLATE_OBJECT, clicked);
			break;
		case COPY:
			HashMap<String, Object> copy = new HashMap<>();
			copy.put("element", target instanceof KitchenElement ? ((KitchenElement) target).copy() : ((ModeledObject) target).clone());
			// beside the original, along its width
			Vector3 side = new Vector3(target.getRealWorldDimension().x, 0, 0).rotate(Vector3.Y, target.getRotation());
			// rotate takes degrees about Y: a width of 0.6 with a rotation of 90 turns (0.6, 0, 0)
			// into (0, 0, -0.6), which is the offset added to the original position.
			copy.put("position", target.getRealWorldPosition().cpy().add(side));
			driver.deliverEvent(SceneEvent.COPY, copy);
			break;
		case FIT_SPACE:
			SurfaceController surface = ((SurfaceScreen) screen).getController();
			Object2D actor = surface.getObject(target);
			// getObject returns null when the object has no actor on this surface; then nothing is
			// fitted and no OBJECT_CHANGED is sent.
			if (actor != null) {
				surface.fitToPlacebySides(actor, surface.getAttachedActors());
				driver.deliverEvent(SceneEvent.OBJECT_CHANGED, target);
			}
			break;
		case MODIFY:
			// asyncExec opens the window later on the SWT UI thread, and the menu callback returns
			// at once.
			Display.getDefault().asyncExec(() -> modify(target));
			break;
		case FINITION:
			Display.getDefault().asyncExec(() -> finition(((KitchenElement) target).getDoorHandle()));
			break;
		default:
			break;
		}
	}

	/** The settings window of a floor, ceiling or worktop, or the size and position window of a model. */
	private static void modify(WorldObject target) {
		if (target instanceof GeometryObject) {
			GeometricObjectConfigWindow window = GeometricObjectConfigWindow.getInstance();
			// The window is one shared instance, so the target must be set before each open.
			window.setGeometryObject((GeometryObject) target);
			window.open();
		} else {
			new ModelInstanceEditorWindow(Display.getDefault().getActiveShell(), target, EditorWindow2.update).open();
		}
	}

	/** The door handle dialog: OK writes the handle and rebuilds the cabinets. */
	private static void finition(DoorHandle handle) {
		Dialog dialog = new Dialog(Display.getDefault().getActiveShell()) {
			// Set in createDialogArea, which runs during open(), before okPressed can use it.
			private FacadeHandleConfigurer configurer;

			@Override
			protected Control createDialogArea(Composite parent) {
				getShell().setText(FINITION);
				Composite area = (Composite) super.createDialogArea(parent);
				configurer = new FacadeHandleConfigurer(area, handle);
				return area;
			}

			@Override
			protected void okPressed() {
				// Writes the handle before super.okPressed(), which closes the dialog and its
				// widgets.
				configurer.updateDoorHandle();
				super.okPressed();
			}
		};
		// open() blocks until the dialog closes; after Cancel the handle is never written and no
		// event or scene update follows.
		if (dialog.open() == Window.OK) {
			EventDriver.getDriver().deliverEvent(SceneEvent.HANDLER_CHANGED, handle);
			Scene scene = ProjectManager.getManager().getCurrentScene();
			// The scene is null while no project is open.
			if (scene != null)
				scene.update();
		}
	}
}
