/*
 * Runs the top-view room editor on a libGDX Stage: it keeps one Object2D actor per WorldObject of
 * the current scene, sizes and places each actor from its object's world dimensions and position,
 * and writes actor moves back as world positions. Two matrices convert between stage pixels and
 * world units. They depend on the stage size, so resizeStage recomputes them before refitting the
 * actors. reloadActors syncs the stage with the scene, updateObject pushes one changed object to
 * its actor, and rectifyPosition snaps a moved actor onto the nearest wall side and then against
 * neighbouring objects. Scene events reach handle, which acts only while the handle flag is set.
 */
package melrorio.screens.room;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import dressing.events.Event;
import dressing.mathutils.Edge;
import dressing.mathutils.MathUtilities;
import dressing.mathutils.Surface;
import dressing.mathutils.Vector4;
import dressing.model.Intervale;
import dressing.model.ProjectManager;
import dressing.ui.ChangeCommandController;

import melrorio.Commun.AbstractScreen;
import melrorio.Commun.ActionProcessor;
import melrorio.Commun.AltitudeSorter;
import melrorio.Commun.Fleche;
import melrorio.Commun.GroupSelection;
import melrorio.Commun.Measure;
import melrorio.Commun.Preferences;
import melrorio.Commun.ScreenController;
import melrorio.assets.DrawingHelper;
import melrorio.fabs3d.WoodCovering;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.GeometryObject2D;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object2D;
import melrorio.object3d.Plinth;
import melrorio.object3d.PlinthObject;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.quotation.Quotation;
import melrorio.quotation.QuotationSorter;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.wall.Wall2D;
import melrorio.screens.wall.WallFragment;
import melrorio.shapes.FlecheSegment;
import melrorio.shapes.LineSegment;
import melrorio.shapes.ShapeType;
import melrorio.ui.ActionItem;
import melrorio.ui.Note;
import melrorio.ui.ObjectMenuList;

import geometry.Arc;
import geometry.CompoundShape;
import geometry.Polygon;
import geometry.PolygonDrawer;
import geometry.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import reporting.htmlReporting.ElementReport;

/**
 * getInstance hands out one shared controller, but the constructor is public, and each new
 * instance builds its own stages and replaces the global input processor.
 */
public class RoomController implements ScreenController<Object2D>
{
	public static final String TOP_VIEW = "TOP_VIEW";
	private static final String TAG = RoomController.class.getName();

	/**
	 * Holds the room actors, the background stack and the editing tools; its size sets the
	 * pixel-per-world-unit scales.
	 */
	public Stage stage;
	/**
	 * Separate stage for overlay widgets such as the right-click menu; it comes first in the input
	 * chain.
	 */
	public Stage uiStage;
	Image background;
	/**
	 * Actors this controller created for scene objects. getObject searches this list, so an actor
	 * can still be found while it is detached from the stage, whereas getActor looks only at the
	 * stage.
	 */
	private final ArrayList<Actor> actors=new ArrayList<>();

	public Polygon polygon;
	Table backgroundLayer = new Table();
	public Table controlLayer = new Table();
	Stack stack = new Stack();

	public InputMultiplexer inputMultiplexer;
	public static boolean refresh;
	public static Object2D selectedActor;
	public static boolean synchronize;
	private static RoomController instance;
	public ChangeCommandController changeCommandController = new ChangeCommandController();
	public ArrayList<Quotation> quotations;
	/**
	 * Set by selectSurface in world coordinates, running from the floor at one end of a wall edge
	 * to wall height at the other.
	 */
	private Surface selectedSurface;
	
	/**
	 * Created on the first getPolyBatch call and, being static, shared by every instance.
	 */
	private static PolygonSpriteBatch polyBatch;
	private ArrayList<Edge> edges = new ArrayList<>();
	/**
	 * Attachment positions of every stage Object2D, refilled in place by calculateCriticalPoints
	 * and stale until that runs again.
	 */
	private ArrayList<Vector2> criticalPoints;
	/**
	 * Maps stage pixels to world units; built by calculateSceneToWorldTranform, with
	 * worldToSceneTransform as its inverse.
	 */
	private Matrix4 sceneToWorldTransform;
	private Matrix4 worldToSceneTransform;
	/**
	 * Sides of every wall, the candidates rectifyPosition snaps against; calculateWallSurfaces
	 * rebuilds it when a wall changes or goes away.
	 */
	private ArrayList<Shape> wallsSurfaces;
	/**
	 * Pairs each geometry actor with the object whose outline was cut into it as an extrusion;
	 * resolveMarbleExtrusion uses it to undo cuts that no longer apply.
	 */
	private HashMap<GeometryObject2D, Object2D> marbleExtrusions;
	private Wall2D editedWall;
	/**
	 * Gate for handle: false by default, so scene events are dropped until setHandle(true) is
	 * called.
	 */
	private boolean handle;
	private Skin skin;
	private boolean debugEdges;


	/**
	 * Sets up the stages, input and event subscriptions at once, so a running libGDX application
	 * is needed; the background Texture needs a GL context.
	 */
	public RoomController()
	{
		init();
	}
	
	public static RoomController getInstance()
	{
		// Lazy creation under the class lock, so concurrent first calls still share one instance.
		synchronized (RoomController.class)
		{
			if (instance == null)
				instance = new RoomController();
			return instance;
		}
	}

	/**
	 * Worked example: with a 1000x800 px stage and a world of 10x8 units, scaleX = scaleY = 100,
	 * and the composite maps stage (x, y, z) to world (x/100, z, 8 - y/100). Stage x becomes world
	 * x, the stage z slot carries height unscaled into world y, and stage y runs backwards into
	 * world z.
	 */
	public void calculateSceneToWorldTranform()
	{
		float scaleX = stage.getWidth() / Preferences.WORLD_WIDTH;
		float scaleY = stage.getHeight() / Preferences.WORLD_HEIGHT;
		Vector3 sx = new Vector3(1 / scaleX, 0, 0);
		Vector3 sy = new Vector3(0, 1 / scaleY, 0);
		Vector3 sz = new Vector3(0, 0, 1);
		// Matrix4 reads the array column by column; this one is diagonal (1/scaleX, 1/scaleY, 1)
		// with no translation.
		Matrix4 scaleM = new Matrix4(new float[] { sx.x, sx.y, sx.z, 0, sy.x, sy.y, sy.z, 0, sz.x, sz.y, sz.z, 0, 0, 0, 0, 1 });
		Matrix4 rotationM = new Matrix4(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, -1, 0, Preferences.WORLD_HEIGHT, 0, 0, 0, 1 });
		// After the transpose the matrix sends (x, y, z) to (x, z, WORLD_HEIGHT - y). rotationM *
		// scaleM applies the scale first, then this swap.
		rotationM = rotationM.tra();
		sceneToWorldTransform = rotationM.mul(scaleM);

		// inv works in place, so it runs on a copy to keep sceneToWorldTransform intact.
		worldToSceneTransform = sceneToWorldTransform.cpy().inv();
	}
	
	/**
	 * Computes the matrix on first use and returns a copy, so callers may change the result
	 * freely; getWorldToSceneTransform does the same for the inverse.
	 */
	public Matrix4 getSceneToWorldTransform()
	{
		if (sceneToWorldTransform == null)
			calculateSceneToWorldTranform();
		return sceneToWorldTransform.cpy();
	}
	
	public Matrix4 getWorldToSceneTransform()
	{
		if (worldToSceneTransform == null)
			calculateSceneToWorldTranform();
		return worldToSceneTransform.cpy();
	}
	

	void init()
	{
		stage = new Stage(new ScreenViewport());
		uiStage = new Stage(new ScreenViewport());
		inputMultiplexer = new InputMultiplexer();
		// Order matters: InputMultiplexer stops at the first processor that handles an event, so
		// the menu stage beats the room stage, and ActionController sees only what both left
		// unhandled.
		inputMultiplexer.addProcessor(uiStage);
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(new ActionController());
		// Replaces whatever input processor was installed before.
		Gdx.input.setInputProcessor(inputMultiplexer);
		buildStage();
		// Registers for the topics that handle switches on.
		subscribe(SceneEvent.DELETE_OBJECT.name(), SceneEvent.DISPLAY_ACTIONS_MENU.name(), SceneEvent.VOID_CLICK.name(), SceneEvent.OBJECT_SELECTED.name(), SceneEvent.EDIT_OBJECT.name(), SceneEvent.SHOW_OBJECT.name(),
				SceneEvent.HIDE_OBJECT.name(), SceneEvent.GENERATE_REPORT.name(), SceneEvent.OBJECT_CHANGED.name());
	}

	public void buildStage()
	{
		rebuildBackgroundLayer();
		// clear drops every actor, room objects included; only the background stack is put back.
		stage.clear();
		stage.addActor(stack);
		stack.setFillParent(true);
		stack.add(backgroundLayer);
	}

	/**
	 * The background image is made once, sized to the stage at that moment; later calls reuse it,
	 * and grow() stretches its cell to the current layout.
	 */
	private void rebuildBackgroundLayer()
	{
		backgroundLayer.clearChildren();
		if (background == null)
		{
			Pixmap pixmap = DrawingHelper.createBackgroundPixmap(Math.round(stage.getWidth()), Math.round(stage.getHeight()), 1, 0.1F);
			Texture texture = new Texture(pixmap);
			// The pixels have been uploaded to the texture, so the pixmap can be freed right away.
			pixmap.dispose();
			background = new Image(texture);
			background.addListener(new InputListener()
			{
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
				{
					// A press on empty background deselects everything and takes scroll and
					// keyboard focus away from any object; returning false asks for no touchUp or
					// drag follow-ups.
					GroupSelection.getInstance().clearSelection();
					stage.setScrollFocus(null);
					stage.setKeyboardFocus(null);
					return false;
				}
			});
		}
		backgroundLayer.add(background).grow();
	}

	/**
	 * Only WorldObjects are placed; anything else is ignored. The drop point becomes the actor's
	 * lower-left corner unless the object already has a world position, in which case
	 * updateObject2D recentres the actor on it. updateWorldObject then writes the resulting centre
	 * back to the object.
	 */
	@Override
	public void dropActor(Object actor, float x, float y)
	{
		Vector2 location = new Vector2(x, y);
		if (actor instanceof WorldObject)
		{
			ProjectManager.getManager().getCurrentScene().addActor((WorldObject) actor, false);
			Object2D object2d = ((WorldObject) actor).create2DObject();
			object2d.adjustTextureAndColors();
			object2d.setPosition(location.x, location.y);
			updateObject2D(object2d);
			stage.addActor(object2d);
			// Re-sorting by altitude sets the draw order, so the new actor lands in its proper
			// layer.
			stage.getActors().sort(AltitudeSorter.getSorter());
			actors.add(object2d);
			updateWorldObject(object2d);
		}
	}

	/**
	 * The transform must be rebuilt before adaptObjectsToStage, because that refit reads the new
	 * scales and the inverse matrix.
	 */
	public void resizeStage()
	{
		calculateSceneToWorldTranform();

		rebuildBackgroundLayer();
		adaptObjectsToStage();
	}

	@Override
	public void reloadActors()
	{
		// Extrusion pairings are dropped here; resolveMarbleExtrusion rebuilds them.
		if (marbleExtrusions != null)
			marbleExtrusions.clear();
		// Actors whose objects left the scene are removed first, so the loop below sees only live
		// pairs.
		removeDeletedActors();
		Actor actor;
		ArrayList<WorldObject> erronousObjects=new ArrayList<>();
		for (WorldObject wObject : ProjectManager.getManager().getCurrentScene().getSceneObjects())
		{
			actor = getObject(wObject);
			// An object without an actor gets a new one; an actor that exists but was detached
			// from the stage is reattached.
			if (actor == null)
			{
				actor = wObject.create2DObject();
				addActor(actor);
				// An object whose textures or colours fail to apply is skipped and queued for
				// removal from the scene. The removal waits until the loop ends, because the loop
				// is still walking the scene's object list.
				try
				{
					((Object2D) actor).adjustTextureAndColors();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					System.out.println("deleting object "+((Object2D) actor).getWorldObject());
					erronousObjects.add(wObject);
					continue;
				}
				// addObject2D already puts the actor on the stage; the following addActor
				// re-parents it to the same stage, which moves it to the end.
				addObject2D(actor);
				stage.addActor(actor);
			}
			else if (!stage.getActors().contains(actor, true))
			{
				stage.addActor(actor);
			}
		}
		for(WorldObject erronous:erronousObjects)
		{
			ProjectManager.getManager().getCurrentScene().removeWorldObject(erronous);
		}		
		// Every actor is refitted to the current scales before sorting, so sizes and rotated
		// vertices match the world data.
		adaptObjectsToStage();
		stage.getActors().sort(AltitudeSorter.getSorter());
		// Notes, measures and arrows with no context are added after the sort, so they are
		// appended after the sorted objects and draw on top of them.
		for (Note note : ProjectManager.instance.getCurrentScene().getNotes())
		{
			if (note.getContext() == null && !stage.getActors().contains(note, true))
			{
				stage.addActor(note);
			}
		}

		for (Measure measure : ProjectManager.instance.getCurrentScene().getMeasures())
		{
			if (measure.getContext() == null && !stage.getActors().contains(measure.getLineSegment(), true))
			{
				stage.addActor(measure.getLineSegment());
			}
		}

		for (Fleche fleche : ProjectManager.instance.getCurrentScene().getFleches())
		{
			if (fleche.getContext() == null && !stage.getActors().contains(fleche.getFlecheSegment(), true))
			{
				stage.addActor(fleche.getFlecheSegment());
			}
		}

		// Attachment points are refreshed from the final set of actors.
		calculateCriticalPoints();
	}

	/**
	 * Besides going on the stage and into the actor list, a wall adds its sides to the snapping
	 * cache; they are appended to it, not rebuilt.
	 */
	private void addObject2D(Actor actor)
	{
		actors.add(actor);
		stage.addActor(actor);
		if (actor instanceof Wall2D) // record wall
		{
			if (wallsSurfaces == null)
				wallsSurfaces = new ArrayList<>();
			wallsSurfaces.addAll(((Wall2D) actor).getSides());
		}

	}

	/**
	 * Applies the generic updateObject2D to every actor type, then recomputes rotated vertices so
	 * that later edge and snap queries use the new size and rotation.
	 */
	public void adaptObjectsToStage()
	{
		Actor actor;
		for (int i = 0; i < stage.getActors().size; i++)
		{
			actor = stage.getActors().get(i);
			if (actor instanceof Object2D)
			{
				updateObject2D(((Object2D) actor));
				((Object2D) actor).setTopView(true);
				((Object2D) actor).calculateRotatedVertices();
			}
		}
	}


	@Override
	public void updateWorldObject(Object2D object2d)
	{
		// Pushes the actor's centre back to world space. Example: an actor at (100, 200) sized
		// 50x60 gives the stage centre (125, 230); with the origin at the centre, rotation does
		// not move this point.
		Vector3 position = new Vector3();
		position.x = object2d.getX() + 0.5f * object2d.getWidth();
		position.y = object2d.getY() + 0.5f * object2d.getHeight();
		// The stage carries no height, so z holds world height. It is half the object's y
		// dimension when the object has no position yet, which puts its base at zero; otherwise
		// its current height is kept.
		if (object2d.getWorldObject().getRealWorldPosition() == null)
		{
			position.z = 0.5f * object2d.getWorldObject().getRealWorldDimension().y;
		}
		else
		{
			position.z = object2d.getWorldObject().getRealWorldPosition().y;
		}
		Matrix4 transform = getSceneToWorldTransform();
		// z passes through unscaled and lands in world y, as the transform routes it.
		object2d.getWorldObject().setRealWorldPosition(position.mul(transform));
	}
	
	/**
	 * Width comes from dimension x, and depth comes from w when w is above 0.001, otherwise from
	 * z. Unlike updateObject2D, it has no COINS_L case and fires no property change.
	 */
	private void updateKitchenElement(KitchenElement element)
	{
		Object2D object2D = getObject(element);
		if(object2D!=null)
		{
			Vector4 realDim = object2D.getWorldObject().getRealWorldDimension();
			float width = (getScaleX() * object2D.getWorldObject().getRealWorldDimension().x);
			float height = (realDim.w > 0.001f ? realDim.w : realDim.z);
			height *= getScaleY();
			object2D.setWidth(width);
			object2D.setHeight(height);

			if (element.getRealWorldPosition() != null)
			{
				Matrix4 worldToStageTransform = getWorldToSceneTransform();
				Vector3 pos = object2D.getWorldObject().getRealWorldPosition().cpy().mul(worldToStageTransform);
				// The world position is the centre, while setPosition wants the lower-left corner,
				// hence the half-size shift.
				pos.x -= width / 2;
				pos.y -= height / 2;
				object2D.setPosition(pos.x, pos.y);
			}
			// The origin sits at the centre, so rotation turns the actor about its world position.
			object2D.setOrigin(width / 2, height / 2);
			object2D.setRotation(object2D.getWorldObject().getRotation());
		}
	}
	
	private void updateWall(Wall wall)
	{
		Wall2D wall2D = (Wall2D) getActor(wall);
		if(wall2D!=null)
		{
			wall2D.geometryChanged();
			// Shows the actor again after editWall hid it, and rebuilds the wall-side cache
			// because the sides may have moved.
			wall2D.setVisible(true);
			calculateWallSurfaces();
		}
	}
	
	private void updateGeometryObject(GeometryObject geometryObject)
	{
		GeometryObject2D geometryObject2D = (GeometryObject2D) getActor(geometryObject);
		if(geometryObject2D!=null)
		{
			geometryObject2D.geometryChanged();
			geometryObject2D.setVisible(true);
			calculateWallSurfaces();
		}
	}
	
	private void updatePlinth(PlinthObject plinth)
	{
		Plinth plinth2D = (Plinth) getActor(plinth);
		if(plinth2D!=null)
		{
			plinth2D.geometryChanged();
			plinth2D.setVisible(true);
		}
	}
	
	/**
	 * WoodCovering changes leave the stage as it is.
	 */
	private void updateWoodCovering(WoodCovering covering)
	{
		
	}

	public void updateObject2D(Object2D object2D)
	{
		// Width comes from world x and depth from world z, both scaled to pixels. Example: a 0.6 x
		// 0.58 footprint at 100 px per unit gives 60 x 58 px.
		float width = (getScaleX() * object2D.getWorldObject().getRealWorldDimension().x);
		float height = (getScaleY() * object2D.getWorldObject().getRealWorldDimension().z);

		if(object2D.getWorldObject() instanceof KitchenElement)
		{
			KitchenElement kitchenElement = (KitchenElement) object2D.getWorldObject();

			// For caisson types containing COINS_L, the depth becomes the public parameter
			// global.largeur times 0.001 and scaleX, so "900" at 100 px per unit gives 90 px. A
			// missing or unparsable value is printed, and the depth stays as computed above.
			if(kitchenElement.getDesignObject()!=null && kitchenElement.getDesignObject().getDesignCaissonType().contains("COINS_L"))
			{
				try
				{
					String largeur = (String) kitchenElement.getMechanicDesign().getPublicParam("global.largeur").getDefaultvalue();
					height = (0.001f * Float.parseFloat(largeur) * getScaleX());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		object2D.setWidth(width);
		object2D.setHeight(height);

		// Without a world position, the actor keeps its current place and is only resized.
		if (object2D.getWorldObject().getRealWorldPosition() != null)
		{
			Matrix4 worldToStageTransform = getWorldToSceneTransform();
			Vector3 pos = object2D.getWorldObject().getRealWorldPosition().cpy().mul(worldToStageTransform);
			pos.x -= width / 2;
			pos.y -= height / 2;
			object2D.setPosition(pos.x, pos.y);
		}
		object2D.setOrigin(width / 2, height / 2);
		object2D.setRotation(object2D.getWorldObject().getRotation());
		// Notifies the actor's position listeners after size, place and rotation are all set.
		object2D.firePropertyChange("position", 2, 1);
	}

	@Override
	public void updateObject(WorldObject object)
	{
		// A null object always ends here: the call throws, an SWT error dialog opens, and the
		// method returns without touching any actor.
		if(object==null)
			try
			{
				object.getRealWorldPosition();
			}
			catch (NullPointerException e)
			{
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Erreur", "erreur lors de modification de l'objet!");
				System.err.println("attempt to update null object!");
				e.printStackTrace();
				return;
			}
		// The first matching check wins, so the order decides the handler for an object of several
		// of these types. Anything else goes through updateObject2D with the actor from the
		// controller's list.
		if(object instanceof KitchenElement)
			updateKitchenElement((KitchenElement) object);
		else if(object instanceof Wall)
			updateWall((Wall) object);
		else if(object instanceof PlinthObject)
			updatePlinth((PlinthObject) object);
		else if(object instanceof GeometryObject)
			updateGeometryObject((GeometryObject) object);
		else if(object instanceof WoodCovering)
			updateWoodCovering((WoodCovering) object);
		else //all other object
			updateObject2D(getObject(object));
	}

	public void resolveMarbleExtrusion()
	{
		if (marbleExtrusions == null)
			marbleExtrusions = new HashMap<>();
		ArrayList<GeometryObject2D> marbleToRemove = new ArrayList<>();  //montent en liste les marbres qui ne sont plus en interaction avec un objet 
		// Pairs whose object no longer lies inside its geometry get their extrusion nodes cleared.
		// The map entries are removed in a second loop, because removing them while walking keySet
		// would throw.
		for (GeometryObject2D marble : marbleExtrusions.keySet())
		{
			if (!marble.contains(marbleExtrusions.get(marble)))
			{
				marbleToRemove.add(marble);
				marble.getGeometryObject().getGeometry().getExtrusion().getNodes().clear();
			}
		}

		for (GeometryObject2D marble : marbleToRemove)
		{
			marbleExtrusions.remove(marble);
			// Vertex data and the refresh flag are updated so that the uncut geometry is redrawn.
			marble.calculateVerticesData();
			marble.getGeometryObject().setRequireRefrech(true);
		}

		// Every non-geometry Object2D inside a geometry is tested. The property is_extrusin_maker
		// may be stored as a String or a Boolean and defaults to false.
		ArrayList<GeometryObject2D> geometries = getGeometries();
		for (GeometryObject2D geometry : geometries)
		{
			for (Actor actor : stage.getActors())
			{
				if (geometries.contains(actor))
					continue;
				if (actor instanceof Object2D)
				{
					Object2D object2D = (Object2D) actor;
					Object isExtrusionMaker = object2D.getWorldObject().getProperties().getOrDefault("is_extrusin_maker", false);
					boolean extrusionMaker = false;
					if (isExtrusionMaker instanceof String)
					{
						extrusionMaker = Boolean.parseBoolean((String) isExtrusionMaker);
					}
					else
					{
						extrusionMaker = (boolean) isExtrusionMaker;
					}
					// If several makers lie in one geometry, each makeExtrusion call replaces the
					// extrusion and the map entry, so the last one in stage order stays.
					if (geometry.contains(object2D) && extrusionMaker)
					{
						makeExtrusion(geometry, object2D);
					}
				}
			}
		}
	}

	/**
	 * Copies the object's rotated vertices, in stage coordinates, into a new one-polygon shape, so
	 * later moves of the actor leave the cut unchanged until the next resolve.
	 */
	private void makeExtrusion(GeometryObject2D geometry, Object2D object2d)
	{
		CompoundShape extrusion = new CompoundShape();
		ArrayList<Vector2> extrusionVertices = new ArrayList<>();
		for (int i = 0; i < object2d.getRotatedVertices().size(); i++)
		{
			extrusionVertices.add(new Vector2(object2d.getRotatedVertices().get(i)));
		}
		Polygon polygon = new Polygon();
		polygon.setVertices(extrusionVertices);
		extrusion.addNode(polygon);
		geometry.getGeometryObject().getGeometry().setExtrusion(extrusion);
		// Marks the geometry as perforated and asks for a refresh so that the cut shows.
		geometry.getGeometryObject().getGeometry().setPerfored(true);
		geometry.getGeometryObject().setRequireRefrech(true);
		marbleExtrusions.put(geometry, object2d);
	}

	/**
	 * Takes a snapshot first, because remove() edits the stage's actor array, which would break
	 * iteration over it. The local name hides the actors field, which this method leaves
	 * untouched, so getObject still finds the removed actors.
	 */
	public void clearActors()
	{
		Array<Actor> actors = new Array<>();
		actors.addAll(getStage().getActors());
		for (Actor actor : actors)
		{
			if (actor instanceof Object2D || actor instanceof Note || actor instanceof LineSegment || actor instanceof FlecheSegment || actor instanceof Wall2D)
				actor.remove();
		}
		actors =  null;
	}

	/**
	 * Checks each tracked actor against the scene's current objects with three separate tests.
	 * Only Object2D matches are disposed; plinths and walls are just taken off the stage.
	 */
	public void removeDeletedActors()
	{
		ArrayList<Actor> garbage = new ArrayList<>();
		boolean recalculateSurfaces = false;
		for (Actor actor : actors)
		{
			if (actor instanceof Object2D)
			{
				Object2D object2D = (Object2D) actor;
				if (!ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(object2D.getWorldObject()))
				{
					object2D.remove();
					((Object2D) actor).dispose();
					garbage.add(actor);
				}
			
			}
			if (actor instanceof Plinth)
			{
				Plinth object2D = (Plinth) actor;
				if (!ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(object2D.getPlinthObject()))
				{
					object2D.remove();
					garbage.add(actor);
				}
			}
			if (actor instanceof Wall2D)
			{
				Wall2D object2D = (Wall2D) actor;
				if (!ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(object2D.getWorldObject()))
				{
					object2D.remove();
					garbage.add(actor);
					recalculateSurfaces = true;
				}
			}
		}
		// Removal waits until after the loop, because removing from the list being walked would
		// throw.
		for (Actor actor : garbage)
		{
			actors.remove(actor);
		}
		// Only a removed wall changes the sides that snapping uses.
		if (recalculateSurfaces)
		{
			calculateWallSurfaces();
		}
	}

	/**
	 * Writes the centre of every Object2D on the stage back to its world object through
	 * updateWorldObject.
	 */
	public void updateActorsRealWorldPosition()
	{
		for (Actor actor : getStage().getActors())
		{
			if (actor instanceof Object2D)
			{
				updateWorldObject((Object2D) actor);
			}
		}

	}

	public void createQuotations()
	{
		if(quotations==null)
			quotations = new ArrayList<>();
		quotations.clear();
		Array<Actor> actors = new Array<>();
		actors.addAll(stage.getActors());
		for (Actor actor : actors)
		{
			if (actor instanceof Object2D)
			{
				Object2D object2d = (Object2D) actor;
				// Walls and MODELED objects qualify when they ask for outer quotations themselves
				// or the global switch is on. Of their first two quotations the longer one is
				// kept, and a tie keeps the second.
				if ((object2d.getWorldObject() instanceof Wall || object2d.getWorldObject().getType().equals(WorldObject.ObjectType.MODELED))
						&& (object2d.getWorldObject().isDrawOuterQuotation() || ActionProcessor.isShowOuterQuotations()))
				{
					ArrayList<Quotation> quots = object2d.getQuotations();
					if (quots.size() == 1 || quots.get(0).getLength() > quots.get(1).getLength())
						quotations.add(quots.get(0));
					else
						quotations.add(quots.get(1));
				}
			}
			// With the global switch on, a Wall2D also adds all of its own quotations.
			if (actor instanceof Wall2D && ActionProcessor.isShowOuterQuotations())
			{
				quotations.addAll(((Wall2D) actor).getQuotations());
			}
		}

		// The sorter receives this same list object, which is cleared and refilled on the next
		// call.
		QuotationSorter.getInstance().setQuotations(quotations);
	}
	
	/**
	 * Recomputes the points before every draw and marks each with a filled 3-pixel circle; the
	 * colour is reset to black afterwards.
	 */
	public void drawCriticalPoints()
	{	
		calculateCriticalPoints();		
		DrawingHelper.getDebugRenderer().begin(ShapeRenderer.ShapeType.Filled);
		DrawingHelper.getDebugRenderer().setColor(Color.GOLD);
		for (Vector2 point : criticalPoints)
		{
			DrawingHelper.getDebugRenderer().circle(point.x, point.y, 3);
		}
		DrawingHelper.getDebugRenderer().setColor(Color.BLACK);
		DrawingHelper.getDebugRenderer().end();
	}

	/**
	 * Reuses one list, so a caller holding it from getCriticalPoints sees it refilled.
	 */
	public void calculateCriticalPoints()
	{		
		if(criticalPoints==null)
			criticalPoints = new ArrayList<>();
		else
			criticalPoints.clear();		
		
		for(Actor actor:stage.getActors())
		{
			if(actor instanceof Object2D)
			{
				Object2D object2D = (Object2D) actor;
				criticalPoints.addAll(object2D.calculateAttachmentPosition());
			}
		}
		
	}

	/**
	 * Only brothers whose vertical span overlaps the target's by more than a single point count;
	 * the target itself and walls are skipped. Returns the one with the smallest straight-line
	 * distance between world centres, with a later brother winning a tie. Returns null for null or
	 * empty input or when no brother qualifies.
	 */
	public static WorldObject getClosest(WorldObject target, Array<WorldObject> brothers)
	{
		if (target != null && brothers != null && brothers.size >= 1)
		{

			Vector3 targetPos = target.getRealWorldPosition(), brothersPos;
			Vector4 targetDim = target.getRealWorldDimension(), brodim;
			WorldObject closest = null;
			float distance = 10_000_000;
			for (WorldObject brother : brothers)
			{
				if (brother.equals(target) || brother instanceof Wall)
				{
					continue;
				}
			
				brothersPos = brother.getRealWorldPosition();
				brodim = brother.getRealWorldDimension();
				
				// Example: a target centred at y 0.5 with height 1 spans 0 to 1, and a brother at
				// y 1.5 with height 1 spans 1 to 2. The overlap is a single point, so that brother
				// is ignored.
				Intervale yintTarget =new Intervale(targetPos.y - targetDim.y / 2, true, +targetPos.y + targetDim.y / 2,true);
				Intervale yintBro =new Intervale (brothersPos.y - brodim.y / 2,true, brothersPos.y + brodim.y / 2,true);
				Intervale yIntesect = yintBro.getintersection(yintTarget);
				 if(yIntesect!=null && !yIntesect.isPoint())
				 {
					// distance between the positions of the two objects
					 float a = targetPos.x -brothersPos.x;
					 float b = targetPos.y - brothersPos.y;
					 float c = targetPos.z- brothersPos.z;
					 double  distbyOrigin = Math.sqrt(a*a + b*b + c*c);
				
					if ( distbyOrigin <= distance)
					{
						closest = brother;
						distance = (float) distbyOrigin;
					}
					
				 }	 
				
				
			}

			return closest;
		}
		
		return null;

	}
	
	
	/**
	 * Shifts the object's world position so that the middle of its chosen face lies on the
	 * matching face of the nearest neighbour, then has the active screen's controller recompute
	 * the world position from the actor.
	 */
	public static void adaptobjecttoBrothersBySurface(Object2D object2d)
	{
		ArrayList<WorldObject> brothers=new ArrayList<>();
		brothers.addAll(ProjectManager.instance.getCurrentScene().getSceneObjects());
		brothers.remove(object2d.getWorldObject());
		
		
		WorldObject target=object2d.getWorldObject();
		Surface broSurface,targetSurface;
		if (brothers != null && brothers.size() > 0)
		{
			// The pair is [neighbour face, target face]; null means no neighbour qualified, and
			// only a message is printed.
			ArrayList<Surface> surfaces = getClosestbrotherSurface(target, brothers);
			if(surfaces!=null)
			{
				broSurface=surfaces.get(0);
				targetSurface=surfaces.get(1);
				Vector3 normale = broSurface.getNormal().cpy().nor();
				// Faces run along the floor plane, so only x and z enter the midpoint and the
				// distances.
				Vector2 middle = new Vector2(targetSurface.getStart().x+ targetSurface.getEnd().x, targetSurface.getStart().z+ targetSurface.getEnd().z).scl(0.5f);	
				float dist = MathUtilities.lineToPointDistance(middle.x, middle.y, broSurface.getStart().x, broSurface.getStart().z, broSurface.getEnd().x, broSurface.getEnd().z);
			    Vector2 point = MathUtilities.getclosestPoint(middle.x, middle.y,broSurface.getStart().x, broSurface.getStart().z, broSurface.getEnd().x, broSurface.getEnd().z);
                Vector2 vector = point.cpy().sub(middle);
                float scalar = vector.cpy().dot(new Vector2(normale.x,normale.z));
                // The sign of the dot product with the neighbour's normal shows which side the
                // face line lies on, so scaling the normal by the signed distance moves the target
                // toward it.
                if(scalar<0)
                	dist*=-1;
                normale.scl(dist);
                target.getRealWorldPosition().add(normale);			
			}
			else
				System.err.println("surfaces is null");
		}
	((AbstractScreen)Scene.game.getScreen()).getController().updateWorldObject(object2d);
		
	}

	/**
	 * Scans neighbours that are visible, not walls, and not POLY or MODELED, and whose vertical
	 * span overlaps the target's. A pair of vertical box faces (front, back, left, right)
	 * qualifies when the faces point opposite ways and the target centre passes the iscontains
	 * test against the neighbour face. For each such pair it measures the target centre's distance
	 * to the face line. Returns [neighbour face, target face] for the smallest distance, or null.
	 */
	public static ArrayList<Surface> getClosestbrotherSurface(WorldObject target, ArrayList<WorldObject> brothers)
	{
		if (target != null && brothers != null && brothers.size() >= 1)
		{
			Vector3 targetPos = target.getRealWorldPosition();
			Vector4 targetDim = target.getRealWorldDimension();
			Surface closestsurface=null, surfacetarget=null;
			float distance = 10_000_000;
			ArrayList<Surface> targetsurfaces,surfaces;
			Vector3 broPos;
			Vector4 broDim;
			// Each box is updated before its faces are read.
			target.getContainerBox().update();
			targetsurfaces = new ArrayList<>();
			targetsurfaces.add(target.getContainerBox().getFace());
			targetsurfaces.add(target.getContainerBox().getBack());
			targetsurfaces.add(target.getContainerBox().getLeft());
			targetsurfaces.add(target.getContainerBox().getRight());

			for (WorldObject bro : brothers)
			{
				if (!bro.equals(target) && !bro.isHidden() && !bro.getType().equals(WorldObject.ObjectType.POLY) && !bro.getType().equals(WorldObject.ObjectType.MODELED) && !(bro instanceof Wall))
				{
					boolean isvalid = false;
					broPos = bro.getRealWorldPosition();
					broDim = bro.getRealWorldDimension();
					Intervale yintTarget = new Intervale(targetPos.y - targetDim.y / 2, true, +targetPos.y + targetDim.y / 2, true);
					Intervale yintBro = new Intervale(broPos.y - broDim.y / 2, true, broPos.y + broDim.y / 2, true);
					Intervale yIntesect = yintBro.getintersection(yintTarget);
					if (yIntesect != null && !yIntesect.isPoint())
					{
						bro.getContainerBox().update();
						surfaces = new ArrayList<>();
						surfaces.add(bro.getContainerBox().getFace());
						surfaces.add(bro.getContainerBox().getBack());
						surfaces.add(bro.getContainerBox().getLeft());
						surfaces.add(bro.getContainerBox().getRight());
						for (Surface targetSurface : targetsurfaces)
						{
							for (Surface surface : surfaces)
							{
								if (MathUtilities.iscontains(targetPos.x, targetPos.z, surface.getStart().x, surface.getStart().z, surface.getEnd().x, surface.getEnd().z))
								{
									if (targetSurface.getNormal().isCollinearOpposite(surface.getNormal()))
									{
										float pdistance = MathUtilities.lineToPointDistance(targetPos.x, targetPos.z, surface.getStart().x, surface.getStart().z, surface.getEnd().x, surface.getEnd().z);
										// A face counts only when the gap left after half the
										// target's x dimension is under 0.1. With width 0.6, a
										// centre 0.35 away leaves 0.05 and passes; 0.45 away
										// leaves 0.15 and fails.
										float xdistance = Math.abs(pdistance) - target.getRealWorldDimension().x / 2;
										if ((xdistance) < 0.1f && Math.abs(pdistance) < Math.abs(distance))
										{
											closestsurface = surface;
											surfacetarget = targetSurface;
											distance = Math.abs(pdistance);
										}
									}
								}
							}
						}

					}

				}
			}

			if (closestsurface != null && surfacetarget != null)
			{
				surfaces = new ArrayList<>();
				surfaces.add(closestsurface);
				surfaces.add(surfacetarget);
				return surfaces;
			}
		}
		return null;
	}

	public void placeActorOnEdge(Edge edge, Object2D object2D)
	{
		// role comes from the model's info properties; any failure reading it, such as a missing
		// model, leaves it empty.
		String role = "";
		try
		{
			role = object2D.getWorldObject().getModel().getInfo().getProperties().getProperty("role", "");
		}
		catch (Exception e)
		{
			role = "";
		}
		// Finds the closest pair of edge vertex and actor corner. Starting at Float.MAX_VALUE lets
		// any pair win; with no vertices the length stays infinite and the snap below is skipped.
		Vector2 translation = new Vector2(Float.MAX_VALUE, Float.MAX_VALUE);
		Vector2 edgeConnection = null;
		for (Vector2 edgeCorner : edge.getVertices())
		{
			for (Vector2 corner : object2D.getRotatedVertices())
			{
				Vector2 translationToCorner = edgeCorner.cpy().sub(corner);
				if (translationToCorner.len2() < translation.len2())
				{
					translation.set(translationToCorner);
					edgeConnection = edgeCorner;
				}
			}
		}
		// we need to quickly process if the object is collainear to the edge to
		// drop it on its location
		if (translation.len() < 20 && !object2D.getWorldObject().isConstraint())
		{

			// now the rotation should happen if the angle between object and edge
			// is high
			float rotation = edge.getRotation();
			float objectRotation = object2D.getRotation();
			// Rotation is forced only when the angle gap is not within about a degree of a
			// multiple of 90. An edge at 0 and an actor at 45 give 45, so the actor turns to -180;
			// 90 or 91 give 0 or 1, and the actor keeps its rotation.
			if (Math.round(Math.abs(rotation - objectRotation)) % 90 > 1)
			{
				rotation = rotation - 180;
				object2D.getWorldObject().setRotation(rotation);
				object2D.setRotation(rotation);
			}
			// After a possible rotation, the corner nearest the chosen edge vertex is found again
			// before moving.
			Vector2 translationToCorner = new Vector2(Float.MAX_VALUE, Float.MAX_VALUE);
			for (Vector2 corner : object2D.getRotatedVertices())
			{
				Vector2 trans = edgeConnection.cpy().sub(corner);
				if (trans.len2() < translationToCorner.len2())
				{
					translationToCorner.set(trans);
				}
			}
			object2D.moveBy(translationToCorner.x, translationToCorner.y);
			// A corner snap ends placement; the edge projection below handles actors farther than
			// 20 px and constrained ones.
			return;
		}

		// else the object is far from the edge and bust be constrained to fit
		// tees edge
		Vector2 positionOnEdge = edge.projectPoint(object2D.getAbsoluteOrigin());
		// sprite center must be directly on the edge so lets calculate the size
		// of the object

		float x = object2D.getWorldObject().getRealWorldDimension().x;
		// constrained objects are made slightly wider
		if (object2D.getWorldObject().isConstraint())
			x += 0.1f;
		// Converts the world width to pixels as the difference of two transformed points, so the
		// translation part cancels. It reads the cached matrix, which must already exist. Example:
		// width 0.6 at 100 px per unit gives 60 px and a halfLength of 30.
		float lengthOnScreen = new Vector3(x, 0, 0).mul(worldToSceneTransform).sub(new Vector3().mul(worldToSceneTransform)).len();
		float halfLength = lengthOnScreen / 2;

		// lets rectify the position based on if it can snap to edge geometry

		float dst0 = positionOnEdge.dst(edge.getV0());
		float dst1 = positionOnEdge.dst(edge.getV1());
		// Example: at 100 px per unit the threshold is 5 px. With dst0 = 33 and halfLength 30 the
		// gap is 3, so the actor is pushed flush to v0 with its centre 30 px in. A projection
		// nearer to the end than halfLength also snaps.
		float maxThreashold = 0.05f * getScaleX(); // meter threashold
																// in pixels
		if (dst0 < dst1) // nearer to v0
		{
			if (dst0 - halfLength < maxThreashold)
				positionOnEdge.set(edge.getV0().cpy().add(edge.getDirector().nor().scl(halfLength)));
		}
		else
		{
			if (dst1 - halfLength < maxThreashold)
				positionOnEdge.set(edge.getV1().cpy().add(edge.getDirector().nor().scl(-halfLength)));
		}

		// The translation moves the origin to that point, plus an offset along the edge normal.
		// Constrained objects move against the normal, doors by a quarter of their depth and
		// others by half; free objects move half their depth along it.
		translation = positionOnEdge.sub(object2D.getAbsoluteOrigin());
		// lets quantify the normal to the edge
		if (object2D.getWorldObject().isConstraint())
		{
			if (role.equals("door"))
				translation.add(edge.getNormal().scl(-object2D.getHeight() / 4));
			else
				translation.add(edge.getNormal().scl(-object2D.getHeight() / 2));
		}
		else
			translation.add(edge.getNormal().scl(object2D.getHeight() / 2));
		object2D.moveBy(translation.x, translation.y);
		// The actor turns 180 degrees from the edge's own rotation.
		float rotation = 180 + edge.getRotation();
		object2D.getWorldObject().setRotation(rotation);
		object2D.setRotation(rotation);

		if (object2D.getWorldObject().isConstraint())
		{
			// The projected point on the edge, with the object's world height in the z slot, is
			// converted to world space and registered with the scene as a door or another
			// constraint.
			Vector3 center = new Vector3(edge.projectPoint(object2D.getAbsoluteOrigin()), object2D.getWorldObject().getRealWorldPosition().y).mul(getSceneToWorldTransform());
			if (role.equals("door"))
				ProjectManager.getManager().getCurrentScene().addDoor(object2D.getWorldObject(), center);
			else
				ProjectManager.getManager().getCurrentScene().addConstraint(object2D.getWorldObject(), center);
		}

	}

	public void placeActorOnArc(Arc arc, Object2D object2D)
	{
		// Moves the actor's origin onto the arc, then back toward where it came from by half the
		// actor's width, so it stands beside the curve.
		Vector2 positionOnEdge = arc.projectPoint(object2D.getAbsoluteOrigin());
		Vector2 translation = positionOnEdge.sub(object2D.getAbsoluteOrigin());

		Vector2 trans = object2D.getAbsoluteOrigin().cpy().sub(positionOnEdge).nor().scl(object2D.getWidth() / 2);
		translation.sub(trans);
		object2D.moveBy(translation.x, translation.y);
		// Rotation follows the radius from the arc centre to the new origin, turned by 180
		// degrees.
		Vector2 tangent = object2D.getAbsoluteOrigin().sub(arc.getCenter());
		float rotation = tangent.angle() + 180;
		object2D.getWorldObject().setRotation(rotation);
		object2D.setRotation(rotation);

	}

	public Object2D getSelectedActor()
	{
		// Matches by identity against the scene's selected object, among stage actors only. The
		// last match wins, and null is returned when nothing is selected or no actor matches.
		Object2D object2D = null;
		WorldObject selected = ProjectManager.instance.getCurrentScene().getSelectedobject();
		if (selected != null)
		{
			Array<Actor> actors = new Array<>();
			actors.addAll(getStage().getActors());
			for (Actor actor : actors)
			{
				if (actor instanceof Object2D)
				{
					Object2D candidate = (Object2D) actor;
					if (candidate.getWorldObject() == selected)
						object2D = candidate;
				}

			}
			return object2D;
		}
		return object2D;
	}

	
	/**
	 * permet de selectioner une surface de travaille sur laquelle posé un element
	 * @param point
	 */
	public void selectSurface(Vector2 point)
	{
		// Wall sides are gathered fresh here rather than taken from the cache.
		ArrayList<Shape> surfaces = new ArrayList<>();
		for (Wall2D wall : getWalls())
		{
			surfaces.addAll(wall.getSides());
		}
		Shape closestShape = null;
		if (!surfaces.isEmpty())
		{
			closestShape = surfaces.get(0);
			for (int i = 1; i < surfaces.size(); i++)
			{
				if (surfaces.get(i).distanceTo(point) < closestShape.distanceTo(point))
				{
					closestShape = surfaces.get(i);
				}
			}
			// Only a straight edge within 50 px is accepted. The height comes from its wall
			// fragment, or from the default wall height.
			if (closestShape.distanceTo(point) < 50 && closestShape instanceof Edge)
			{
				Edge edge = (Edge) closestShape;
				Optional<WallFragment> fragment = ProjectManager.getManager().getCurrentScene().findFragment(edge);
				float height = Preferences.WALL_HEIGHT;
				if (fragment.isPresent())
					height = fragment.get().getHeight();
				Vector2 start = edge.getV0().cpy();
				Vector2 end = edge.getV1().cpy();
				// z carries height into world y, so the surface runs from the floor at one end to
				// the top at the other.
				Vector3 s = new Vector3(start, 0).mul(getSceneToWorldTransform());
				Vector3 e = new Vector3(end,height).mul(getSceneToWorldTransform());
				setSelectedSurface(new Surface(s,e));
			}
		}
		
	}

	@Override
	public void handle(Event event)
	{
		// Events are ignored unless setHandle(true) was called.
		if (!handle)
			return;
		// valueOf throws for any topic that is not a SceneEvent name.
		SceneEvent eventType = SceneEvent.valueOf(event.getTopic());
		switch (eventType)
		{
		case DISPLAY_ACTIONS_MENU:
			displayRightClickMenu(event.getData());
			break;
		case VOID_CLICK:
		case OBJECT_SELECTED:
			removeObjectMenuList();
			break;
		case EDIT_OBJECT:
			// Editing is queued to run later on the SWT display thread.
			Display.getDefault().asyncExec(()->
			{
				editObject(event);
			});			
			break;
		case SHOW_OBJECT:
			showElement(event);
			break;
		case HIDE_OBJECT:
			hideElement(event);
			break;
		case GENERATE_REPORT:
			generateReport(event);
			break;
		case OBJECT_DROP:
			objectDropped((Map<String, Object>) event.getData());
			break;
		case OBJECT_CHANGED:
			updateObject((WorldObject) event.getData());
			break;
		case DELETE_OBJECT:
			removeActor(event.getData());
			break;
		default:
			break;
		}
	}

	private void removeObjectMenuList()
	{
		ObjectMenuList.getInstance(null).remove();
	}

	public void objectDropped(Map<String, Object> data)
	{
		// The location is in screen pixels and defaults to (600, 600). screenToStageCoordinates
		// converts the vector in place, which changes the one held in the map.
		Object object = data.get("object");
		Vector2 location = (Vector2) data.getOrDefault("location", new Vector2(600, 600));
		stage.screenToStageCoordinates(location);
		dropActor(object, location.x, location.y);
	}

	private void generateReport(Event event)
	{
		// The instanceof check also rules out null; other data is ignored.
		if (event.getData() != null && event.getData() instanceof KitchenElement)
		{
			KitchenElement kitchenElement = (KitchenElement) event.getData();
			ElementReport report = new ElementReport(kitchenElement);
			report.generate(true);
		}
	}

	private void showElement(Event event)
	{
		if (event.getData() instanceof WorldObject)
		{
			Object2D object2D = null;
			try
			{
				// The actor comes from the controller's list, so a hidden object's actor can be
				// re-added. Any failure, such as having no actor for the object, is only logged.
				object2D = getObject((WorldObject) event.getData());
				if (!stage.getActors().contains(object2D, true))
				{
					stage.addActor(object2D);
				}
				stage.getActors().sort(AltitudeSorter.getSorter());
			}
			catch (Exception e)
			{
				System.err.println("error displaying object2D " + event.getData());
			}
		}
	}

	private void hideElement(Event event)
	{
		Object data = event.getData();
		if (data != null && data instanceof WorldObject)
		{
			// Hiding is left to the scene; the actor is not touched here.
			ProjectManager.getManager().getCurrentScene().hide(((WorldObject) data));
		}
	}

	private void editObject(Event event)
	{
		Object target = event.getData();

		// Only walls and geometry actors open the polygon editor.
		if (target instanceof Wall2D || target instanceof GeometryObject2D)
		{
			editWall((Object2D) target);
		}
	}

	private void displayRightClickMenu(Object data)
	{
		// Without an open project, no menu is shown.
		if(ProjectManager.getInstance().getCurrentProject() == null)
            return;
		ObjectMenuList menu;
		try
		{
			// data must be a map holding an "actions" list; anything else prints the error and
			// shows nothing.
			Map<String, Object> details = (Map<String, Object>) data;
			List<ActionItem> actions = ((List<ActionItem>) details.get("actions"));
			menu = ObjectMenuList.getInstance(actions);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		float stageHeight = stage.getHeight();
		float stageWidth = stage.getWidth();
		// The pointer is unprojected into UI-stage coordinates and then shifted by how far the UI
		// camera sits from the centre of the room stage's size.
		Vector3 worldCoords = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
		worldCoords = uiStage.getCamera().unproject(worldCoords);
		Vector3 pos = uiStage.getCamera().position;
		float worldX = worldCoords.x - (pos.x - (stageWidth / 2));
		float worldY = worldCoords.y - Math.abs((pos.y - (stageHeight / 2)));
		// In the upper half the menu hangs below the cursor. Example: with a stage height of 800
		// and the cursor at y 600, the menu's bottom goes to 600 minus the menu height.
		menu.setPosition(worldX, worldY > stageHeight / 2 ? worldY - menu.getHeight() : worldY);
		menu.setZIndex(1000);
		uiStage.addActor(menu);
		// Keyboard and scroll focus go to the menu.
		uiStage.setKeyboardFocus(menu);
		uiStage.setScrollFocus(menu);
	}
	
	/**
	 * Pixels per world unit along x: a 1000 px stage over a world width of 10 gives 100; getScaleY
	 * does the same for height.
	 */
	public float getScaleX()
	{
		return stage.getWidth() / Preferences.WORLD_WIDTH;
	}
	
	public float getScaleY()
	{
		return (stage.getHeight() / Preferences.WORLD_HEIGHT);
	}

	@Override
	public ChangeCommandController getChangeCommandController()
	{
		return changeCommandController;
	}

	public void setChangeCommandController(ChangeCommandController changeCommandController)
	{
		this.changeCommandController = changeCommandController;
	}


	@Override
	public Object2D getObject(WorldObject worldObject)
	{
		// Identity search in the controller's own list, so it finds actors that are off the stage;
		// returns null when none matches.
		Object2D object2D=null;
		for (Actor actor : actors)
		{
			if(!(actor instanceof Object2D))
				continue;
			if(((Object2D)actor).getWorldObject()==worldObject)
			{
				object2D=(Object2D) actor;
				break;
			}
		}
		return object2D;
	}
	

	@Override
	public Stage getUIStage()
	{
		return uiStage;
	}

	@Override
	public void reloadActor(WorldObject... worldObject)
	{

	}

	@Override
	public void clear()
	{
		// Removes the tracked actors, disposing the Object2D ones, then empties the list and the
		// stage. The background stack is restored so the stage keeps its backdrop.
		GroupSelection.getInstance().clearSelection();
		for (Actor actor : actors)
		{
			if (actor instanceof Object2D)
			{
				((Object2D) actor).remove();
				((Object2D) actor).dispose();
			}
			if (actor instanceof Plinth)
			{
				((Plinth) actor).remove();				
			}
			if (actor instanceof Wall2D)
			{
				((Wall2D) actor).remove();
			}
		}
		actors.clear();
		stage.clear();
		stage.addActor(stack);
	}

	@Override
	public Stage getStage()
	{
		return stage;
	}

	@Override
	public void addActor(Object actor)
	{

	}

	@Override
	public void removeActor(Object actor)
	{
		// Expects a WorldObject. A wrong type or an object with no tracked actor causes a cast or
		// null failure that is only printed. The actor leaves the list before delete runs, and
		// removing a wall also rebuilds the wall-side cache.
		try
		{
			Object2D object2D = getObject((WorldObject) actor);
			actors.remove(object2D);
			object2D.delete();
			if (actor instanceof Wall)
				calculateWallSurfaces();
		}
		catch (NullPointerException | ClassCastException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public float[] getScales()
	{
		return new float[]
		{ getScaleX(), getScaleY() };
	}

	/**
	 * Collects the edges of every stage Object2D into the shared list, replacing its contents. The
	 * overload below does the same but skips the given actor.
	 */
	public void debugEdges()
	{
		if(edges==null)
			edges = new ArrayList<>();
		edges.clear();
		Array<Actor> actors = new Array<>();
		actors.addAll(getStage().getActors());
		for (Actor actor : actors)
		{
			if (actor instanceof Object2D)
			{
				Object2D object2d = (Object2D) actor;
				edges.addAll(object2d.calculateEdges());
			}
			
		}
		
	}
	public void debugEdges(Object2D object2D)
	{
		if(edges==null)
			edges = new ArrayList<>();
		edges.clear();
		Array<Actor> actors = new Array<>();
		actors.addAll(getStage().getActors());
		for (Actor actor : actors)
		{
			if (actor instanceof Object2D)
			{
				Object2D other = (Object2D) actor;	
				if(other==object2D)
					continue;
				edges.addAll(other.calculateEdges());
			}			
		}		
	}

	public boolean isDebugEdges()
	{
		return debugEdges;
	}

	public void setDebugEdges(boolean debugEdges)
	{
		this.debugEdges = debugEdges;
	}

	public ArrayList<Edge> getEdges()
	{
		return edges;
	}

	public void setEdges(ArrayList<Edge> edges)
	{
		this.edges = edges;
	}
	public static PolygonSpriteBatch getPolyBatch()
	{
		if(polyBatch==null)
		{
			polyBatch = new PolygonSpriteBatch();
		}
		return polyBatch;
	}

	/**
	 * Computes the points only on the first request; later calls return the list as last filled.
	 */
	public ArrayList<Vector2> getCriticalPoints()
	{
		if(criticalPoints==null)
		{
			calculateCriticalPoints();
		}
		return criticalPoints;
	}

	public void drawShape(ShapeType type)
	{
		// Starts the shared polygon drawer on the room stage with the current stage-to-world
		// matrix. Only POLYGON starts a closed shape, and the UI stage's keyboard focus goes to
		// the drawer.
		GroupSelection.getInstance().clearSelection();
		CompoundShape shape = null;
		for(Actor actor:stage.getActors())
		{
			if(actor instanceof CompoundShape)
			{
				shape = (CompoundShape) actor;
				break;
			}
		}
		
		if(!stage.getActors().contains(PolygonDrawer.getInstance(), true))
		{
			stage.addActor(PolygonDrawer.getInstance());
		}
		PolygonDrawer.getInstance().setTransform(getSceneToWorldTransform());
		boolean closed =   (type==ShapeType.POLYGON);
		PolygonDrawer.getInstance().begin(closed);
		getUIStage().setKeyboardFocus(PolygonDrawer.getInstance());	
		
	}

	public Surface getSelectedSurface()
	{
		return selectedSurface;
	}

	public void setSelectedSurface(Surface selectedSurface)
	{
		this.selectedSurface = selectedSurface;
	}

	public ArrayList<Wall2D> getWalls()
	{
		ArrayList<Wall2D> walls = new ArrayList<>();
		Array<Actor> actors = new Array<>();
		actors.addAll(getStage().getActors());
		for (Actor actor : actors)
		{
			if (actor instanceof Wall2D)
			{
				walls.add((Wall2D) actor);
			}
		}
		return walls;
	}

	public void editWall(Object2D geometryObject)
	{		
		// The actor is hidden while the drawer edits its GeometryObject, and updateWall or
		// updateGeometryObject shows it again when the object changes. A failure, such as the
		// object not being a GeometryObject, only prints a message.
		GroupSelection.getInstance().clearSelection();
		if (!stage.getActors().contains(PolygonDrawer.getInstance(), true))
		{
			stage.addActor(PolygonDrawer.getInstance());
		}
		PolygonDrawer.getInstance().setTransform(getSceneToWorldTransform());
		try
		{
			PolygonDrawer.getInstance().edit((GeometryObject)	 geometryObject.getWorldObject());
			geometryObject.setVisible(false);
		}
		catch (Exception e)
		{
			System.err.println("unable to get a polygin from wall object");
		}				
	}

	public Wall2D getWall(CompoundShape compoundShape)
	{
		Wall2D wall = null;
		for (Wall2D candidate : getWalls())
		{
			// Compares geometries with equals and returns the first wall with an equal compound
			// shape, or null.
			if (candidate.getGeometry().equals(compoundShape))
			{
				wall = candidate;
				break;
			}
		}
		return wall;
	}

	/**
	 * Rebuilt from the walls on the stage; a wall off the stage adds nothing.
	 */
	public void calculateWallSurfaces()
	{
		if (wallsSurfaces == null)
			wallsSurfaces = new ArrayList<>();
		wallsSurfaces.clear();
		for (Wall2D wall : getWalls())
			wallsSurfaces.addAll(wall.getSides());
	}
	
	private Object2D getActor(WorldObject worldObject)
	{		
		// Unlike getObject, this searches only the stage, so detached actors are not found.
		for(Actor actor:stage.getActors())
		{
			if(!(actor instanceof Object2D))
				continue;
			Object2D object2D = (Object2D)actor;
			if(object2D.getWorldObject()==worldObject)
			{
				return object2D;
			}
		}
		return null;
	}

	public ArrayList<Shape> getWallsSurfaces()
	{
		if (wallsSurfaces == null)
		{
			calculateWallSurfaces();			
		}
		return wallsSurfaces;
	}
	
	public ArrayList<GeometryObject2D> getGeometries()
	{
		ArrayList<GeometryObject2D> geometries = new ArrayList<>();
		for(Actor actor:stage.getActors())
		{
			if(actor instanceof GeometryObject2D)
			{
				geometries.add((GeometryObject2D) actor);
			}
		}
		
		return geometries;
	}

	@Override
	public void rectifyPosition(final Object2D object2d)
	{
		// POLY objects are never moved here.
		if(object2d.getWorldObject().getType() == WorldObject.ObjectType.POLY)
		{
			return;
		}

		if (!getWallsSurfaces().isEmpty())
		{
			// Starts from the first surface and the first edge; the search below runs only for an
			// actor with exactly four edges.
			Shape closestShape = getWallsSurfaces().get(0);
			ArrayList<Edge> edges = object2d.getEdges();
			Edge closestEdge = edges.get(0);
			if (edges != null && edges.size() == 4)
			{
				Shape shape;
				Edge edge;
				float closestDistance = 10_000_000;
				for (int i = 0; i < getWallsSurfaces().size(); i++)
				{
					shape = getWallsSurfaces().get(i);
					for (int j = 0; j < edges.size(); j++)
					{
						edge = edges.get(j);
						// Keeps the wall side and actor edge whose midpoint distance is smallest.
						if (shape.distanceTo(edge.getMiddle()) < closestDistance)
						{
							closestEdge = edge;
							closestShape = shape;
							closestDistance = shape.distanceTo(edge.getMiddle());
						}
					}
				}
			}
		
			
			float dst = closestShape.distanceTo(closestEdge.getMiddle());
			dst/=getScaleX();
			if (closestEdge != null)
			{
				// Snaps only within 0.1 world units: at 100 px per unit, an 8 px gap is 0.08 and
				// snaps, while a 12 px gap does not.
				if (closestShape.distanceTo(closestEdge.getMiddle()) / getScaleX() < 0.1f)
				{
					if (closestShape instanceof Edge)
						placeActorOnEdge((Edge) closestShape, object2d);
					if (closestShape instanceof Arc)
						placeActorOnArc((Arc) closestShape, object2d);
				}
			}
			
		}
		
		WorldObject target=object2d.getWorldObject();
		
		// Constraints, walls, POLY and MODELED objects skip neighbour alignment; other objects are
		// then pushed against the nearest face of a neighbouring object.
		if (object2d.getWorldObject().isConstraint() || target instanceof Wall || target.getType().equals(WorldObject.ObjectType.POLY) || target.getType().equals(WorldObject.ObjectType.MODELED) )
		{
			return;
		}	
		else
		{
			RoomController.adaptobjecttoBrothersBySurface(object2d);
		}
		

	}

	public void addSurfaceSelector()
	{
		// Added only once, and keyboard focus is set only when it is first added.
		if(!stage.getActors().contains(SurfaceSelector.getInstance(), true))
		{
			stage.addActor(SurfaceSelector.getInstance());
			stage.setKeyboardFocus(SurfaceSelector.getInstance());
		}
	}

	public Vector3 toRealWorldCoordinate(Vector3 coords)
	{
		// Returns a converted copy. It reads the cached matrix directly, so the transform must
		// have been computed already.
		return coords.cpy().mul(sceneToWorldTransform);
	}

	public boolean isHandle()
	{
		return handle;
	}

	/**
	 * Turns event handling on or off for handle.
	 */
	public void setHandle(boolean handle)
	{
		this.handle = handle;
	}

}
