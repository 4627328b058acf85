/*
 * Shows one object in a 3D editor view: a dark ground plane and two line grids, a perspective
 * camera driven by a TargetCamera, a ModelBatch whose shader provider always returns a single
 * DiffuseShader, and a scene2d UI stage. The constructor builds these in order, then subscribes to
 * scene events that add, insert or remove entries in sceneObjects, a list also shared with the
 * input handler. setObject shifts the object so its position sits at the origin and keeps that
 * shift in transform; addObjectsToScene applies the inverse to every listed object before turning
 * each into a WorldObject for the current scene. The selection is static, so all instances share
 * it.
 */
package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.model.ProjectManager;
import dressing.ui.parts.GdxPart;

import melrorio.object3d.GeometryObject;
import melrorio.object3d.Object3D;
import melrorio.object3d.ObjectModel;
import melrorio.object3d.PolygonBuilder;
import melrorio.object3d.WorldObject;
import melrorio.object3d.WorldObjectFactory;
import melrorio.scenes.SceneEvent;
import melrorio.shaders.DiffuseShader;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ObjectEditorController implements EventHandler {
    private WorldObject object;
    /**
     * Holds the centering translation from the latest setObject call; addObjectsToScene inverts
     * it, so it must not change between the two.
     */
    private final Matrix4 transform = new Matrix4();
    private Stage uiStage;
    ObjectEditorUILayer uiLayer;
    /**
     * The input handler receives this same list, so objects added or removed here are the ones it
     * works with.
     */
    private final ArrayList<Object3D> sceneObjects = new ArrayList<>();
    private ArrayList<ModelInstance> grid;
    private ModelBuilder modelBuilder = new ModelBuilder();
    private DiffuseShader shader;
    private ShaderProgram program;
    private ModelBatch batch;
    private Camera camera;
    private TargetCamera cameraController;
    ObjectEditorInputHandler inputHandler;
    private static Object3D selection;

    public ObjectEditorController() {
        createGrid();
        setUpCamera();
        prepareBatch();
        prepareUILayer();
        // Runs last because the input handler needs uiStage and cameraController, which the
        // earlier steps create.
        prepareInput();
        subscribe(SceneEvent.OBJECT_CREATED.name(), SceneEvent.REMOVE_OBJECT_REQUEST.name(), SceneEvent.INSERT_3D_MODEL.name());
    }

    private void prepareInput(){
        inputHandler = new ObjectEditorInputHandler(uiStage, cameraController, sceneObjects);
        inputHandler.processInput();
    }

    private void prepareUILayer() {
        uiStage = new Stage(new ScreenViewport());
        uiLayer = new ObjectEditorUILayer();
        uiLayer.setFillParent(true);
        uiLayer.setDebug(true, false);
        uiStage.addActor(uiLayer);
    }

    private void createGrid() {
        final int attributes = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
        Material largeGridMtl = new Material();
        Color lightGray = new Color(0.65f, 0.65f, 0.65f, 1);
        largeGridMtl.set(ColorAttribute.createDiffuse(lightGray));

        Material smallGridMtl = new Material();
        Color darkGray = new Color(0.4f, 0.4f, 0.4f, 1);
        smallGridMtl.set(ColorAttribute.createDiffuse(darkGray));

        // Both grids cover 100 by 100 units: 100 cells of 1 unit, and 1000 cells of 0.1 unit.
        Model largeGridModel = modelBuilder.createLineGrid(100, 100, 1f, 1f, largeGridMtl, attributes);
        Model smallGridModel = modelBuilder.createLineGrid(1000, 1000, 0.1f, 0.1f, smallGridMtl, attributes);
        Model plane = modelBuilder.createBox(100, 0.01F, 100, new Material(ColorAttribute.createDiffuse(0.1f, 0.1f, 0.1f, 0.8f)), attributes);
        ModelInstance planeInstance = new ModelInstance(plane);
        // Lowers the plane so its top face, at -0.05 + 0.005 = -0.045, lies just under the grid
        // lines at y = 0 and does not hide them.
        planeInstance.transform.setToTranslation(0, -0.05f, 0);
        grid = new ArrayList<>();
        grid.add(planeInstance);
        grid.add(new ModelInstance(largeGridModel));
        grid.add(new ModelInstance(smallGridModel));
    }

    private void setUpCamera() {
        // 67 degree field of view over the full window; with far at 30, grid parts more than 30
        // units from the camera are clipped.
        camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.near = 0.1f;
        camera.far = 30f;
        camera.up.set(0f, 1f, 0f);
        camera.position.set(0, 5, 10);
        camera.lookAt(0, 0, 0);
        camera.update();
        cameraController = new TargetCamera(camera, new Vector3(0, 0, 0));
    }

    public void render() {
        cameraController.update();
        Point point = GdxPart.scrollPane.getScrollPosition();
        Dimension dims = GdxPart.scrollPane.getSize();
        // Pads the layer to the visible part of the scroll pane (top, left, bottom, right); e.g.
        // window 1000x800, scroll position (100,50), pane 600x400 gives padding 50, 100, 350, 300.
        uiLayer.pad(point.y, point.x, Gdx.graphics.getHeight() - point.y - dims.height, Gdx.graphics.getWidth() - point.x - dims.width);
        uiLayer.invalidateHierarchy();
        // Advances the UI by a fixed step of about one 60 fps frame, not the measured frame time.
        uiLayer.act(0.017f);

        batch.begin(cameraController.getCurrentCamera());
        batch.getRenderContext().setDepthTest(GL20.GL_LESS);
        batch.render(grid);
        for (int i = 0; i < sceneObjects.size(); i++) {
            batch.render(sceneObjects.get(i));
        }
        if (selection != null) {
            // Boundaries are drawn with the diffuse shader's program while the batch is still
            // open.
            selection.drawBoundaries(shader.getProgram(), null);
        }
        batch.end();
        // A second pass so the input handler's overlays are drawn after the scene has been
        // flushed.
        batch.begin(cameraController.getCurrentCamera());
        inputHandler.draw(batch);
        batch.end();
        uiStage.draw();
    }

    private void prepareBatch() {
        shader = new DiffuseShader();
        shader.init();
        batch = new ModelBatch(
                new DefaultShaderProvider() {
                    @Override
                    protected Shader createShader(final Renderable renderable) {
                        return shader;
                    }

                    @Override
                    public Shader getShader(final Renderable renderable) {
                        return shader;
                    }
                });
    }

    private void createUI() {
        uiStage = new Stage(new ScreenViewport());
    }


    public WorldObject getObject() {
        return object;
    }

    public void setObject(WorldObject object) {
        this.object = object;
        // Rebuilds the mesh when none exists or the object asks for a refresh; the object must be
        // a GeometryObject or the cast fails.
        if (object.getModel() == null || object.isRequireRefrech()) {
            // Extrudes the geometry from bottom to top of the object, e.g. centre y 1.5 and height
            // 3 gives 0 to 3.
            Model model = PolygonBuilder.createModel((((GeometryObject) object).getGeometry()), object.getRealWorldPosition().y - object.getRealWorldDimension().y / 2, object.getRealWorldPosition().y + object.getRealWorldDimension().y / 2);
            object.setModel(new ObjectModel(model, null));
        }
        Object3D object3D = new Object3D(object.getModel().getModel());
        // move the object so that its center sits at the origin
        calculateTransform(object3D);
        object3D.transform.mul(transform);
        object3D.calculateProperties();
        sceneObjects.add(object3D);
        // The camera orbits the object's position recomputed after centering.
        cameraController.setOrbitCenter(object3D.getPosition());
    }

    /**
     * Overwrites the shared transform with the negated position, e.g. position (2,0,-3) gives a
     * translation of (-2,0,3).
     */
    private void calculateTransform(Object3D object3d) {
        Vector3 translation = object3d.getPosition();
        Quaternion rotation = new Quaternion();
        object3d.transform.getRotation(rotation, true);
        transform.setToTranslation(translation.cpy().scl(-1));
    }

    @Override
    public void handle(Event event) {
        // valueOf throws IllegalArgumentException for a topic that is not a SceneEvent name; only
        // the three subscribed topics arrive here.
        SceneEvent sceneEvent = SceneEvent.valueOf(event.getTopic());
        switch (sceneEvent) {
            case REMOVE_OBJECT_REQUEST:
                if (event.getData() instanceof Object3D) // the views' requests carry WorldObjects
                    removeObject((Object3D) event.getData());
                break;
            case OBJECT_CREATED:
                // The data is cast without a check, so anything but an Object3D throws
                // ClassCastException.
                sceneObjects.add((Object3D) event.getData());
                break;
            case INSERT_3D_MODEL:
                insertModelInstance(event);
                break;
        }
    }

    public static void setSelection(Object3D selection) {
        ObjectEditorController.selection = selection;
        // Subscribers are notified on every call, including when the selection is cleared with
        // null.
        EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_SELECTED.name(), selection));
    }

    private void insertModelInstance(Event event) {
        Object model = event.getData();
        // Event data that is not a Model is ignored.
        if (model instanceof Model) {
            sceneObjects.add(new Object3D((Model) model));
        }
    }

    private void removeObject(Object3D object) {
        sceneObjects.remove(object);
        // Clears the shared selection so render stops drawing boundaries of an object no longer in
        // the scene.
        if (selection == object) {
            selection = null;
        }
    }

    public void addObjectsToScene() {

        for (Object3D object : sceneObjects) {
            try {
                // The inverse undoes the centering from setObject, e.g. a shift of (-2,0,3) is
                // reversed by (2,0,-3), before world properties are recomputed.
                object.transform.mul(transform.cpy().inv());
                object.calculateProperties();
                // Each Object3D becomes a WorldObject that is added to the project's current
                // scene.
                WorldObject worldObject = WorldObjectFactory.create(object);
                ProjectManager.getManager().getCurrentScene().addActor(worldObject, false);
            } catch (Exception e) {
                e.printStackTrace();
                // tell the user, and add none of the objects that follow
                Display.getDefault().asyncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(), "Ajouter a la scene",
                        "L'objet n'a pas pu être ajouté à la scène, ni ceux qui le suivent : " + e.getMessage()));
                // Leaves the loop, so objects already added stay in the scene.
                return;
            }
        }

    }
}
