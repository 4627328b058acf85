/*
 * Keeps a 3D room view in step with the current scene of the project manager, routes scene events
 * to selection, hiding, quotation and reload actions, and exports the scene to files, report
 * images or an external renderer. Construction runs setup in a fixed order: camera and its
 * controller, then shader and batch, then the UI stage, then input, because input setup reads the
 * camera controller and the stage. The rendered objects live in the actors list, wall fragments
 * are reached through the walls list, and hidden objects are parked in hiddenActors until
 * unhideAll restores them. refresh, reloadActors and several event branches end in
 * initializeActors or in per-object rebuilds, often deferred to the render thread with
 * Gdx.app.postRunnable. Events are ignored until setHandleEvent(true) is called.
 */
package melrorio.screens.room3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import dressing.config.WorkspaceConfiguration;
import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.io.IOUtilities;
import dressing.model.ProjectManager;
import dressing.ui.ChangeCommandController;
import dressing.ui.ProgressBarMonitor;

import melrorio.Commun.ScreenController;
import melrorio.Commun.ScreenshotFactory;
import melrorio.ModelViewer;
import melrorio.assets.ModelExporter;
import melrorio.fabs3d.WoodCovering;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.ModeledObject;
import melrorio.object3d.Object3D;
import melrorio.object3d.Object3DFactory;
import melrorio.object3d.ObjectModel;
import melrorio.object3d.PlinthObject;
import melrorio.object3d.PolygonBuilder;
import melrorio.object3d.Wall;
import melrorio.object3d.WallSide;
import melrorio.object3d.WorldObject;
import melrorio.quotation.Object3DQuotationManager;
import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.DrawableInputProcessor;
import melrorio.screens.ObjectEditor.ObjectSelector;
import melrorio.screens.ObjectEditor.ScreenUtilities;
import melrorio.shaders.SceneShader;
import melrorio.ui.ActionItem;
import melrorio.ui.ObjectMenuList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

import zaldalix.graphics.InstancedSceneExporter;
import zaldalix.graphics.SceneExporter;
import zaldalix.graphics.quotations.OrthogonalQuotationManager;

public class Room3DController implements EventHandler,Disposable, ScreenController<Object3D> {

	/**
	 * The perspective camera; takeWallViews hands it back to the controller after each
	 * orthographic capture.
	 */
	private PerspectiveCamera camera;

		
	/**
	 * Rendered, pickable objects built from scene objects; wall fragments are not kept here but
	 * reached through walls.
	 */
	private final ArrayList<Object3D> actors= new ArrayList<Object3D>();

	/**
	 * Walls whose fragments are rendered and picked alongside actors; initializeActors adds each
	 * wall only once.
	 */
	private final ArrayList<Wall> walls=new ArrayList<>();
	
	/**
	 * Objects taken out of actors by hide; unhideAll moves them back and empties this list.
	 */
	private final ArrayList<Object3D> hiddenActors=new  ArrayList<Object3D>();

	/**
	 * Holds the current camera (perspective or orthographic) and the orbit centre set from the
	 * scene bounds.
	 */
	private MouseOnlyCameraController cameraController;

	/** bacth to render the scene 	 */
	public ModelBatch sceneBatch;
	/**shader for rendering scene 	 */
	public SceneShader sceneShader;
	
	/**
	 * Midpoint of the scene bounds, used as the orbit centre; stays null until a scene with at
	 * least one object is loaded.
	 */
	private Vector3 kitchenCenter;
	private Stage uiStage;
	private ObjectSelector objectSelector;
	
	/**
	 * Shared quotation manager; a non-empty quotation list is treated as "quotations are on
	 * screen" by hide and UNHIDE_ALL.
	 */
	private Object3DQuotationManager quotationManager;
	
	private InputMultiplexer inputMultiplexer;

	/**
	 * Last selected object, set by OBJECT_SELECTED events or by reloadActor after a rebuild.
	 */
	private Object3D selection;

	/**
	 * Red diffuse material created in setUpShaders; this class only stores and exposes it.
	 */
	private Material selectionMtl;

	/**
	 * When non-null, draw() paints it on the UI batch.
	 */
	private DrawableInputProcessor activeProcessor;
	
	/**
	 * Shared controller created on the first getInstance call.
	 */
	private static Room3DController instance ;

	/**
	 * False by default, so handle drops every event until setHandleEvent(true) is called.
	 */
	private boolean handleEvent;
	
	/**
	 * Setup runs before subscribing, so the stage, selector and quotation manager exist before any
	 * event can reach handle.
	 */
	public Room3DController() {
		init();
		subscribeToEvents();
	}
	
	private void subscribeToEvents() {
			// Topics handled from construction on; refresh adds OBJECT_SELECTED,
			// DISPLAY_ACTIONS_MENU and REFRESH_OBJECT.
			subscribe(SceneEvent.CLEAR_KEYBOARD_FOCUS.name(),	SceneEvent.HIDE_OBJECT.name(), SceneEvent.UNHIDE_ALL.name(), SceneEvent.ISOLATED_VIEW.name(),
					SceneEvent.QUOTS_REQUEST.name(), SceneEvent.HIDE_QUOTS.name(), SceneEvent.EDIT_OBJECT.name(), SceneEvent.MODIFY_OBJECT.name(),
					SceneEvent.OBJECT_CHANGED.name(), SceneEvent.DELETE_OBJECT.name());
	}

	public static Room3DController getInstance() {
		// Locking on the class keeps two threads calling this at the same time from each building
		// an instance.
		synchronized (Room3DController.class) {
			if (instance == null) {
				instance = new Room3DController();
			}
			return instance;
		}
	}
	
	private void init() {
		// setUpCamera must run before setUpInput, which reads cameraController; the stage must
		// also exist before it is added to the multiplexer.
		setUpCamera();
		setUpShaders();
		setUpUiLayer();
		setUpInput();
		quotationManager=Object3DQuotationManager.getManager();
	}
	
	public void test() {
	
	}

	private void setUpUiLayer () {
        	this.uiStage=new Stage(new ScreenViewport());
	}
	
	private void setUpInput() {
		// The selector receives a snapshot list, not a live view, so initializeActors and
		// reloadActor hand it a fresh one with setObjects.
		objectSelector=new ObjectSelector(cameraController.getCurrentCamera(), getSelectionActors());
		inputMultiplexer=new InputMultiplexer();
		// InputMultiplexer offers each event to processors in insertion order until one consumes
		// it, so UI widgets win over object picking, and picking wins over camera movement.
		inputMultiplexer.addProcessor(uiStage);
		inputMultiplexer.addProcessor(objectSelector);
		inputMultiplexer.addProcessor(cameraController);
		Gdx.input.setInputProcessor(inputMultiplexer);
	}

	/**
	 * Builds a fresh list of actors plus every wall fragment, skipping fragments already present
	 * by equals; the contains check makes this quadratic in the number of objects.
	 */
	private ArrayList<Object3D> getSelectionActors() {
		ArrayList<Object3D> selectionActors=new ArrayList<>();
		selectionActors.addAll(actors);
		for(Wall wall:this.walls) {
			List<Object3D> fragments = Arrays.asList(wall.get3DObjects());
			for(Object3D fragment:fragments) {
				if(!selectionActors.contains(fragment))
					selectionActors.add(fragment);
			}
		}
		return selectionActors;
	}

	private void setUpShaders() {
		//inititialize the shader for the scene
			this.sceneShader = new SceneShader();
			sceneShader.init();
			// Both the creation hook and the lookup return the single sceneShader, so every
			// renderable is drawn with it and no per-renderable shader is built.
			sceneBatch = new ModelBatch(new DefaultShaderProvider() {
			    @Override
			    protected Shader createShader (final Renderable renderable) {
			             return sceneShader;
			    }

				public Shader getShader(Renderable renderable) {
					 return sceneShader;
				};
			});
		this.selectionMtl=new Material(ColorAttribute.createDiffuse(Color.RED));
	}

	private void setUpCamera(){
		// 67 degree field of view with the viewport sized to the current window; the camera starts
		// at (5,1,15) looking at (5,1,5), ten units back along +z.
		camera= new PerspectiveCamera(67, Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
		camera.position.set(5f, 1f, 15f);
		 camera.lookAt(5,1,5);
        camera.near = 0.2f;
        // Anything nearer than 0.2 or farther than 50 units from the camera is clipped.
        camera.far = 50f;
        camera.up.set(0,1,0);
        camera.update();
        
        //set the controller for the perspective camera 
        cameraController = new MouseOnlyCameraController(camera);
	}
	
	public void initializeActors() {
		// Hidden objects are put back into actors first, so the stale-object check below also
		// covers them and none are lost when hiddenActors is emptied.
		unhideAll();
		this.hiddenActors.clear();
		removeDeletedOrModifiedObjects();
		// Returns scene objects that have no actor yet, matched by identity.
		ArrayList<WorldObject> sceneObjects=fetchNewObject();
		try {
		    // The containment manager contributes extra world objects; on IOException they are
		    // skipped and the pass continues with the scene objects alone.
		    ContainmentManager.getManager().init(); 
			ArrayList<WorldObject> additions=ContainmentManager.getManager().execute();
			sceneObjects.addAll(additions);
		}catch (IOException e) {
			e.printStackTrace();
		}
		for (WorldObject object : sceneObjects) {
		    try {
		    if(object instanceof Wall) {
					Wall wall=(Wall) object;
					if(!walls.contains(wall)){
						walls.add(wall);
					}
					// Fragments are rebuilt only when the wall is flagged, and the flag is cleared
					// right after.
					if(wall.isRequireRefrech()) {
						wall.buildFragments();
						wall.setRequireRefrech(false);
					}
			}else if(object.isRequireRefrech() && object instanceof PlinthObject){
				((PlinthObject)object).prepareModel();
			}else if(object.isRequireRefrech() && object instanceof WoodCovering){
				((WoodCovering)object).prepareModel();
			}else if(object.getType()==WorldObject.ObjectType.POLY && (object.getModel()==null || object.isRequireRefrech())){
					// Extrudes the polygon between the object's bottom and top: position y minus
					// and plus half the height, e.g. y 1.0 and height 0.4 give 0.8 to 1.2.
					Model model=PolygonBuilder.createModel(((GeometryObject)object).getGeometry(),object.getRealWorldPosition().y-object.getRealWorldDimension().y/2, object.getRealWorldPosition().y+object.getRealWorldDimension().y/2);
					object.setModel(new ObjectModel(model, null));
				}
			// The refresh flag is cleared for every object, whatever branch ran, so the next pass
			// does not rebuild it again.
			object.setRequireRefrech(false);
			// Kitchen elements go through the factory; any other object gets an actor only if it
			// has a model by now.
			if(object instanceof KitchenElement) {
				 actors.add(Object3DFactory.create3DObject((KitchenElement)object));
			}else if(object!=null && object.getModel()!=null){
				actors.add(new Object3D(object));
			 }
		    }catch(Exception e) {
		    	e.printStackTrace();
		    }
		}
		//calculate new properties for new objects 
		for (Object3D actor : this.actors) {
			actor.calculateProperties();
			actor.calculateEffectiveBoundingBox();
			actor.updatePosition();		
		}
		objectSelector.setObjects(getSelectionActors());
		Vector3[] bounds = getSceneBoundaries();
		if(bounds[0].x>bounds[1].x)//an empty scene has no bounds: the orbit centre stays
			return;
		// Midpoint of the bounds, e.g. min (0,0,0) and max (4,2,3) give (2,1,1.5); add mutates
		// bounds[0], which is a fresh vector.
		kitchenCenter = bounds[0].add(bounds[1]).scl(0.5f);
		cameraController.setOrbitCenter(kitchenCenter);
	}

	
	/**
	 * An actor is kept only if its world object is still in the scene and not flagged for refresh;
	 * wall-side actors are instead removed when their wall is flagged or gone. Walls follow the
	 * same rule, and removed walls have their fragment models disposed.
	 */
	private void removeDeletedOrModifiedObjects() {
		ArrayList<Object3D> objectsToRemove = new ArrayList<>();
		for(Object3D object:this.actors) {
			if(ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(object.getWorldObject()))
				if(!object.getWorldObject().isRequireRefrech())
					continue;
			if(object.getWorldObject() instanceof WallSide){
				Wall wall=((WallSide)object.getWorldObject()).getWall();
				if(wall.isRequireRefrech() || !ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(wall))
					objectsToRemove.add(object);
			}else {
				objectsToRemove.add(object);
			}
		}
		this.actors.removeAll(objectsToRemove);
		
		ArrayList<Wall> removedWall= new ArrayList<>();
		for(Wall wall:this.walls) {
			if(ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(wall))
				if(!wall.isRequireRefrech())
					continue;
			removedWall.add(wall);
		}
		this.walls.removeAll(removedWall);
		for(Wall wall:removedWall) {
        	try {
				// A failure disposing one wall's fragments is printed and the other removed walls
				// are still processed.
				Arrays.asList(wall.get3DObjects()).stream().forEach(wallObject->wallObject.model.dispose());
			}catch(Exception e) {
				e.printStackTrace();
			}
        }
		for(Object3D disposedObject:objectsToRemove) {
			// Models of MODELED objects are left undisposed here; cleanUp still runs for every
			// removed actor.
			if(disposedObject.getWorldObject().getType()!=WorldObject.ObjectType.MODELED)
				disposedObject.model.dispose();
			try {
				disposedObject.cleanUp();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		objectsToRemove.clear();
		System.gc();
	}

	/**
	 * Linear identity search of actors for each scene object, so the cost grows with scene size
	 * times actor count.
	 */
	private ArrayList<WorldObject> fetchNewObject() {
		ArrayList<WorldObject> newObjects=new ArrayList<>();
		for(WorldObject worldObject:ProjectManager.getManager().getCurrentScene().getSceneObjects()) {
			//if this is a new object then we add it to 3D rendered objects
			boolean skip=false;
			for( Object3D object3D:this.actors) {
				if(worldObject==object3D.getWorldObject()){
					skip=true;
					break;
				}
			}
			if(skip)
				continue;
			newObjects.add(worldObject);
		}
		return newObjects;
	}
	
	/**
	 * Returns {min, max} over actors and wall fragments. With no objects, min stays at positive
	 * infinity and max at negative infinity. An object whose bounds start with NaN is dropped from
	 * the current scene and from actors and left out of the result.
	 */
	public Vector3[] getSceneBoundaries() {
		Vector3 min = new Vector3 (Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY), max = new Vector3 (Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY);
		Vector3[] bounds;
		ArrayList<Object3D> actorsToDelete=new ArrayList<>();
		ArrayList<Object3D> objs = new ArrayList<>();
		objs.addAll(this.actors);
		for(Wall wall:walls) {
			objs.addAll(Arrays.asList(wall.get3DObjects()));
		}
		for(Object3D object:objs) {
			bounds=object.getBounds();
			if(Float.isNaN(bounds[0].x)) {
				actorsToDelete.add(object);
				ProjectManager.getManager().getCurrentScene().removeWorldObject(object.getWorldObject());
				continue;
			}
			min.set(Math.min (min.x, bounds[0].x), Math.min (min.y, bounds[0].y),Math.min (min.z, bounds[0].z));
			max.set(Math.max (max.x, bounds[1].x), Math.max (max.y, bounds[1].y),Math.max (max.z, bounds[1].z));
		}
		actors.removeAll(actorsToDelete);
		return new Vector3[] {min, max};
	}

	
	/**
	 * Reinstalls the multiplexer as the global input processor, then rebuilds actors from the
	 * current scene.
	 */
	public void refresh() {
		//INITIALIZE ACTOR: create the models to render using fetched objects if needed 
		Gdx.input.setInputProcessor(inputMultiplexer);
		initializeActors();
		//REGISTER LISTENERS
		subscribe(SceneEvent.OBJECT_SELECTED.name(),SceneEvent.DISPLAY_ACTIONS_MENU.name(), SceneEvent.REFRESH_OBJECT.name());
		// The scene's refresh flag is cleared once actors match it.
		ProjectManager.instance.getCurrentScene().requireRefresh=false;
		test();
	}
	
    /**
     * Gathers actors, world-space copies of their addons and all wall fragments. Without asFolder
     * it writes an instanced scene to "3DScene" in the project directory and returns the
     * exporter's result. With asFolder it rebuilds the "3d scene" folder, writes each object as
     * objectN starting at object1, and returns the folder path, or null if any object failed.
     */
    public String export3DElements(boolean asFolder) {
    	
    	ArrayList<Object3D> objects = new ArrayList<>();
    	int c=0;
    	for(Object3D object:this.actors) {
    		objects.add(object);
    		for(Object3D addon: object.getAddons()) {
    			Object3D addonCopy = new Object3D(addon.model);
    			// cpy keeps the parent's transform intact, since mul changes its receiver; the
    			// addon's local transform is composed after the parent's.
    			addonCopy.transform.set(object.transform.cpy().mul(addon.transform));
    			objects.add(addonCopy);
    		}
    	}
    	for(Wall wall:walls) {
			objects.addAll(Arrays.asList(wall.get3DObjects()));
		}
    	if(!asFolder) {
			InstancedSceneExporter sceneExporter= new InstancedSceneExporter();
			return sceneExporter.exportScene(objects, ProjectManager.getManager().getCurrentProject().getProjectDirectory()+File.separator+"3DScene");
		}
    	
		String dir = ProjectManager.getManager().getCurrentProjectDirectory();
		File root= new File(dir+File.separator+"3d scene");
		if(root.exists())
			IOUtilities.deleteFolder(root);
		root.mkdirs(); 

		
		int size=objects.size();
		// syncExec blocks until the SWT thread has set the progress task count.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				ProgressBarMonitor.setTasks(size);
			}});
		ModelExporter modelExporter= new ModelExporter();
		modelExporter.clearRessources();
		int failed=0;
		for(int i=0;i<size;i++) {
			try {
			       Model model=objects.get(i).model;
			       Object3D object3D = objects.get(i);
			       Node node = object3D.nodes.get(0);
			       // The exported placement is the object's transform times its first node's
			       // global transform.
			       Matrix4 transform =object3D.transform.cpy().mul(node.globalTransform);
			       modelExporter.setTransform(transform);
			        UUID id=null;
					if(object3D.getWorldObject()!=null)
						id=object3D.getWorldObject().getUuid();
					// MODELED objects with a UUID are exported by id; everything else is exported
					// from its mesh with a "texture" name.
					if(id!=null && object3D.getWorldObject().getType()==WorldObject.ObjectType.MODELED){
						c++;
						modelExporter.exportModel(root.getAbsolutePath(), ("object"+c),id);
					}else {
						c++;
			            modelExporter.exportModelInstance(model, root.getAbsolutePath(), ("object"+c), "texture");
					}
			       
			}catch(Exception e) {
				System.err.println("error exporting model!!");
				failed++;
			}		
		
		}
		// null: objects are missing from the folder
		return failed == 0 ? root.getAbsolutePath() : null;
    }
	
	
	/**
	 * Writes the instanced scene, then starts the configured engine executable with the scene path
	 * as its only argument, in the executable's folder with inherited IO; the process is not
	 * waited on.
	 */
	public void enhancedRender() {
		String sceneDir=export3DElements(false);
		String cmd=WorkspaceConfiguration.MONKEY_ENGINE;
		ProcessBuilder pb = new ProcessBuilder(cmd,sceneDir);
		pb.directory(new File(WorkspaceConfiguration.MONKEY_ENGINE).getParentFile());
		pb.inheritIO();
		pb.environment();
		System.err.println("executing command:"+cmd);
		try {
			pb.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The folder export runs on the calling thread; the dialogs run later on the SWT thread. On
	 * failure an error is shown and no folder is asked for; on success the "3d scene" folder, the
	 * same name export3DElements uses, is copied to the chosen path.
	 */
	public void exportScene() {
		boolean exported = export3DElements(true) != null;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Shell shell = new Shell(Display.getCurrent());
				if (!exported)
					MessageDialog.openError(shell, "Exporter vers un dossier", "Des objets de la scène n'ont pu être exportés.");
				DirectoryDialog fileDialog = new DirectoryDialog(shell);
				fileDialog.setText("select folder");
				String path = exported ? fileDialog.open() : null;
				shell.dispose();
				if (path != null) {
					SceneExporter sceneExporter= new SceneExporter();
					String sceneFolder = ProjectManager.getManager().getCurrentProjectDirectory()+File.separator+"3d scene";
					sceneExporter.exportScene(sceneFolder,path);
				}
			}
		});
	}
	
	/**
	 * Same folder export as export3DElements, into "3d plumbing scene", without addon copies. Each
	 * object's world object is read before any null check, so an object without one throws, is
	 * caught and counts as failed. Returns the folder path, or null if any object failed.
	 */
	public String exportSceneForTechnicalReport() {
		String dir = ProjectManager.getManager().getCurrentProjectDirectory();
		File root= new File(dir+File.separator+"3d plumbing scene");
		if(root.exists())
			IOUtilities.deleteFolder(root);
		root.mkdirs(); 

		int c=0;
		ArrayList<Object3D> objs = new ArrayList<>();
		objs.addAll(this.actors);
		for(Wall wall:walls) {
			objs.addAll(Arrays.asList(wall.get3DObjects()));
		}
		int size=objs.size();
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				ProgressBarMonitor.setTasks(size);
			}});
		ModelExporter modelExporter= new ModelExporter();
		modelExporter.clearRessources();
		int failed=0;
		for(int i=0;i<size;i++) {
			try {
			       Model model=objs.get(i).model;
			       Object3D object3D = objs.get(i);
			       Node node = object3D.nodes.get(0);
			       Matrix4 transform =object3D.transform.cpy().mul(node.globalTransform);
			       modelExporter.setTransform(transform);
			        UUID id=null;
					if(object3D.getWorldObject().getUuid()!=null) ; 
					id=object3D.getWorldObject().getUuid();
					if(id!=null && object3D.getWorldObject().getType()==WorldObject.ObjectType.MODELED){
						c++;
						modelExporter.exportModel(root.getAbsolutePath(), ("object"+c),id);
					}else {
						c++;
			            modelExporter.exportModelInstance(model, root.getAbsolutePath(), ("object"+c), "texture");
					}
			       
			}catch(Exception e) {
				System.err.println("error exporting model!!");
				failed++;
			}		
		
		}
		// Exporter resources are released once all objects are written.
		modelExporter.clearRessources();
		modelExporter=null;
		System.gc();
		return failed == 0 ? root.getAbsolutePath() : null;
	}

	
	
	/**
	 * Releases the batch and empties the actor list.
	 */
	public void dispose() {
		sceneBatch.dispose();
		actors.clear();
	}
	
	public MouseOnlyCameraController getCameraController() {
		return cameraController;
	}

	/**
	 * The quotations are drawn after the stage with its batch, so they appear over the UI widgets.
	 */
	public void renderUI() {
		uiStage.act();
		uiStage.draw();
	    quotationManager.draw(uiStage.getBatch());
	}
	
	public ArrayList<Object3D> getActors() {
		return actors;
	}

	public void setActors(ArrayList<Object3D> actors) {
		this.actors.clear();
		this.actors.addAll(actors);
	}

	@Override
	public void handle(Event event) {
		if(!handleEvent)
			return;
		// valueOf throws IllegalArgumentException for a topic name that is not a SceneEvent
		// constant.
		SceneEvent eventType=SceneEvent.valueOf(event.getTopic());
		switch(eventType) {
		case DISPLAY_ACTIONS_MENU:
			displayRightClickMenu(event); 
			break;
		case OBJECT_SELECTED:
			makeSelection(event.getData());
			break;
			case CLEAR_KEYBOARD_FOCUS:
				uiStage.setKeyboardFocus(null);
				break;
		case HIDE_OBJECT:
			hide(event.getData());
			break;
		case UNHIDE_ALL:
			unhideAll();
			// Quotations are regenerated only if some are currently shown, so restored objects get
			// their dimensions back.
			if(!quotationManager.getQuotations().isEmpty())
				requsetQuotations(true);
			break;
			case OBJECT_DROP: 
				// The drop is processed later on the render thread via postRunnable.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						objectDropped((Map)event.getData());
					}
				});
				break;
			case QUOTS_REQUEST: 
				requsetQuotations(true);
				break;	
			case OBJECT_CHANGED:
				reloadActor((WorldObject)event.getData());
				break;	
			case REFRESH_OBJECT:
				reloadActor((WorldObject[])event.getData());
				break;
			case HIDE_QUOTS: 
				requsetQuotations(false);
				break;
			case DELETE_OBJECT: 
				removeActor(event.getData());
				break;
			default:break;
		   
		}
	}
	

	
	
	/**
	 * With display true, visible kitchen-element actors become the quotation sources; with false
	 * an empty list is sent and the shader leaves quotation mode. The sources and current camera
	 * go out in a GENERATE_QUOTS event.
	 */
	private void requsetQuotations(boolean display) {
		ArrayList<Object3D> quotationsSource= new ArrayList<>();
		if(display) {
			for(Object3D object:this.actors) {
				if((object.getWorldObject() instanceof KitchenElement) && !object.getWorldObject().isHidden())
				quotationsSource.add(object);
			}
		}
		sceneShader.setQuotsMode(display);
		HashMap<String,Object> args=new HashMap<>();
		args.put("sources", quotationsSource);
		args.put("camera", cameraController.getCurrentCamera());
		EventDriver.getDriver().deliverEvent(SceneEvent.GENERATE_QUOTS, args);
	}

	private void objectDropped(Map dropData) {
		try {
			WorldObject object = (WorldObject)dropData.get("object");
			Vector2 location=(Vector2) dropData.get("location");
			// Drop locations have y growing downward, so y is flipped before unprojecting, e.g.
			// window height 800 and drop y 200 give 600.
			Vector3 position =ScreenUtilities.getRealWorldPoint((int)location.x,  Gdx.graphics.getHeight() -(int) location.y,cameraController.getCurrentCamera());
			// The object's centre is raised by half its height, e.g. a 0.9 tall object dropped at
			// y 0 is centred at 0.45.
			object.setRealWorldPosition(position.add(0, object.getRealWorldDimension().y / 2, 0));
			ProjectManager.getManager().getCurrentScene().addActor(object,true);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	

	
	/**
	 * Renders a kitchen element twice at 1080, with its dimensions scaled by (1.2, min(1.2,
	 * 2/height), ±2). For dimensions (0.6, 0.9, 0.5), 2/0.9 is about 2.22, so y uses 1.2 and the
	 * vectors are (0.72, 1.08, 1.0) and (0.72, 1.08, -1.0).
	 */
	private void invokeModelViewer(Object data) {
		if(data instanceof KitchenElement){
			KitchenElement element = (KitchenElement)data;
			Vector3 dimensions=new Vector3(element.getRealWorldDimension().x, element.getRealWorldDimension().y, element.getRealWorldDimension().z);
			ModelViewer viewer;
			try {
				viewer = new ModelViewer(1080, 1);
				viewer.render((KitchenElement)data, dimensions.cpy().scl(1.2f,Math.min(1.2f, 2/dimensions.y),2));
				viewer.render((KitchenElement)data, dimensions.cpy().scl(1.2f,Math.min(1.2f, 2/dimensions.y),-2));
				viewer.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}

	public void draw() {
		// Keeps the selector picking with whichever camera is current, perspective or
		// orthographic.
		objectSelector.setCamera(cameraController.getCurrentCamera());
		if(this.activeProcessor!=null)
			this.activeProcessor.draw(uiStage.getBatch());
	}
	
	private void displayRightClickMenu(Event event) {
		HashMap<String,Object> info = (HashMap<String, Object>) event.getData();
		Vector3 location=(Vector3) info.get("location");
		@SuppressWarnings("unchecked")
		List<ActionItem> actions=(List<ActionItem>) info.get("actions");
		ObjectMenuList menu=ObjectMenuList.getInstance(actions);
		// Subtracting the menu height puts the menu's top edge at the click location, since stage
		// y grows upward.
		menu.setPosition(location.x, location.y-menu.getHeight());
		uiStage.addActor(menu);
	}
	
	
	/**
	 * Null or non-Object3D data leaves the previous selection in place.
	 */
	private void makeSelection(Object selection) {
		if(selection!=null && selection instanceof Object3D) {
             this.selection =(Object3D) selection;
		}
	}
	
	public Object3D getSelection() {
		return selection;
	}

	public void setSelection(Object3D selection) {
		this.selection = selection;
	}

	public Material getSelectionMtl() {
		return selectionMtl;
	}

	public void setSelectionMtl(Material selectionMtl) {
		this.selectionMtl = selectionMtl;
	}

	public Stage getUiStage() {
		return uiStage;
	}

	public void setUiStage(Stage uiStage) {
		this.uiStage = uiStage;
	}

	
	public void hide(Object obj) {
		if(obj!=null && obj instanceof WorldObject) {
			// Only objects found in actors are hidden through this path, since getObject searches
			// actors alone.
			Object3D obj3D = getObject((WorldObject) obj);
			if(obj3D!=null)
			hide(obj3D);
		}
	}
	
	/**
	 * Removes the object from actors. If it is a wall fragment, its world object is only flagged
	 * hidden, because fragments stay in their wall. The object is recorded once in hiddenActors,
	 * and shown quotations are regenerated.
	 */
	public void hide(Object3D object) {
		if(object==null) {
			return;
		}
		if(actors.contains(object))
			actors.remove(object);
		for(Wall wall:walls) {
			for(Object3D frag:wall.get3DObjects()) {
				if(frag.equals(object)) {
					WorldObject wo = frag.getWorldObject();
					if(wo!=null)
						wo.setHidden(true);
					break;
				}
			}
		}
		if(!this.hiddenActors.contains(object))
			this.hiddenActors.add(object);
		if(!quotationManager.getQuotations().isEmpty())
			requsetQuotations(true);
	}
	/**
	 * Moves every parked object back into actors and clears the hidden flag on all wall fragments.
	 */
	public void unhideAll() {
		actors.addAll(this.hiddenActors);
		this.hiddenActors.clear();
		for(Wall wall:walls) {
			for(Object3D frag:wall.get3DObjects()) {
				frag.getWorldObject().setHidden(false);
			}
		}
	}

	public void isolateObject(Object3D object) {
		// Targets are collected first and hidden afterwards, because hide removes from actors and
		// changing it mid-iteration would throw ConcurrentModificationException.
		ArrayList<Object3D> toHide=new ArrayList<>();
		for(Object3D actor:this.actors) {
			if(actor==object || actor.intersects(object))
				continue;
			toHide.add(actor);
		}
		for(Object3D actor:toHide){
			hide(actor);
		}
		
	}
	
	/**
	 * For each wall fragment: switches to an orthographic view facing it, renders the non-wall
	 * actors plus that fragment, saves reporting/vueN.png (N being the fragment's index),
	 * generates orthogonal quotations and keeps their SVG. A fragment with no other actors to
	 * render produces no image or SVG.
	 */
	public List<String> takeWallViews() {
		System.out.println("taking wall screenshots");
		List<String> wallViews=new ArrayList<String>();
		ArrayList<Object3D> wallSides=new ArrayList<>();
		for(Wall wall:this.walls) {
			wallSides.addAll(Arrays.asList(wall.get3DObjects()));
		}		
		ArrayList<String> wallViewsCapture=new ArrayList<>();
		OrthogonalQuotationManager quotationManager = new OrthogonalQuotationManager();
		for(Object3D wallSide:wallSides) {
			this.cameraController.setToProjectionAgainst(wallSide,true);
			// Image height 720 with the aspect ratio of the orthographic viewport.
			ModelViewer modelViewer = new ModelViewer(720, cameraController.getOrthoCamera().viewportWidth/cameraController.getOrthoCamera().viewportHeight);
			ArrayList<Object3D> renderable=new ArrayList<>();
			actors.forEach(actor->{if(!(actor.getWorldObject() instanceof WallSide)) {renderable.add(actor);}});
			if(!renderable.isEmpty()) {
			renderable.add(wallSide);
			Pixmap pixmap = modelViewer.render(renderable,cameraController.getCurrentCamera());
			String path = ProjectManager.getManager().getCurrentProject().getProjectDirectory()+File.separator+"reporting"+File.separator+"vue"+wallSides.indexOf(wallSide)+".png";
			File file = new File(path);
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
				ScreenshotFactory.savePixmapAsPng(pixmap, path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			quotationManager.setSources(renderable);
			quotationManager.setCamera(cameraController.getOrthoCamera());
			quotationManager.setBuffer(modelViewer.getFrameBuffer());
			String folder = ProjectManager.getManager().getCurrentProjectDirectory()+File.separator+"reporting";
			// The reporting folder prefix of the image path is replaced with a server base
			// address, so the SVG refers to the PNG by URL.
			quotationManager.setImageURL(path.replace(folder, "http://localhost:8080"));
			quotationManager.generateQuotations();
			String svg = quotationManager.exportSVG();
			wallViewsCapture.add(svg);
			
			}
			modelViewer.dispose();
			// After each wall side, everything is unhidden and the controller goes back to the
			// perspective camera.
			this.unhideAll();//unhide all object
		this.cameraController.setCurrentCamera(this.camera);//set the controller to render using perspective
		
		}
		return wallViewsCapture;
	}

	@Override
	public void clear() {
		
	}

	@Override
	public void reloadActors() {
		// Deferred to the render thread, where model building and disposal happen.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				initializeActors();
			}
		});		
	}

	@Override
	public Stage getUIStage() {
		return this.uiStage;
	}

	@Override
	public float[] getScales() {
		return null;
	}

	@Override
	public ChangeCommandController getChangeCommandController() {
		return null;
	}

	@Override
	public void rectifyPosition(Object3D object) {
	}

	/**
	 * Walls are skipped. For each other object with an actor, the old actor is removed at once and
	 * its replacement is built later on the render thread by type, checking kitchen element first,
	 * then plinth, geometry and modeled. The rebuilt actor is placed, added, given to the selector
	 * and made the selection.
	 */
	@Override
	public void reloadActor(WorldObject... objects) {
		for(WorldObject object:objects){
			if(!(object instanceof Wall)) {
				Object3D obj3D = getObject(object);
				if(obj3D!=null) {
				 actors.remove(obj3D);
				WorldObject worldObject = obj3D.getWorldObject();
				Gdx.app.postRunnable(()->{
				Object3D newObject=null;
					if(worldObject instanceof KitchenElement) {
						newObject=Object3DFactory.create3DObject((KitchenElement)worldObject);
					}else if(worldObject instanceof PlinthObject){
						PlinthObject plinth = (PlinthObject)worldObject;
						plinth.prepareModel();
						newObject=new Object3D(plinth);
					}else if(worldObject instanceof GeometryObject){
						GeometryObject geometryObj = (GeometryObject)worldObject;
						// Same extrusion range as in initializeActors: centre y minus and plus
						// half the height.
						Model model=PolygonBuilder.createModel(geometryObj.getGeometry(),worldObject.getRealWorldPosition().y-geometryObj.getRealWorldDimension().y/2, worldObject.getRealWorldPosition().y+geometryObj.getRealWorldDimension().y/2);
						geometryObj.setModel(new ObjectModel(model, null));
						newObject=new Object3D(geometryObj);
					}else if(worldObject instanceof ModeledObject){
						newObject=new Object3D(worldObject);
					}
					newObject.calculateProperties();
					newObject.calculateEffectiveBoundingBox();
					newObject.updatePosition();
					actors.add(newObject);
					objectSelector.setObjects(getSelectionActors());
					selection=newObject;
				});
				obj3D=null;
				}
			}
		}
	}

	@Override
	public void updateWorldObject(Object3D object) {
	}

	@Override
	public void updateObject(WorldObject object) {
	}

	@Override
	public Object3D getObject(WorldObject worldObject) {
		// First actor whose world object is the same instance, or null; hidden objects and wall
		// fragments are not found.
		return actors.stream().filter(actor->(actor.getWorldObject()==worldObject)).findFirst().orElse(null);
	}
	
	public void dropActor(Object actor,float x, float y) {
		
	}

	@Override
	public void addActor(Object actor) {	
	}
	

	/**
	 * The actor leaves the list immediately, while disposal waits for the render thread; MODELED
	 * models are not disposed. For a wall, the wall is dropped from walls and its fragment models
	 * are disposed later.
	 */
	public void removeActor(Object actor) {
		if(actor instanceof WorldObject){
			WorldObject object=(WorldObject)actor;
			Object3D obj3D=getObject(object);
			actors.remove(obj3D);
			if(obj3D!=null)
				Gdx.app.postRunnable(()->{
					if(object.getType()!=WorldObject.ObjectType.MODELED)
						obj3D.model.dispose();
					obj3D.cleanUp();
				});
			if(actor instanceof Wall) {
				walls.remove(actor);
				Object3D[] sides=((Wall)actor).get3DObjects();
				if(sides!=null)
					Gdx.app.postRunnable(()->Arrays.asList(sides).forEach(side->side.model.dispose()));
			}
		}
	}

	public boolean isHandleEvent() {
		return handleEvent;
	}

	public void setHandleEvent(boolean handleEvent) {
		this.handleEvent = handleEvent;
	}
}
