/*
 * Drives an editor camera from mouse input and scene events, switching between the supplied
 * perspective camera and an internal orthographic one. A right-button press selects the
 * perspective camera and starts a drag, and each drag step passes the scaled pixel offset since
 * the last position to orbit around the stored center. A SIDE_PROJECTION event carrying a SIDE
 * places the orthographic camera ten units from the center along one axis, aimed at it. Each
 * switch of the active camera is announced as a TARGET_CAMERA_CHANGED event.
 */
package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;

import gdx.app.camera.PerspectiveCameraController;

import melrorio.scenes.SceneEvent;

public class TargetCamera
        extends PerspectiveCameraController
        implements InputProcessor, EventHandler {

    private final Vector2 tmp = new Vector2();
    private final Vector2 lastClick = new Vector2();
    private OrthographicCamera orthoCam;
    private Camera currentCamera;
    boolean dragEnabled;

    public TargetCamera(Camera camera, Vector3 target) {
        this.camera = camera;
        // Copied so later changes to the caller's vector do not move the orbit center.
        this.orbitCenter = target.cpy();
        this.orthoCam = new OrthographicCamera(10, 10);
        // With the camera placed 10 units from the center, near 2 and far 20 keep the center
        // inside the depth range.
        this.orthoCam.near = 2;
        this.orthoCam.far = 20;
        this.orthoCam.up.set(0, 1, 0);
        this.orthoCam.update();
        this.currentCamera = camera;
        subscribe(SceneEvent.SIDE_PROJECTION.name());
    }

    private void setToOrtho(Event event) {
        // Event data that is not a SIDE is ignored and the active camera stays as it was.
        if (event.getData() instanceof SIDE) {
            SIDE side = (SIDE) event.getData();
            Vector3 pos = orbitCenter.cpy();
            switch (side) {
                case FACE:
                    pos.add(0, 0, 10);
                    orthoCam.up.set(0, 1, 0);
                    break;
                case TOP:
                    pos.add(0, 10, 0);
                    // Looking straight along Y, the default up of (0,1,0) would be parallel to the
                    // view direction, so +Z is used as up for TOP and BOTTOM.
                    orthoCam.up.set(0, 0, 1);
                    break;
                case BOTTOM:
                    pos.add(0, -10, 0);
                    orthoCam.up.set(0, 0, 1);
                    break;
                case BACK:
                    pos.add(0, 0, -10);
                    orthoCam.up.set(0, 1, 0);
                    break;
                case LEFT:
                    pos.add(-10, 0, 0);
                    orthoCam.up.set(0, 1, 0);
                    break;
                case RIGHT:
                    pos.add(10, 0, 0);
                    orthoCam.up.set(0, 1, 0);
            }
            orthoCam.position.set(pos);
            orthoCam.lookAt(orbitCenter);
            orthoCam.update();
            setCurrentCamera(orthoCam);

        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        EventDriver.getDriver().deliverEvent(new Event(SceneEvent.CLEAR_KEYBOARD_FOCUS.name(), null));
        // Any button press returns to the perspective camera, leaving a side projection.
        setCurrentCamera(camera);
        if (button == Buttons.RIGHT) {
            // Y is flipped so the stored point has a bottom-left origin, matching the coordinates
            // used in touchDragged.
            lastClick.set(screenX,Gdx.graphics.getHeight() - screenY);
            dragEnabled = true;
            return true;
        } else {
            dragEnabled = false;
            return false;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (dragEnabled) {
            // A full-width drag maps to 10 and a full-height drag to 5. For example, on a
            // 1000-pixel-wide window a 100-pixel move to the right gives mvt.x = 100 * 10 / 1000 =
            // 1.0.
            Vector2 mvt = new Vector2(screenX, Gdx.graphics.getHeight() - screenY).sub(lastClick)
                    .scl( 10f / Gdx.graphics.getWidth(), 5f / Gdx.graphics.getHeight());

            orbit(mvt.x, mvt.y);
            // Resetting the anchor makes each drag step relative to the previous step, not to the
            // original press.
            lastClick.set(screenX, Gdx.graphics.getHeight() - screenY);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        tmp.set(screenX,Gdx.graphics.getHeight() - screenY);
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        // The scroll amount is negated before it is passed to advance, and the event is always
        // consumed.
        advance(-amount);
        return true;
    }

    @Override
    public void handleKeyDown() {

    }

    @Override
    public void handle(Event event) {
        // valueOf throws IllegalArgumentException for a topic that is not a SceneEvent name.
        SceneEvent e = SceneEvent.valueOf(event.getTopic());
        switch (e) {
            case SIDE_PROJECTION:
                setToOrtho(event);
                break;
        }
    }

    public Camera getCurrentCamera() {
        return currentCamera;
    }

    public void setCurrentCamera(Camera camera) {
        // Identity comparison, so the change event fires only when the active camera is actually
        // switched.
        boolean changed = (currentCamera != camera);
        currentCamera = camera;
        if (changed)
            EventDriver.getDriver().deliverEvent(new Event(SceneEvent.TARGET_CAMERA_CHANGED.name(), currentCamera));

    }

    public enum SIDE {
        FACE,
        BACK,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }


}
