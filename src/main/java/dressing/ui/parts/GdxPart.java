package dressing.ui.parts;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl.LwjglAWTCanvas;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;

import dressing.events.Event;
import dressing.model.Space3D;

import melrorio.Commun.AbstractScreen;
import melrorio.Commun.ActionProcessor;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.ObjectEditorScreen;
import melrorio.screens.room.RoomController;
import melrorio.screens.room.RoomScreen;
import melrorio.screens.room3d.Room3DScreen;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.ScrollPane;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The libGDX views in the SWT window: an embedded AWT frame holding a scroll pane around the GL canvas, whose
 * listener is the Game (Scene.game) that shows one screen at a time. The canvas is square so that the plan keeps
 * one scale on both axes; the scroll pane shows the part that fits.
 */
public class GdxPart {

	public static ScrollPane scrollPane;

	private static LwjglAWTCanvas canvas;
	private static Space3D selectedElement;
	private static RoomScreen roomScreen;
	private static Room3DScreen room3DScreen;
	private static ObjectEditorScreen editorScreen;

	/** Fills parent (give it a FillLayout) with the views; the 2D plan is shown first. */
	public GdxPart(Composite parent) {
		ActionProcessor.getInstance();
		Frame frame = SWT_AWT.new_Frame(new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND));
		scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		frame.add(scrollPane);
		Scene.game = new Game() {
			@Override
			public void create() {
				roomScreen = new RoomScreen();
				setScreen(roomScreen);
			}
		};
		LwjglApplicationConfiguration.disableAudio = true;
		canvas = new LwjglAWTCanvas(Scene.game) {
			// the default stops the views for good: report the failure and go on drawing
			@Override
			protected void exception(Throwable failure) {
				failure.printStackTrace();
				getCanvas().repaint();
			}
		};
		scrollPane.add(canvas.getCanvas());
		// the AWT input reads the numpad digits as the top row's: the views also get the numpad codes
		canvas.getCanvas().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int digit = e.getKeyCode() - KeyEvent.VK_NUMPAD0;
				if (digit >= 0 && digit <= 9)
					canvas.postRunnable(() -> {
						if (Gdx.input.getInputProcessor() != null)
							Gdx.input.getInputProcessor().keyDown(Keys.NUMPAD_0 + digit);
					});
			}
		});
		scrollPane.addComponentListener(new ComponentAdapter() {
			private final Dimension last = new Dimension();

			@Override
			public void componentResized(ComponentEvent e) {
				// one scroll bar, along the longer side; the other side fits
				Dimension view = scrollPane.getSize();
				if (view.equals(last))
					return;
				last.setSize(view);
				int side = Math.max(view.width, view.height);
				canvas.getCanvas().setPreferredSize(new Dimension(side, side));
				scrollPane.doLayout();
				Dimension port = scrollPane.getViewportSize();
				side = view.width >= view.height ? port.width : port.height;
				canvas.getCanvas().setPreferredSize(new Dimension(side, side));
				scrollPane.doLayout();
				int x = (side - view.width) / 2, y = (side - view.height) / 2;
				EventQueue.invokeLater(() -> scrollPane.setScrollPosition(x, y));
			}
		});
	}

	/** The cabinet last selected in 3D (the element report works on it). */
	public static void setSelectedElement(Space3D element) {
		selectedElement = element;
	}

	public static Space3D getSelectedElement() {
		return selectedElement;
	}

	public static void showRoom() {
		canvas.postRunnable(() -> Scene.game.setScreen(roomScreen));
	}

	/** The plan with the wall side selector: a click on a side opens its elevation. */
	public static void showSurfaceSelector() {
		canvas.postRunnable(() -> {
			Scene.game.setScreen(roomScreen);
			RoomController.getInstance().addSurfaceSelector();
		});
	}

	public static void show3D() {
		canvas.postRunnable(() -> {
			if (room3DScreen == null)
				room3DScreen = new Room3DScreen();
			Scene.game.setScreen(room3DScreen);
		});
	}

	public static void showObjectEditor() {
		showObjectEditor(null);
	}

	/** The object editor, opening the given floor or worktop in it when not null. */
	public static void showObjectEditor(WorldObject object) {
		canvas.postRunnable(() -> {
			if (editorScreen == null)
				editorScreen = new ObjectEditorScreen();
			if (object != null)
				editorScreen.getEditor().setObject(object);
			Scene.game.setScreen(editorScreen);
		});
	}

	/** Drops an object (a new WorldObject) at the centre of the shown view, as a drag from a catalogue would. */
	public static void drop(Object object) {
		canvas.postRunnable(() -> {
			Screen screen = Scene.game.getScreen();
			if (!(screen instanceof AbstractScreen))
				return;
			HashMap<String, Object> data = new HashMap<>();
			data.put("object", object);
			data.put("location", new Vector2(canvas.getCanvas().getWidth() / 2f, canvas.getCanvas().getHeight() / 2f));
			((AbstractScreen) screen).getController().handle(new Event(SceneEvent.OBJECT_DROP.name(), data));
		});
	}

	/** Stops the views (listener disposed on the GL thread). */
	public static void dispose() {
		if (canvas == null)
			return;
		try {
			EventQueue.invokeAndWait(canvas::stop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
