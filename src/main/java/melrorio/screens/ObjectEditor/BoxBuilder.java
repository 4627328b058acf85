/*
 * Lets the user draw a box in three steps. Press the left button on a point to fix a first corner,
 * then drag to the opposite base corner. Release and move the mouse to set the height, then click
 * again to create the box. Cursor positions become world points by reading the depth under the
 * cursor and unprojecting through the current camera, which a camera-change event can replace.
 * While drawing, draw rebuilds a line mesh of the outline each frame from the shared corner
 * fields. The finished box is built as a model, wrapped in an Object3D and announced through an
 * object-created event, after which the corners, height and mesh are cleared.
 */
package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;

import melrorio.object3d.Object3D;
import melrorio.scenes.SceneEvent;
import melrorio.shaders.DiffuseShader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Progress lives in the fields themselves: a NaN x in v0 or v1 means that corner is not set, and a
 * non-finite height means no height has been chosen yet.
 */
public class BoxBuilder implements DrawableInputProcessor, EventHandler {

    Camera camera;

    /**
     * First base corner, copied from the last hovered point when the left button goes down.
     */
    private final Vector3 v0 = new Vector3(Float.NaN, Float.NaN, Float.NaN);
    /**
     * Opposite base corner, updated on every drag event.
     */
    private final Vector3 v1 = new Vector3(Float.NaN, Float.NaN, Float.NaN);
    /**
     * Signed extrusion along baseNormal; it is positive when the cursor is above v1 on screen.
     */
    private float height = Float.NEGATIVE_INFINITY;

    private final Vector3 mousePoint = new Vector3();
    /**
     * Unit axis perpendicular to the base rectangle, always one of x, y or z.
     */
    private final Vector3 baseNormal = new Vector3(Float.NaN, Float.NaN, Float.NaN);

    /**
     * Base rectangle corners in order around the outline, so p0-p1-p2-p3 closes a loop.
     */
    private final Vector3 p0 = new Vector3(Float.NaN, Float.NaN, Float.NaN);
    private final Vector3 p1 = new Vector3(Float.NaN, Float.NaN, Float.NaN);
    private final Vector3 p2 = new Vector3(Float.NaN, Float.NaN, Float.NaN);
    private final Vector3 p3 = new Vector3(Float.NaN, Float.NaN, Float.NaN);

    /**
     * Copies of p0 to p3 nudged 0.01 along the normal, used only for drawing; the built box uses
     * v0, v1 and height.
     */
    private final Vector3 d0 = new Vector3(Float.NaN, Float.NaN, Float.NaN);
    private final Vector3 d1 = new Vector3(Float.NaN, Float.NaN, Float.NaN);
    private final Vector3 d2 = new Vector3(Float.NaN, Float.NaN, Float.NaN);
    private final Vector3 d3 = new Vector3(Float.NaN, Float.NaN, Float.NaN);

    private Mesh mesh;

    /**
     * Set when the button is released with both base corners present; from then on mouse moves
     * change the height.
     */
    boolean acquireV2 = false;

    float v1depth;
    float y1 = Float.NEGATIVE_INFINITY, y2 = Float.NEGATIVE_INFINITY;

    /**
     * Subscribes to the camera-change topic so handle can replace the camera used for projection.
     */
    public BoxBuilder(Camera camera) {
        this.camera = camera;
        subscribe(SceneEvent.TARGET_CAMERA_CHANGED.name());
    }

    public void draw(ShaderProgram shader) {

        // Testing x alone is enough because each corner has all three components set or cleared
        // together.
        if(!Float.isNaN(v0.x) && !Float.isNaN(v1.x)) {
            calculateVertices();
            updateDrawingPoints();

            ArrayList<Float> vertices = new ArrayList<>();

            // Each edge is listed as a pair of endpoints because the mesh is drawn with GL_LINES,
            // so shared corners repeat; these eight vertices give the four base edges.
            Float[] bottom_face = {
                d0.x, d0.y, d0.z,
                d1.x, d1.y, d1.z,

                d1.x, d1.y, d1.z,
                d2.x, d2.y, d2.z,

                d2.x, d2.y, d2.z,
                d3.x, d3.y, d3.z,

                d3.x, d3.y, d3.z,
                d0.x, d0.y, d0.z
            };

            Collections.addAll(vertices, bottom_face);

            // The top face and the four vertical edges are added only once a height exists, giving
            // 24 vertices in all.
            if(Float.isFinite(height)) {

                // With normal (0,1,0) and height 1.5, every top corner is its base corner lifted
                // by 1.5 in y.
                Vector3 translation = baseNormal.cpy().scl(height);

                Float[] top_face = {
                        d0.x + translation.x, d0.y + translation.y, d0.z + translation.z,
                        d1.x + translation.x, d1.y + translation.y, d1.z + translation.z,

                        d1.x + translation.x, d1.y + translation.y, d1.z + translation.z,
                        d2.x + translation.x, d2.y + translation.y, d2.z + translation.z,

                        d2.x + translation.x, d2.y + translation.y, d2.z + translation.z,
                        d3.x + translation.x, d3.y + translation.y, d3.z + translation.z,

                        d3.x + translation.x, d3.y + translation.y, d3.z + translation.z,
                        d0.x + translation.x, d0.y + translation.y, d0.z + translation.z
                };

                Float[] side_edges = {
                        d0.x, d0.y, d0.z,
                        d0.x + translation.x, d0.y + translation.y, d0.z + translation.z,

                        d1.x, d1.y, d1.z,
                        d1.x + translation.x, d1.y + translation.y, d1.z + translation.z,

                        d2.x, d2.y, d2.z,
                        d2.x + translation.x, d2.y + translation.y, d2.z + translation.z,

                        d3.x, d3.y, d3.z,
                        d3.x + translation.x, d3.y + translation.y, d3.z + translation.z
                };

                Collections.addAll(vertices, top_face);
                Collections.addAll(vertices, side_edges);
            }

            float[] vertexData = new float[vertices.size()];

            for(int i = 0; i < vertices.size(); i++) {
                vertexData[i] = vertices.get(i);
            }

            // The previous frame's mesh owns GPU buffers, so it is disposed before the reference
            // is replaced.
            if(mesh != null) {
                mesh.dispose();
            }

            mesh = new Mesh(
                    true,
                    vertices.size(),
                    0,
                    new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position")
            );

            mesh.setVertices(vertexData);
        }

        if(mesh != null) {

            shader.begin();
            // LEQUAL lets lines at exactly the depth of existing geometry pass, and the identity
            // model matrix is used because the vertices are already in world space.
            Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
            Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
            shader.setUniformf("color", 1f, 1f, 0f, 1f);
            shader.setUniformMatrix("model", new Matrix4());
            mesh.render(shader, GL20.GL_LINES);
            shader.end();
        }
    }

    /**
     * Builds an axis-aligned rectangle with v0 and v1 as opposite corners: p1 leaves v0 along a
     * single axis, and p3 completes it as v0 + v1 - p1. For v0 (0,0,0), v1 (2,0,3) and normal y,
     * p1 is (2,0,0) and p3 is (0,0,3).
     */
    private void calculateVertices() {
        Vector3 v = v1.cpy().sub(v0);

        p0.set(v0);
        // the corner after v0 lies along x, or along y when the base lies across the x axis
        if(baseNormal.x == 0) {
            p1.set(v.x, 0, 0).add(v0);
        } else {
            p1.set(0, v.y, 0).add(v0);
        }
        p2.set(v1);
        p3.set(v1).sub(p1).add(v0);
    }

    // Shifts the outline slightly toward the camera so it is not hidden by the surface it lies on
    private void updateDrawingPoints() {

        // The sign is +1 when the camera is on the side the normal points to and -1 otherwise, so
        // the outline moves toward the viewer; a camera exactly in the base plane gets no shift.
        float deviation = Math.signum(camera.position.cpy().sub(v0).dot(baseNormal)) * 0.01f;

        d0.set(p0).add(baseNormal.cpy().scl(deviation));
        d1.set(p1).add(baseNormal.cpy().scl(deviation));
        d2.set(p2).add(baseNormal.cpy().scl(deviation));
        d3.set(p3).add(baseNormal.cpy().scl(deviation));
    }

    /**
     * baseNormal and acquireV2 are left untouched here; touchUp clears acquireV2 once v0 is unset.
     */
    private void reset() {
        v0.set(Float.NaN, Float.NaN, Float.NaN);
        v1.set(Float.NaN, Float.NaN, Float.NaN);

        height = Float.NEGATIVE_INFINITY;
        y1 = Float.NEGATIVE_INFINITY;

        if(mesh != null) {
            mesh.dispose();
        }
        mesh = null;
    }

    /**
     * createBox centres the box on its origin, so translating by center places it; subscribers to
     * the event receive the new Object3D.
     */
    private void buildBox(Vector3 center, Vector3 dimensions) {

        ModelBuilder modelBuilder = new ModelBuilder();

        Model model = modelBuilder.createBox(dimensions.x, dimensions.y, dimensions.z,
                new Material(ColorAttribute.createDiffuse(Color.WHITE)), VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);

        Object3D instance = new Object3D(model);
        instance.transform.setToTranslation(center);
        instance.calculateProperties();

        EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_CREATED.name(), instance));

        reset();
    }

    /**
     * Picks as normal the axis along which the drag diagonal changes least. For a diagonal of (2,
     * 0.1, 3), the y part is smallest, so the normal is y. Ties favour x, then y, and a zero
     * diagonal stays zero under nor and so gives x.
     */
    private void calculateNormal() {
        Vector3 v = v1.cpy().sub(v0).nor();

        float dotX = Math.abs(v.dot(1, 0, 0));
        float dotY = Math.abs(v.dot(0, 1, 0));
        float dotZ = Math.abs(v.dot(0, 0, 1));

        float min = Math.min(dotX, Math.min(dotY, dotZ));

        if(min == dotX) {
            baseNormal.set(1, 0, 0);
        } else if(min == dotY) {
            baseNormal.set(0, 1, 0);
        } else {
            baseNormal.set(0, 0, 1);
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
        // A later press creates the box only once a height exists; otherwise it is consumed and
        // does nothing.
        if(button == Buttons.LEFT) {
            if (Float.isNaN(v0.x)) {
                v0.set(mousePoint);
            } else {
                if (Float.isFinite(height)) {

                    // The center is the midpoint of v0 and the far top corner v1 + normal*height,
                    // and the size is that diagonal's absolute parts. For v0 (0,0,0), v1 (2,0,3),
                    // normal y and height 1.5, the center is (1,0.75,1.5) and the size is
                    // (2,1.5,3).
                    Vector3 center = v1.cpy().add(v0).add(baseNormal.cpy().scl(height)).scl(0.5f);
                    Vector3 v = v1.cpy().sub(v0).add(baseNormal.cpy().scl(height));
                    Vector3 dims = new Vector3(Math.abs(v.x), Math.abs(v.y), Math.abs(v.z));

                    buildBox(center, dims);
                    this.reset();
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Releasing after a drag that set v1 starts the height step; releasing without one
        // discards v0, so a plain click starts no box.
        if(!(Float.isNaN(v0.x) || Float.isNaN(v1.x))) {
            acquireV2 = true;
            return true;
        }

        v0.set(Float.NaN, Float.NaN, Float.NaN);
        acquireV2 = false;
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        if(!Float.isNaN(v0.x)) {

            // The depth lookup takes y counted from the window bottom, while unproject takes the
            // top-based screenY with that depth, giving the world point on the surface under the
            // cursor.
            float z = ScreenUtilities.getDepthFromBuffer(screenX, Gdx.graphics.getHeight() - screenY);
            v1.set(camera.unproject(new Vector3(screenX, screenY, z)));
            v1depth = z;

            // Recomputed on each drag so the outline follows whichever plane the diagonal
            // currently lies in.
            calculateNormal();

            return true;
        }

        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {

        float z = ScreenUtilities.getDepthFromBuffer(screenX, Gdx.graphics.getHeight() - screenY);
        mousePoint.set(camera.unproject(new Vector3(screenX, screenY, z)));

        EventDriver.getDriver().deliverEvent(new Event(SceneEvent.MSG.name(), mousePoint.toString()));

        if(acquireV2) {
            // The cursor is unprojected at v1's screen depth, and its world distance from v1 gives
            // the size. project returns y from the bottom, so for window height 720, cursor y 300
            // and v1 at y 300, the sign comes from 420 - 300 = 120, which is positive.
            Vector3 v1Screen = camera.project(v1.cpy());
            Vector3 v2Screen = new Vector3(screenX, screenY, v1Screen.z);

            height = camera.unproject(v2Screen.cpy()).sub(v1).len() * Math.signum(Gdx.graphics.getHeight() - screenY - v1Screen.y);
        }

        return true;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    @Override
    public void draw(ModelBatch batch) {
        // The provider is asked for a shader for an empty Renderable, and the result is cast to
        // DiffuseShader so its program can draw the outline.
        DiffuseShader shader = (DiffuseShader)batch.getShaderProvider().getShader(new Renderable());
        draw(shader.getProgram());
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void handle(Event event) {

        // valueOf throws IllegalArgumentException for a topic that is not a SceneEvent name.
        SceneEvent sceneEvent = SceneEvent.valueOf(event.getTopic());

        switch (sceneEvent) {
            case TARGET_CAMERA_CHANGED:
                cameraChanged(event);
                break;
            default:
                break;
        }
    }

    private void cameraChanged(Event event) {
        // Data that is not a Camera is ignored, and the current camera stays in use.
        if(event.getData() instanceof Camera) {
            setCamera((Camera)event.getData());
        }
    }
}
