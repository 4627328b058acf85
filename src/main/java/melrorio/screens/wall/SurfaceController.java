/*
 * Shows one wall-like Surface as a 2D elevation and keeps it in step with the 3D scene. A libGDX
 * stage is sized to the surface's aspect ratio and holds a background image of the wall material
 * under a layer of Object2D actors. Actors are projected from scene WorldObjects through the
 * surface transforms and the scaleX/scaleY factors, and edits on the stage are written back to
 * world positions and widths. Scene events add, refresh, show and remove actors, and a set of
 * layout helpers snaps, pushes and resizes actors horizontally against neighbours that share their
 * vertical band. setSurface must run before any stage-dependent method, because it creates the
 * stage, the layers and the scales.
 */
package melrorio.screens.wall;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;

import dressing.events.Event;
import dressing.events.EventHandler;
import dressing.mathutils.Surface;
import dressing.model.Intervale;
import dressing.model.ProjectManager;
import dressing.model.Space3DFree;
import dressing.ui.ChangeCommandController;

import melrorio.Commun.Fleche;
import melrorio.Commun.GroupSelection;
import melrorio.Commun.Measure;
import melrorio.Commun.ScreenController;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object2D;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomController;
import melrorio.ui.ActionItem;
import melrorio.ui.Note;
import melrorio.ui.ObjectMenuList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import param.MechanicPublicParam;

public class SurfaceController implements ScreenController<Object2D>, EventHandler
{

	/**
	 * Surface whose plane is displayed; every stage-to-world and world-to-stage conversion goes
	 * through its transforms, so it must be set before actors are placed.
	 */
	private Surface surface;

	/**
	 * Actors currently placed on this surface. Lookups such as getObject, updateObject and
	 * getSelectedActor search only this array, so an actor missing from it is invisible to them
	 * even if it is drawn.
	 */
	private Array<Object2D> attachedActors = new Array<>();

	/**
	 * Fill-parent container that draws background beneath actorsLayer; stage.clear() removes it,
	 * so prepareStage re-adds it.
	 */
	private Stack stack;
	private Table background;


	private Table actorsLayer ;
	private Image backGroundImg ;

	/**
	 * stage holds the surface content; uiStage overlays it with the OnSurfacePositioner and always
	 * gets the same world size as stage.
	 */
	private Stage stage, uiStage;
	private InputMultiplexer inputMultiplexer ;
	private WallActionController wallActionController;
	private SurfaceManager wallSpaceManager;
	
	
	/**
	 * Stage pixels per world unit along the surface length (X) and height (Y), recomputed from the
	 * current stage size; getScales returns their reciprocals.
	 */
	private float scaleX,scaleY; 
	/**
	 * When set, and different from the actor being placed, fitToPlacebySidesCousins and
	 * fitToPlacebyCousin use it instead of searching for a neighbour.
	 */
	private Object2D reference=null;
	/**
	 * Starts false, so handle ignores every event until setHandleEvent(true) is called.
	 */
	private boolean handleEvent;
	private ChangeCommandController changeCommandController=new ChangeCommandController();
	
	/**
	 * Subscribes to seven scene topics and builds the helpers, passing this controller to them. No
	 * stage exists yet, so setSurface must follow before any method that touches stage,
	 * actorsLayer or the scales.
	 */
	public SurfaceController() {
		super();
		subscribe(SceneEvent.DELETE_OBJECT.name(),SceneEvent.OBJECT_SELECTED.name(),SceneEvent.OBJECT_CHANGED.name(),SceneEvent.DISPLAY_ACTIONS_MENU.name(),SceneEvent.OBJECT_DROP.name(),SceneEvent.SHOW_OBJECT.name(),SceneEvent.VOID_CLICK.name());			
		wallActionController = new WallActionController(this);
		inputMultiplexer = new InputMultiplexer();	
		wallSpaceManager = new SurfaceManager(this);
		
	}

	SurfaceController(Surface surface) {
		this();
		setSurface(surface);
	}

	/**
	 * Creates the stage on the first call or resizes it on later calls, then lets the space
	 * manager read the new state. Actors are not repopulated here; reloadActors does that.
	 */
	public void setSurface(Surface surface) {
		this.surface = surface;
		prepareStage();
		wallSpaceManager.update(this);
	}
	
	
	
	/**
	 * The order of steps matters. The size is computed first, and that call already computes the
	 * surface transform. calculateStageScales reads stage.getWidth(), so the stage must exist
	 * before it runs. The UI stage and positioner get the same size so overlays line up. Because
	 * it adds processors to the multiplexer, it is run only once, when prepareStage finds no
	 * stage.
	 */
	public void createStage(){

		
		Vector2 stageSize = calculateStageSize();
		stage = new Stage(new FitViewport(stageSize.x, stageSize.y));
		surface.calculateTransform(stageSize.x, stageSize.y);

		calculateStageScales();
	
		buildLayers();
		uiStage = new Stage(new FitViewport(stageSize.x, stageSize.y));
		OnSurfacePositioner.getPositioner().setSize(stageSize.x, stageSize.y);
		uiStage.addActor(OnSurfacePositioner.getPositioner());
		createInputMultiplexer();
			}
	
		/**
		 * Reuses an existing stage: it resets the viewport world sizes, swaps in the current wall
		 * image, empties the stage and the actor layer, and recomputes the scales. Notes, measures
		 * and menus added straight to the stage are dropped by stage.clear() as well.
		 */
		void prepareStage()
	{
		if (stage == null){
			createStage();
		}
		else
		{
			Vector2 stageSize = calculateStageSize();
			stage.getViewport().setWorldSize(stageSize.x, stageSize.y);
			rebuildBackgroundLayer();
			// clear() removes the stack together with every other actor, which is why the next
			// line puts it back.
			stage.clear();
			stage.addActor(stack);
			actorsLayer.clear();
			attachedActors.clear();
			calculateStageScales();
			wallSpaceManager.update(this);
			uiStage.getViewport().setWorldSize(stageSize.x, stageSize.y);
			OnSurfacePositioner.getPositioner().setSize(uiStage.getWidth(), uiStage.getHeight());
		}
	}

	/**
	 * Calculates the ideal stage dimension.
	 * 
	 * The ratio of the dimension is the same of the wall. The larger side of the
	 * wall fills the matching screen side.
	 * 
	 * @return A vector2 ideal stage dimension
	 */
	private Vector2 calculateStageSize()
	{
		// Refreshes the surface's length and height before they are read below.
		surface.setSurfaceDimension();
		float width, height;
		// Example: length 4 and height 2.5 on a 1920x1080 screen gives width 1920 and height
		// 2.5/4*1920 = 1200. The result can exceed the screen, and FitViewport then scales it to
		// fit while keeping the ratio. Equal sides take the else branch.
		if(surface.getLength() > surface.getHeight())
		{
			width = Gdx.graphics.getWidth();
			height = surface.getHeight() / surface.getLength() * width;
		}
		else
		{
			height = Gdx.graphics.getHeight();
			width = surface.getLength() / surface.getHeight() * height;
		}
		
		// The transform is computed for these exact stage dimensions, so surface coordinates match
		// stage pixels.
		surface.calculateTransform(width, height);
		
		return new Vector2(width, height);
	}
	
	/**
	 * InputMultiplexer passes an event on until a processor handles it. The UI stage and
	 * positioner see input first, then the surface stage, and wallActionController receives only
	 * what neither stage consumed.
	 */
	void createInputMultiplexer() {
		inputMultiplexer.addProcessor(uiStage);
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(wallActionController);
	}	
		//*******************************************************************************
	// Layers Management
	//*******************************************************************************
	
	/**
	 * Creates and add the layers to the wall stage.
	 */
	void buildLayers()
	{
		// The stack fills the whole stage, and its children are layered in the order they are
		// added: background first, then actors on top.
		stack = new Stack();
		stack.setFillParent(true);
		stage.addActor(stack);
		buildBackgroundLayer();
		buildActorLayer();
	}

	/**
	 * Builds the background layer for the wall.
	 */
	public void buildBackgroundLayer()
	{
		background = new Table();
		// The wall material from the scene preferences is prepared before the surface's wall
		// material supplies its albedo texture.
		ProjectManager.instance.getCurrentScene().getPreferences().getWallMtl().prepare();
		backGroundImg = new Image(surface.getWall().getMaterial().getAlbedoMap());
		// grow() stretches the image across the table, so the background covers the full stage.
		background.add(backGroundImg).grow();
		stack.add(background);
	}

	/**
	 * Reuses the existing background table, so buildBackgroundLayer must have run before. Unlike
	 * that method, it does not call prepare() on the preference material.
	 */
	public void rebuildBackgroundLayer()
	{
		background.clear();
		backGroundImg = new Image(surface.getWall().getMaterial().getAlbedoMap());
		
		background.add(backGroundImg).grow();

	}
	
	/**
	 * Builds the actor layer for the wall stage.
	 */
	private void buildActorLayer()
	{
		actorsLayer = new Table();
		stack.add(actorsLayer);
	}
	
	/**
	 * Adds and associate an actor to the wall. It also add its 
	 * relative WorldObject associate to the scene.
	 * 
	 * @param x The x coordinate of the object
	 * @param y The mouse y position
	 */
	@Override
	public void dropActor(Object actor, float x, float y)
	{
		// Anything that is not a WorldObject is ignored. The actor is sized and placed at the drop
		// point (its lower-left corner), registered, and snapped by surfaceAssist. surfaceAssist
		// calls updateWorldObject, so the world position follows the stage position. fitToStage
		// then derives the final stage position back from that world position.
		if(actor instanceof WorldObject)
		{		
			Object2D article = ((WorldObject)actor).create2DObject();
			actorsLayer.addActor(article);
			setStageDimension(article);

			// The Z offset is half the object's depth, negated for constraint objects; for
			// example, a depth of 0.6 gives 0.3, or -0.3 for a constraint.
			float z = article.getWorldObject().getRealWorldDimension().z * 0.5f;
			if(article.getWorldObject().isConstraint()) z *= -1;
			article.setZ(z);
			article.setPosition(x, y);
			attachedActors.add(article);
			wallSpaceManager.addActor(article);
			surfaceAssist(article);
			((WorldObject)actor).setRotation(surface.getyRotation());

			// Also replaces Z with half the active depth for non-constraint KitchenElements,
			// overriding the value set above.
			fitToStage(article);

			ProjectManager.getManager().getCurrentScene().addActor((WorldObject)actor,false);
		}
	}

	/**
	 * Calculates the stage scale to draw the objects.
	 */
	private void calculateStageScales()
	{
		// Example: a stage 1920 wide on a surface 4 long gives scaleX = 480 pixels per world unit.
		scaleX = stage.getWidth()/ surface.getLength();
		scaleY = stage.getHeight()/ surface.getHeight();
	}

	/**
	 * Recomputes the scales first, so sizes follow the current stage. The stage width comes from
	 * the active width and the height from the Y dimension; an active width of 0.6 at scaleX 480
	 * gives 288 pixels.
	 */
	private void setStageDimension(Object2D actor)
	{
		calculateStageScales();
		float stageWidth = actor.getWorldObject().getActiveWidth() * scaleX;
		float stageHeight = actor.getWorldObject().getRealWorldDimension().y * scaleY;
		actor.setSize(stageWidth, stageHeight);
	}

	/**
	 * Converts each actor's stage centre and Z to world coordinates, then clears the object's
	 * active-width flag, so later getActiveWidth calls see that cleared state.
	 */
	public void setActorsRealWorldPosition()
	{
		for (Object2D actor : attachedActors)
		{
			float x = actor.getX() + actor.getWidth()/2;
			float y = actor.getY() + actor.getHeight()/2;
			Vector3 realPosition = surface.toWorldCoords(new Vector3(x, y, actor.getZ()));

			actor.getWorldObject().setRealWorldPosition(realPosition);
			actor.getWorldObject().setActiveWidth(false);

		}

	}

	/**
	 * Updates the objects stage dimension.
	 */
	private void fitToStage(Object2D object2d)
	{

		// Size and position are both rebuilt from world data, so any stage-only edits made to the
		// actor are lost here.
		float height = object2d.getWorldObject().getRealWorldDimension().y * scaleY;
		float width = object2d.getWorldObject().getActiveWidth() * scaleX;
		
		object2d.setWidth(width);
		object2d.setHeight(height);
		
		// Uses the three-argument setPosition, so Z also comes from the surface conversion before
		// the KitchenElement override below.
		Vector3 positionSurface = getSurfacePosition(object2d);
		object2d.setPosition(positionSurface.x,positionSurface.y, positionSurface.z);
		
		if(object2d.getWorldObject() instanceof KitchenElement&&!object2d.getWorldObject().isConstraint())
		{
			
			object2d.setZ(((KitchenElement)object2d.getWorldObject()).getActiveDepth() *.5f);
		}
		
		object2d.setTopView(false);
		object2d.adjustTextureAndColors();
	}


	/**
	 * The world position is treated as the object's centre. Converting it to surface coordinates
	 * and subtracting half the stage size gives the lower-left corner; for example, centre X 960
	 * with width 288 gives X 816. cpy() keeps the stored world vector out of the conversion.
	 */
	private Vector3 getSurfacePosition(Object2D object2d)
	{

		float height = object2d.getWorldObject().getRealWorldDimension().y * scaleY;
		float width = object2d.getWorldObject().getActiveWidth() * scaleX;
		Vector3 position = surface.toSurfaceCoords(object2d.getWorldObject().getRealWorldPosition().cpy());
		position.x -= width/2;
		position.y -= height/2;
		return position;
		
	}

	/**
	 * Same size computation as fitToStage, but it leaves the actor untouched; reloadActors uses it
	 * to test visibility before committing.
	 */
	private Vector2 getSurfaceDimension(Object2D object2d)
	{

		float height = object2d.getWorldObject().getRealWorldDimension().y * scaleY;
		float width = object2d.getWorldObject().getActiveWidth() * scaleX;
		return new Vector2(width,height);
		
	}

	/**
	 * Updates sizes only; positions are left as they are.
	 */
	public void resize()
	{
		for(Object2D actor:attachedActors)
		{
			setStageDimension(actor);
		}
	}
	
	/**
	 * Returns the first attached actor whose world object is selected, or null when none is.
	 */
	Object2D getSelectedActor()
	{
		for(Object2D actor : attachedActors)
			if(actor.getWorldObject().isSelected())
				return actor;
		
		return null;
	}
	
	/**
	 * Rebuilds the actor layer from every scene object except Walls and POLY objects, keeping only
	 * those that fall on this surface. Notes, measures and the Fleche segments whose context
	 * equals this surface are added straight to the stage, not to attachedActors. The static
	 * RoomController.refresh flag is reset at the end.
	 */
	@Override
	public   void reloadActors(){
		attachedActors.clear();
		actorsLayer.clear();


		for(WorldObject wObject: ProjectManager.instance.getCurrentScene().getSceneObjects())
		{
			if(wObject instanceof Wall)
				continue;
			if(wObject.getType().equals(WorldObject.ObjectType.POLY))
				continue;
			
			Object2D object2D;
			object2D = wObject.create2DObject();

			object2D.setTopView(false);

			float rot = wObject.getRotation();
			// Sets the active-width flag when the object's rotation differs from the surface's by
			// about 90 or 270 degrees, within 1 degree. Examples: rot 90 and surface 0 give
			// |90-90|%180 = 0, so true; rot 270 gives 180%180 = 0, so true; rot 0 gives |-90|%180
			// = 90, so false. The flag must be set before getSurfaceDimension reads the active
			// width.
			if(Math.abs((Math.abs(rot - surface.getyRotation()) -90)%180) < 1)
				wObject.setActiveWidth(true);
			else
				wObject.setActiveWidth(false);
			
			Vector2 dimension = getSurfaceDimension(object2D);
			Vector3 position = getSurfacePosition(object2D);
			// skip objects that are not on this surface
			if(position.z < -object2D.getWorldObject().getRealWorldDimension().z || position.z > object2D.getWorldObject().getRealWorldDimension().z)
				continue;
			// The preceding check keeps only objects whose surface Z lies within plus or minus
			// their own depth. This one drops objects entirely left of the stage, or whose left
			// edge, converted back by scaleX, lies beyond the surface length; for example, X 2000
			// at scaleX 480 is 4.17, which is past a length of 4.
			if(position.x + dimension.x < 0 || position.x/scaleX > surface.getLength())
				continue;

			// fitToStage repeats the size and position computed above and also applies the
			// KitchenElement Z override.
			fitToStage(object2D);
			actorsLayer.addActor(object2D);
			attachedActors.add(object2D);
			
		}
				
		// Items with no context are skipped, and the context is matched with equals against this
		// surface. These actors sit above the stack and are not tracked, so the next prepareStage
		// removes them.
		for(Note note: ProjectManager.instance.getCurrentScene().getNotes())
		{
			if(note.getContext() == null)
				continue;

			if(!note.getContext().equals(surface))
				continue;
			
			stage.addActor(note);
		}
		
		for(Measure measure: ProjectManager.instance.getCurrentScene().getMeasures())
		{
			if(measure.getContext() == null)
				continue;

			if(!measure.getContext().equals(surface))
				continue;
			
			stage.addActor(measure.getLineSegment());
		}
		
		for(Fleche fleche : ProjectManager.instance.getCurrentScene().getFleches())
		{
			if(fleche.getContext() == null)
				continue;

			if(!fleche.getContext().equals(surface))
				continue;
			
			stage.addActor(fleche.getFlecheSegment());
		}


		RoomController.refresh = false;
	
	}

	// gettters and setters

	public Array<Object2D> getAttachedActors() {
		// Returns the live array itself, so changes made by callers affect this controller's
		// lookups directly.
		return attachedActors;
	}


	
/**
 * Updates the 3D object associate to the object2d
 * @param object2d 
 */
@Override
public void updateWorldObject(Object2D object2d) 
{
	// The inverse of getSurfacePosition: the stage centre plus Z goes through toWorldCoords.
	// Listeners of the world object are then told that both position and dimension changed.
	float x = object2d.getX() + object2d.getWidth()/2;
	float y = object2d.getY() + object2d.getHeight()/2;
	float z = object2d.getZ();
	Vector3 realPosition = surface.toWorldCoords(new Vector3(x, y, z));
	object2d.getWorldObject().setRealWorldPosition(realPosition);
	object2d.getWorldObject().firePropertyChange("position", null, 5);
	object2d.getWorldObject().firePropertyChange("dimension", null, 5);
	object2d.adjustTextureAndColors();
	object2d.setTopView(false);


}

/**
 * Divides the stage size by the scales; for example, 288/480 gives 0.6 in X. The values are
 * written into the vector returned by getRealWorldDimension, in X and Y, not into the active
 * width.
 */
public void updateWorldObjectDimention(Object2D object2d) {
	
	float x = object2d.getWidth()/scaleX ;
	float y = object2d.getHeight()/scaleY;
	object2d.getWorldObject().getRealWorldDimension().x = x;
	object2d.getWorldObject().getRealWorldDimension().y = y;
}

/**
 * Only refits actors already on this surface; contains with identity false compares using equals.
 */
public void updateObject2D(Object2D object2D)
{
	if(attachedActors == null)
		return;

	if(!attachedActors.contains(object2D,false))
		return;
	
	fitToStage(object2D);
	
}

/**
 * Only objects already attached are shown. Group.addActor detaches an actor from any previous
 * parent, so this also moves it to the top of the actor layer.
 */
public void showElement(WorldObject object)
{
	Object2D object2D = getObject(object);
	if(object2D == null)
		return;
	fitToStage(object2D);		
	actorsLayer.addActor(object2D);
}

/**
 * Updates 2D object associate to the given worldobject if ever any
 * @param object 
 */
@Override
public void updateObject(WorldObject object)
{
	// Identity search, the same as getObject. An object with no actor on this surface is ignored.
	Object2D object2D = null;
	for(Object2D actor : attachedActors)
	{
		if(actor.getWorldObject() == object)
		{
			object2D = actor;
			break;
		}
	}
	if(object2D != null)
		updateObject2D(object2D);
	
	
}


/**
 * Snaps the actor so that one of its rotated corners lands on a corner of another actor, using the
 * shortest such vector. If that vector's squared length exceeds 10000 (100 pixels), only its
 * smaller axis component is kept. The move happens only when the result is under 10000. Example:
 * (30,200) has len2 40900, so it keeps (30,0), whose len2 is 900, and shifts X by 30. (150,150)
 * keeps (0,150) with len2 22500, so nothing moves. With no other actors, translation stays null.
 */
public void 	surfaceAssist(Object2D object2D)
{
	ArrayList<Vector2> criticalPoints = new ArrayList<>();
	ArrayList<Vector2> corners = object2D.getRotatedVertices();
	for(Object2D other : attachedActors)
	{
		if(other == object2D)
			continue;

		criticalPoints.addAll(other.getRotatedVertices());
	}
	
	// smallest translation that snaps one corner onto a corner of another actor
	Vector2 translation = null;
	for(Vector2 corner : corners)
	{
		for (Vector2 otherCorner : criticalPoints)
		{
			Vector2 tmp = otherCorner.cpy().sub(corner);
			if(translation == null || tmp.len2() < translation.len2() )
				translation = tmp;
		}
	}

	if(translation != null)
	{
		if(translation.len2() > 10000 )
		{
			Vector2 transX = translation.cpy().scl(1,0);
			Vector2 transY = translation.cpy().scl(0,1);
			translation.set(transX.len2() < transY.len2()?transX : transY);
		}

		if(translation.len2() < 10000 )
		{
			object2D.setPosition(object2D.getX() + translation.x, object2D.getY() + translation.y);
			updateWorldObject(object2D);

		}
	}
}



/**
 * The available span runs from the right edge of the nearest left neighbour in the same vertical
 * band to the left edge of the nearest right neighbour, defaulting to 0 and the stage width.
 * Example: start 288, end 768 and scaleX 480 give a world width of 1.0. That is inside the range,
 * so the world width is updated, the stage width becomes 480 if that succeeded, and X becomes 288
 * either way.
 */
public void  fitToPlacebySides(Object2D placetofit,Array<Object2D> brothers) {
	
	Object2D leftbrother=getClosestBySides(placetofit, brothers, true);
	Object2D rightbrother=getClosestBySides(placetofit, brothers, false);
	float start=  (leftbrother!=null)?leftbrother.getX()+leftbrother.getWidth():0 ;
	float end=(rightbrother!=null)?rightbrother.getX():stage.getWidth();
	
	// Converts the stage span to world units rounded to three decimals; the span is applied only
	// when the result is strictly between 0.017 and 1.5.
	float width=Math.round((end-start)/scaleX*1000f)/1000f;
	if(width>0.017&&width<1.5) {
		if(updateWorldObjectWidth(placetofit, width)) {
			placetofit.setWidth(end-start);
		}		
			placetofit.setX(start);		
	}
	updateWorldObject(placetofit);
}
/**
 * One side is bounded by a neighbour in the same vertical band; the other by the reference actor
 * if set, or else the nearest actor outside the band (the cousin). isleft picks which side uses
 * the band neighbour. Without a width update, the actor only moves: its left edge goes to start
 * when isleft is false, otherwise its right edge goes to end. Unlike the sibling methods, it does
 * not call updateWorldObject.
 */
public void  fitToPlacebySidesCousins(Object2D placetofit,Array<Object2D> brothers, boolean isleft,boolean updatewidth) {
	
	float start=0;
	float end=stage.getWidth();;
	if(isleft) {
		Object2D leftbrother=getClosestBySides(placetofit, brothers, true);
		Object2D rightcousin= null;
		if(getReference()!=null && placetofit !=getReference()) {
			rightcousin=getReference();
		}
		else {
			rightcousin=getClosestCousinBySides(placetofit, brothers, false);
		}
	
		start=  (leftbrother!=null)?leftbrother.getX()+leftbrother.getWidth():0 ;
		end=(rightcousin!=null)?rightcousin.getX():stage.getWidth();
		
	}
	else {
		Object2D leftcousin=null;
		if(getReference()!=null && placetofit !=getReference()) {
			leftcousin=getReference();
		}
		else {
			leftcousin=getClosestCousinBySides(placetofit, brothers, true);
		}
		Object2D rightbrother=getClosestBySides(placetofit, brothers, false);
		start=  (leftcousin!=null)?leftcousin.getX()+leftcousin.getWidth():0 ;
		end=(rightbrother!=null)?rightbrother.getX():stage.getWidth();
		
		
	}
	

	
	
	float width=Math.round((end-start)/scaleX*1000f)/1000f;
	if(width>0.017&&width<1.5&&updatewidth) {
		if(updateWorldObjectWidth(placetofit, width)) {
			placetofit.setWidth(end-start);
		}		
			placetofit.setX(start);		
	}
	else {
		if(!isleft) {
			placetofit.setX(start);	
		}
		else placetofit.setX(end-placetofit.getWidth());	
	}
}
/**
 * Copies the X span of the reference actor, or of the nearest actor outside the vertical band, or
 * the full stage when neither exists. With a cousin, the world width is the cousin's X dimension
 * taken as is; for example, a cousin at X 100, 288 wide, with X dimension 0.6 gives width 0.6,
 * stage width 288 and X 100.
 */
public void  fitToPlacebyCousin(Object2D placetofit,Array<Object2D> brothers) {
	
	float start=0;
	float end=stage.getWidth();;
	Object2D cousin=null;
	if(getReference()!=null && placetofit !=getReference()) {
		cousin=getReference();
	}
	else {
		cousin=getClosestCousin(placetofit, brothers);
	}
	
	
	start=  (cousin!=null)?cousin.getX():0 ;
	end=(cousin!=null)?cousin.getX()+cousin.getWidth():stage.getWidth();
	float width=(cousin!=null)?cousin.getWorldObject().getRealWorldDimension().x:Math.round((end-start)/scaleX*1000f)/1000f;
	if(width>0.017&&width<1.5) {
		if(updateWorldObjectWidth(placetofit, width)) {
			placetofit.setWidth(end-start);
		}		
			placetofit.setX(start);		
	}
	updateWorldObject(placetofit);
}

/**
 * Trims the actor against the first brother that overlaps it in both axes by more than a point,
 * then stops. Example: actor [100,400] and brother [0,200] overlap on [100,200], which starts at
 * the actor's left edge, so the width becomes 200 and X becomes 200. For brother [300,500] the
 * overlap is [300,400], giving [100,300]. The X move is applied even when the width update fails.
 * The actor is then clipped to the stage edges.
 */
public void  fitToPlace(Object2D placetofit,Array<Object2D> brothers) {
	Float width;
	
	for(Object2D brother:brothers)   {
if(brother.equals(placetofit)) {
	continue;
}
		
		float x_start=placetofit.getX();
		float x_end=(placetofit.getX()+placetofit.getWidth());
		float y_start=placetofit.getY();
		float y_end=(placetofit.getY()+placetofit.getHeight());
		
		float x_objstart=brother.getX();
		float x_objend=(brother.getX()+brother.getWidth());
		float y_objstart=brother.getY();
		float y_objend=(brother.getY()+brother.getHeight());
		Intervale yint=new Intervale(y_start, true, y_end, true);
		Intervale yintObj=new Intervale(y_objstart, true, y_objend, true);
		Intervale Yintersection=yint.getintersection(yintObj);
		if(Yintersection!=null&&!Yintersection.isPoint())
		{
			
			Intervale xint=new Intervale(x_start, true, x_end, true);
			Intervale xintObj=new Intervale(x_objstart, true, x_objend, true);
			Intervale Xintersection=xint.getintersection(xintObj);
			if(Xintersection!=null&&!Xintersection.isPoint())
			{
				
				 width=Math.round((float)(placetofit.getWidth()-Xintersection.getlong())/scaleX*1000f)/1000f;
				if(updateWorldObjectWidth(placetofit, width)) {
				placetofit.setWidth((float)(placetofit.getWidth()-Xintersection.getlong()));
				}
				
				if(	x_start==Xintersection.getMininter()	) {
					placetofit.setX(x_objend);

				}
				break;
			}
		}
		
	}
// Clips on the right; for example, X 1800 and width 300 on a 1920 stage gives width 120.
if(placetofit.getX()+placetofit.getWidth()>stage.getWidth()) {

		width=Math.round((stage.getWidth()-placetofit.getX())/scaleX*1000f)/1000f;
		if(updateWorldObjectWidth(placetofit, width)) {
			placetofit.setWidth(stage.getWidth()-placetofit.getX());
		}
		
	
}
// Clips on the left; for example, X -50 and width 300 gives width 250 and X 0.
if(placetofit.getX()<0) {
	width=Math.round((placetofit.getWidth()+placetofit.getX())/scaleX*1000f)/1000f;
	if(updateWorldObjectWidth(placetofit, width)) {
	placetofit.setWidth(placetofit.getWidth()+placetofit.getX());
	}
	placetofit.setX(0);
	
}

updateWorldObject(placetofit);
}


/**
 * Returns whether the world width was applied. Widths below 0.005 are rejected. For DEFINED
 * objects the value goes into a mechanic parameter as width*1000 truncated to an int, so 0.75
 * becomes "750", and the design object is rebuilt and flagged for refresh. A missing parameter or
 * any exception returns false. Other types get their X dimension set directly.
 */
public boolean updateWorldObjectWidth(Object2D placetofit,float width) {
	
	if(width<0.005) {
		return false;
	}
	if(placetofit.getWorldObject().getType().equals(WorldObject.ObjectType.DEFINED))	{
		KitchenElement element=(KitchenElement) placetofit.getWorldObject();
		try {
			
			MechanicPublicParam paramL= element.getMechanicDesign().getPublicParam("global.l");
			
			// When the active-width flag is set, "global.largeur" is used for the two listed
			// caisson types and "global.p" for any other type, in place of "global.l".
			if(placetofit.getWorldObject().activeWidth) {
				String caissonType=element.getDesignObject().getDesignCaissonType();
				if(caissonType.contentEquals("BAS_COINS_L")||caissonType.contentEquals("HAUT_COINS_L"))
				{
					 paramL= element.getMechanicDesign().getPublicParam("global.largeur");
				}				
				 else paramL= element.getMechanicDesign().getPublicParam("global.p");
						 
			}
				
		
			if(paramL!=null)
			{
				paramL.setDefaultvalue(String.valueOf((int)(width*1000)));
				Space3DFree space=(Space3DFree)element.getDesignObject();
				space.update();
				element.setRequireRefrech(true);
				return true;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	else  {
		placetofit.getWorldObject().getRealWorldDimension().x=width;
		return true;
	}
	return false;	
}
/**
 * Repeatedly pushes the actor right past each overlapping brother until a full pass finds no
 * overlap. Positions are re-read for each brother, so one pass can chain several moves. Crossing
 * the stage's right edge clamps the actor there and switches to pushing left. Going below 0 clamps
 * it to 0 and ends the search even if it still overlaps. The world object is updated at the end.
 */
public void  findPlaceByPushSelfX(Object2D placetofit,Array<Object2D> brothers) {
	boolean valid = false;
	boolean isleft = true;
	loop:
	while (!valid) {
		valid= true;
		for(Object2D brother:brothers)   {
if(brother.equals(placetofit)) {
	continue;
}
				
		float x_start=placetofit.getX();
		float x_end=(placetofit.getX()+placetofit.getWidth());
		float y_start=placetofit.getY();
		float y_end=(placetofit.getY()+placetofit.getHeight());
		
		float x_objstart=brother.getX();
		float x_objend=(brother.getX()+brother.getWidth());
		float y_objstart=brother.getY();
		float y_objend=(brother.getY()+brother.getHeight());
		Intervale yint=new Intervale(y_start, true, y_end, true);
		Intervale yintObj=new Intervale(y_objstart, true, y_objend, true);
		Intervale Yintersection=yint.getintersection(yintObj);
		if(Yintersection!=null&&!Yintersection.isPoint())
		{
			
			Intervale xint=new Intervale(x_start, true, x_end, true);
			Intervale xintObj=new Intervale(x_objstart, true, x_objend, true);
			Intervale Xintersection=xint.getintersection(xintObj);
			if(Xintersection!=null&&!Xintersection.isPoint())
			{
					valid=false;
					if(isleft) {
						placetofit.setX(x_objend);						
					}
					else {
						placetofit.setX(x_objstart-placetofit.getWidth());						
					}
					if(placetofit.getX()+placetofit.getWidth()>stage.getWidth())
					{
						isleft=false;
						placetofit.setX(stage.getWidth()-placetofit.getWidth());	
						valid= false;
						
					}
					if(placetofit.getX()<0)
					{
						valid= false;
						placetofit.setX(0);	
						break loop;
						
					}
				}
		}
		
	}

}
updateWorldObject(placetofit);
}
/**
 * Moves the brothers instead of the actor. An overlapped brother is placed against the actor's
 * left edge when the overlap starts there, otherwise against its right edge. Example: actor
 * [100,300] and brother [250,450] put the brother at [300,500]. Each moved brother is then
 * processed recursively, so pushes propagate. Exceptions are printed and skipped. Moved brothers
 * change only on the stage unless clamping calls fitToPlacebySides.
 */
public void  findPlaceByPushBrothers(Object2D placetofit,Array<Object2D> brothers) {
	for(int i=0;i<brothers.size;i++)   {
		Object2D brother=brothers.get(i);
		if(brother.equals(placetofit)) {
			continue;
				}
				
		float x_start=placetofit.getX();
		float x_end=(placetofit.getX()+placetofit.getWidth());
		float y_start=placetofit.getY();
		float y_end=(placetofit.getY()+placetofit.getHeight());
		
		float x_objstart=brother.getX();
		float x_objend=(brother.getX()+brother.getWidth());
		float y_objstart=brother.getY();
		float y_objend=(brother.getY()+brother.getHeight());
		Intervale yint=new Intervale(y_start, true, y_end, true);
		Intervale yintObj=new Intervale(y_objstart, true, y_objend, true);
		Intervale Yintersection=yint.getintersection(yintObj);
		if(Yintersection!=null&&!Yintersection.isPoint())
		{
			
			Intervale xint=new Intervale(x_start, true, x_end, true);
			Intervale xintObj=new Intervale(x_objstart, true, x_objend, true);
			Intervale Xintersection=xint.getintersection(xintObj);
			if(Xintersection!=null&&!Xintersection.isPoint())
			{
				if(Xintersection.getMininter()==x_start	 ) {
					brother.setX(x_start-brother.getWidth());						
				}
				else {
					brother.setX(x_end);
				}
				
				try {
					findPlaceByPushBrothers(brother, brothers);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	// If the actor has crossed the stage's right or left edge, it is clamped and then fitted
	// between its neighbours.
	if(placetofit.getX()+placetofit.getWidth()>stage.getWidth())
{
	placetofit.setX(stage.getWidth()-placetofit.getWidth());	
	fitToPlacebySides(placetofit, brothers);
}
if(placetofit.getX()<0)
{
	placetofit.setX(0);	
	fitToPlacebySides(placetofit, brothers);
}

}
	/**
	 * Considers only brothers in the same vertical band and returns null if there are none. Until
	 * some brother overlaps horizontally, the smaller of the centre distance and the edge gap
	 * decides; for example, centres 400 apart with widths 200 and 300 leave a gap of 150. Once an
	 * overlap is found, only a larger overlap replaces the choice.
	 */
	public Object2D  getClosest(Object2D placetofit,Array<Object2D> brothers) {
		if (placetofit==null||brothers==null||brothers.size<1){
			return null;
		}
		float x_start=placetofit.getX();
		float x_end=(placetofit.getX()+placetofit.getWidth());
		float y_start=placetofit.getY();
		float y_end=(placetofit.getY()+placetofit.getHeight());
		
	
		float centerX=placetofit.getX()+placetofit.getWidth()/2;
		float centerY=placetofit.getY()+placetofit.getHeight()/2;
		
		Object2D closest=null;
		float distance=10000000;
		double longXinter=0;
		double longYinter=0;
		
		for(Object2D brother:brothers)   {
if(brother.equals(placetofit)) {
	continue;
}
				
		float x_objstart=brother.getX();
		float x_objend=(brother.getX()+brother.getWidth());
		float y_objstart=brother.getY();
		float y_objend=(brother.getY()+brother.getHeight());
		float centerXobj=brother.getX()+brother.getWidth()/2;
		float centerYobj=brother.getY()+brother.getHeight()/2;
		
		Intervale yint=new Intervale(y_start, true, y_end, true);
		Intervale yintObj=new Intervale(y_objstart, true, y_objend, true);
		Intervale Yintersection=yint.getintersection(yintObj);
		
		if(Yintersection!=null&&!Yintersection.isPoint())
		{
			
			Intervale xint=new Intervale(x_start, true, x_end, true);
			Intervale xintObj=new Intervale(x_objstart, true, x_objend, true);
			Intervale xIntersection=xint.getintersection(xintObj);
			
			double longXinterx=(xIntersection==null)?0:xIntersection.getlong();						
			float a=	x_start-x_objend;
			float b=	y_start-y_objstart;
			float c=	x_end-x_objstart;
			float d=	y_start-y_objstart;
			float e=centerX-centerXobj;
			float f=centerY-centerYobj;
			float g= x_start-x_objstart;
			
			double distbyOrigin= Math.sqrt(e*e+f*f);
				if(distbyOrigin<=distance&&longXinter==0){
					closest=brother;
					distance=(float) distbyOrigin;
				}
				
				float distbyX=Math.abs(Math.abs(e)-placetofit.getWidth()/2-brother.getWidth()/2);
				if(distbyX<distance&&longXinter==0){
					closest=brother;
					distance=distbyX;
				}
			if(longXinterx>longXinter)
			{
				closest=brother;
				longXinter=longXinterx;
				distance=(float)longXinterx;
			}
			
		}
		
		
		
	}
	return closest;


	}
	/**
	 * The reverse filter: brothers overlapping vertically by more than a point are skipped. Among
	 * the rest, the nearest by centre distance wins, and <= lets the later of equally distant
	 * brothers win.
	 */
	public Object2D  getClosestCousin(Object2D placetofit,Array<Object2D> brothers) {
		if (placetofit==null||brothers==null||brothers.size<1){
			return null;
		}
		float y_start=placetofit.getY();
		float y_end=(placetofit.getY()+placetofit.getHeight());
		
	
		float centerX=placetofit.getX()+placetofit.getWidth()/2;
		float centerY=placetofit.getY()+placetofit.getHeight()/2;
		
		Object2D closest=null;
		float distance=10000000;
	
		
		for(Object2D brother:brothers)   {
if(brother.equals(placetofit)) {
	continue;
}
				
	
		float y_objstart=brother.getY();
		float y_objend=(brother.getY()+brother.getHeight());
		float centerXobj=brother.getX()+brother.getWidth()/2;
		float centerYobj=brother.getY()+brother.getHeight()/2;
		
		Intervale yint=new Intervale(y_start, true, y_end, true);
		Intervale yintObj=new Intervale(y_objstart, true, y_objend, true);
		Intervale Yintersection=yint.getintersection(yintObj);
		
		if(Yintersection!=null&&!Yintersection.isPoint())
			continue;
			

			float e=centerX-centerXobj;
			float f=centerY-centerYobj;
			
			double distbyOrigin= Math.sqrt(e*e+f*f);

				if(distbyOrigin<=distance){
					closest=brother;
					distance=(float) distbyOrigin;
				}
				
			
		
	}
	return closest;


	}
	
	
	/**
	 * Limited to brothers in the same vertical band whose centre is strictly left of the actor's
	 * (isleft) or strictly right of it, choosing the nearest by centre distance. A brother with
	 * the same centre X is never picked.
	 */
	public Object2D  getClosestBySides(Object2D placetofit,Array<Object2D> brothers,boolean isleft) {
		if (placetofit==null||brothers==null||brothers.size<1){
			return null;
		}
		float y_start=placetofit.getY();
		float y_end=(placetofit.getY()+placetofit.getHeight());
		
		float x_start=placetofit.getX();
		float x_end=(placetofit.getX()+placetofit.getWidth());
	
		float centerX=placetofit.getX()+placetofit.getWidth()/2;
		float centerY=placetofit.getY()+placetofit.getHeight()/2;
		
		Object2D closest=null;
		float distance=10000000;
	
		
		for(Object2D brother:brothers)   {
if(brother.equals(placetofit)) {
	continue;
}
				
	
		float y_objstart=brother.getY();
		float y_objend=(brother.getY()+brother.getHeight());		
		
		float x_objstart=brother.getX();
		float x_objend=(brother.getX()+brother.getWidth());
		
		float centerXobj=brother.getX()+brother.getWidth()/2;
		float centerYobj=brother.getY()+brother.getHeight()/2;
		
		Intervale yint=new Intervale(y_start, true, y_end, true);
		Intervale yintObj=new Intervale(y_objstart, true, y_objend, true);
		Intervale Yintersection=yint.getintersection(yintObj);
		
		if(Yintersection!=null&&!Yintersection.isPoint())
		{
			

			float e=	centerX-centerXobj;
			float f=centerY-centerYobj;
			double distbyOrigin= Math.sqrt(e*e+f*f);	
				if(((isleft&&centerX>centerXobj)||(!isleft&&centerX<centerXobj))&&distbyOrigin<=distance){
					closest=brother;
					distance=(float) distbyOrigin;
				}
				
			
		}
		
		
		
	}
	return closest;


	}
	/**
	 * Like getClosestBySides but only for brothers outside the vertical band, and the centre test
	 * is non-strict, so a brother directly above or below qualifies on either side.
	 */
	public Object2D  getClosestCousinBySides(Object2D placetofit,Array<Object2D> brothers,boolean isleft) {
		if (placetofit==null||brothers==null||brothers.size<1){
			return null;
		}
		float y_start=placetofit.getY();
		float y_end=(placetofit.getY()+placetofit.getHeight());
		
		float x_start=placetofit.getX();
		float x_end=(placetofit.getX()+placetofit.getWidth());
	
		float centerX=placetofit.getX()+placetofit.getWidth()/2;
		float centerY=placetofit.getY()+placetofit.getHeight()/2;
		
		Object2D closest=null;
		float distance=10000000;
	
		
		for(Object2D brother:brothers)   {
if(brother.equals(placetofit)) {
	continue;
}
				
	
		float y_objstart=brother.getY();
		float y_objend=(brother.getY()+brother.getHeight());		
		
		float x_objstart=brother.getX();
		float x_objend=(brother.getX()+brother.getWidth());
		
		float centerXobj=brother.getX()+brother.getWidth()/2;
		float centerYobj=brother.getY()+brother.getHeight()/2;
		
		Intervale yint=new Intervale(y_start, true, y_end, true);
		Intervale yintObj=new Intervale(y_objstart, true, y_objend, true);
		Intervale Yintersection=yint.getintersection(yintObj);
		
		if(Yintersection!=null&&!Yintersection.isPoint())
			continue;
			

			float e=	centerX-centerXobj;
			float f=centerY-centerYobj;
			double distbyOrigin= Math.sqrt(e*e+f*f);	
				if(((isleft&&centerX>=centerXobj)||(!isleft&&centerX<=centerXobj))&&distbyOrigin<=distance){
					closest=brother;
					distance=(float) distbyOrigin;
				}
				
			
		
		
		
		
	}
	return closest;


	}
	
	
	/**
	 * Returns -1 for null or empty input. Otherwise it is a plain scan; for example, min(3,-2,5)
	 * returns -2.
	 */
	public float min(float ...vars) {
		if(vars==null||vars.length<1) {
			return -1;
		}
		else {
			float min= vars[0];
			for(int i=0;i<vars.length;i++) {
				if(vars[i]<min) {
					min=vars[i];
				}
					
			}
			return min;
			
		}
			
	}

	
	@Override
	public ChangeCommandController getChangeCommandController() {
		return changeCommandController;
	}
	public void setChangeCommandController(ChangeCommandController changeCommandController) {
		this.changeCommandController = changeCommandController;
	}
	
	public Surface getSurface() {
		return surface;
	}

	@Override
	public Object2D getObject(WorldObject worldObject) 
	{
		Object2D object2D = null;
		for(Object2D object : attachedActors)
		{
			if(object.getWorldObject() == worldObject)
			{
				object2D = object;
				break;
			}
		}
		return object2D;
	}


	@Override
	public Stage getUIStage() {
		return uiStage;
	}
	
	/**
	 * World units per stage pixel; for example, scaleX 480 gives 1/480.
	 */
	@Override
	public float[] getScales() {		
		return new float[]{1/scaleX,1/scaleY};
	}
	public InputMultiplexer getInputMultiplexer() {
		return inputMultiplexer;
	}
	public void setInputMultiplexer(InputMultiplexer inputMultiplexer) {
		this.inputMultiplexer = inputMultiplexer;
	}
	
	/**
	 * Constraint objects are registered with the scene at their absolute origin mapped through the
	 * surface-to-world transform: as a door when the model's role property is "door", otherwise as
	 * a constraint. Other objects that are not MODELED are snapped with surfaceAssist.
	 */
	@Override
	public void rectifyPosition(Object2D object2D) {
		if(object2D.getWorldObject().isConstraint()) {
			String role = object2D.getWorldObject().getModel().getInfo().getProperties().getProperty("role","");
		
			Vector3 center = new Vector3(object2D.getAbsoluteOrigin(),0).mul(surface.getSurfaceToWorldTransform());
			if (role.equals("door" ))
				ProjectManager.getManager().getCurrentScene().addDoor(object2D.getWorldObject(),center);
			else 
				ProjectManager.getManager().getCurrentScene().addConstraint(object2D.getWorldObject(),center);
		}
		else if(!object2D.getWorldObject().getType().equals(WorldObject.ObjectType.MODELED) ) {
		surfaceAssist(object2D);
		}
	}

	@Override
	public void clear()
	{
		// Clears only the UI stage, including the positioner added by createStage; the surface
		// stage is left untouched.
		getUIStage().clear();
	}

	@Override
	public void addActor(Object actor)
	{
	}

	@Override
	public void removeActor(Object actor)
	{
		// Only WorldObjects with an attached actor are handled. The actor is removed by identity,
		// dropped from the space manager and deleted.
		if(actor instanceof WorldObject) {
		Object2D object2D = getObject((WorldObject)actor);
		if(object2D != null)
		{
			attachedActors.removeValue(object2D, true);
			wallSpaceManager.removeActor(object2D);
			object2D.delete();
		}
		}
	}

	@Override
	public void handle(Event event) {

		// Nothing is done unless handleEvent is true. valueOf throws for a topic that is not a
		// SceneEvent name; the subscribed topics all are.
		if (!isHandleEvent())
			return;
		SceneEvent sceneEvent = SceneEvent.valueOf(event.getTopic());
		switch (sceneEvent)
		{
			case DISPLAY_ACTIONS_MENU:
				displayRightClickMenu(event.getData());
				break;
			case VOID_CLICK:
				GroupSelection.getInstance().clearSelection();
				ObjectMenuList.getInstance(null).remove();
				break;
			case OBJECT_SELECTED:
				ObjectMenuList.getInstance(null).remove();
				break;
			case SHOW_OBJECT:
				showElement((WorldObject)event.getData());
				break;
			case OBJECT_DROP:
				// The payload is expected to be a map with "object" and an optional "location", as
				// read by objectDropped.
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

	/**
	 * Ignored when no project is open. The data must be a HashMap with an "actions" list and,
	 * optionally, a world-space "location" converted into surface coordinates. The shared menu
	 * opens below that point and is placed at the point itself when it would go below 0; for
	 * example, Y 50 with a menu 120 tall gives -70, so Y becomes 50.
	 */
	private void displayRightClickMenu(Object data) {

		if (ProjectManager.getInstance().getCurrentProject() == null)
			return;

		HashMap<String, Object> map = (HashMap<String, Object>) data;
		List<ActionItem> actions = (List<ActionItem>) map.get("actions");
		Vector3 location = (Vector3) map.getOrDefault("location", new Vector3());
		Vector3 surfaceCoords = surface.toSurfaceCoords(location);

		ObjectMenuList menu = ObjectMenuList.getInstance(actions);
		float y =surfaceCoords.y - menu.getHeight();
		if (y < 0) y += menu.getHeight();
		menu.setPosition(surfaceCoords.x, y);
		stage.addActor(menu);
		// Keyboard and scroll focus move to the menu so it receives those inputs on this stage.
		stage.setKeyboardFocus(menu);
		stage.setScrollFocus(menu);
	}

	/**
	 * The location is a screen point, defaulting to (600,600). screenToStageCoordinates converts
	 * it in place before it is passed on as stage coordinates.
	 */
	public void objectDropped(Map<String, Object> data)
	{
		Object object = data.get("object");
		Vector2 location = (Vector2) data.getOrDefault("location", new Vector2(600,600));
		getStage().screenToStageCoordinates(location);
		dropActor(object, location.x, location.y);

	}
	/**
	 * Disposes both stages, so the controller cannot draw afterwards without a new setSurface on a
	 * fresh instance.
	 */
	public void dispose()
	{
		attachedActors.clear();
		stage.dispose();
		uiStage.dispose();
	}

	public Object2D getReference() {
		return reference;
	}

	public void setReference(Object2D reference) {
		this.reference = reference;
	}

	public boolean isHandleEvent() {
		return handleEvent;
	}

	public void setHandleEvent(boolean handleEvent) {
		this.handleEvent = handleEvent;
	}

	@Override
	public void reloadActor(WorldObject... object){};

	/**
	 * Synchronize UIStage Camera with surface stage camera
	 */
	public void syncCamera()
	{
		// Both casts rely on the cameras being orthographic, which FitViewport's default camera
		// is. Copying the position and zoom keeps UI overlays aligned with the surface content.
		OrthographicCamera camera = (OrthographicCamera) stage.getCamera();
		OrthographicCamera uiCamera = (OrthographicCamera) uiStage.getCamera();

		uiCamera.position.set(camera.position.cpy());
		uiCamera.zoom = camera.zoom;
		uiCamera.update();
	}

	@Override
	public Stage getStage() {
		return stage;
	}
}
