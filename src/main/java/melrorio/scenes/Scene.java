/*
 * Holds the contents of one design scene: world objects, notes, measures, arrows, wall fragments,
 * and the positions of constrained objects and doors. It keeps kitchen elements in step with the
 * current kitchen held by ProjectManager. Construction registers the scene with SceneManager,
 * listens to its preferences and subscribes to event topics, which handle() routes to paste,
 * wall-material, handler refresh, removal and unhide logic. Most mutators end with update(), which
 * queues a reload of the current screen controller's actors on the libGDX render thread. Selection
 * changes snapshot rotation, position and size so that deselection can build an undo CommandStack
 * from whatever changed.
 */
package melrorio.scenes;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.mathutils.Edge;
import dressing.mathutils.Vector4;
import dressing.model.DesignException;
import dressing.model.DesignObject3D;
import dressing.model.ProjectManager;
import dressing.model.Space3D;
import dressing.model.persistence.dpos.Object3D;
import dressing.model.persistence.dpos.SceneDPO;
import dressing.model.persistence.mappers.Persistable;
import dressing.ui.ChangeCommand;
import dressing.ui.CommandStack;
import dressing.ui.MoveCommand;
import dressing.ui.RotateCommand;
import dressing.ui.ScaleCommand;

import melrorio.Commun.AbstractScreen;
import melrorio.Commun.Fleche;
import melrorio.Commun.GroupSelection;
import melrorio.Commun.Measure;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object2D;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.object3d.WorldObjectFactory;
import melrorio.quotation.Quotation;
import melrorio.screens.room3d.Room3DScreen;
import melrorio.screens.wall.SurfaceScreen;
import melrorio.screens.wall.WallFragment;
import melrorio.ui.Note;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.e4.ui.workbench.modeling.ESelectionService;


@Persistable(persistableForm = SceneDPO.class)
public class Scene
	implements PropertyChangeListener, EventHandler
	{

	/**
	 * Shared by every scene; setSelection, update and updateObject2D reach the current screen
	 * through it, so it must be set before any of them run.
	 */
	public static Game game;
	private ScenePreferences preferences;

	/**
	 * Live world objects in insertion order; getWalls, getKitchenElements and the other lookups
	 * scan this list.
	 */
	private transient ArrayList<WorldObject> sceneObjects = new ArrayList<>();

	/**
	 * setObjects copies into this list rather than replacing it, so references handed out by
	 * getObjects stay valid.
	 */
	private ArrayList<Object3D> objects = new ArrayList<>();
	
	private transient ArrayList<Note> notes = new ArrayList<>();
	
	private ArrayList<Measure> measures = new ArrayList<>();

	private List<WallFragment> fragments;

	/**
	 * Maps a constrained object to its world-space center, which may be null until a position is
	 * known; objects whose "role" property is "door" go to doors instead.
	 */
	private HashMap<WorldObject, Vector3> constraints = new HashMap<>();	
	private HashMap<WorldObject, Vector3> doors = new HashMap<>();
	private ArrayList<Fleche> fleches = new ArrayList<>();
	
	private transient Array<SurfaceScreen> surfaceScreens = new Array<SurfaceScreen>();
	
	public transient ArrayList<Object2D> hiddenElements = new ArrayList<>(); 
	
	
	public transient boolean requireRefresh;
	public transient boolean updateWorldObjectPosition = false;
	
	/**
	 * Target of the rotate, move and scale commands created in setSelection.
	 */
	transient WorldObject selectedActor = null;
	public transient RotateCommand rotate;
	public transient ScaleCommand scale;
	public transient MoveCommand move;
	/**
	 * Last compound undo entry, built when a changed object is deselected.
	 */
	public transient CommandStack stack;
	public transient boolean isNew;

	transient ESelectionService selectionService;

	private Quotation.QuotationDisplayMode quotationMode;

	/**
	 * Every new scene registers itself with SceneManager and subscribes to its event topics here,
	 * and stays marked new until setNew(false).
	 */
	public Scene(){
		sceneObjects = new ArrayList<>();
		objects = new ArrayList<>();
		notes = new ArrayList<>();
		measures = new ArrayList<>();
		fragments = new ArrayList<>();
		constraints = new HashMap<>();
		doors = new HashMap<>();
		fleches = new ArrayList<>();
		surfaceScreens = new Array<SurfaceScreen>();
		hiddenElements = new ArrayList<>();
		preferences = new ScenePreferences();
		preferences.addPropertyChangeListener(this);
		isNew = true;
		SceneManager.instance.addSceneInstance(this);
		subscriveToEvents();
	}
	
	public void setSelectionService(ESelectionService selectionService) {
		this.selectionService = selectionService;
	}
	
	/**
	 * Each call assigns a fresh random scene id, so a pasted copy never shares an id with its
	 * source. A kitchen element not yet in the current kitchen is added to it; if that throws
	 * DesignException, the actor is taken back out of the scene and the constraint maps, so the
	 * scene and the kitchen do not diverge.
	 */
	public void addActor(WorldObject actor, boolean update) {
		if (sceneObjects == null)
			sceneObjects = new ArrayList<>();
		
		sceneObjects.add(actor);
		actor.setSceneId(UUID.randomUUID());
		
		if (actor.isConstraint())
			addConstraint(actor, null);
		
		if (actor instanceof KitchenElement && 
				ProjectManager.getManager()
						.getCurrentKitchen()
						.getElement(((KitchenElement)actor).getUuid())==null) {
			try {
				ProjectManager.getManager().getCurrentKitchen().addElement(((KitchenElement)actor).getDesignObject());
				
			} catch (DesignException e) {
				e.printStackTrace();
				sceneObjects.remove(actor);
				removeConstraint(actor);
			}
		}
		
		if (update)
			update();
	}
	
	/**
	 * Empties objects, notes, constraints and fragments only; measures, arrows, doors and the
	 * persisted object list keep their contents.
	 */
	public synchronized void clear() {
		if (sceneObjects != null)
			sceneObjects.clear();
		if (notes != null)
			notes.clear();
		if (constraints != null)
			constraints.clear();
		if (fragments != null)
			fragments.clear();
	}
	
	public WorldObject getSelectedobject(){
		return selectedActor;
	}
	
	public ArrayList<Wall> getWalls(){
		ArrayList<Wall> walls = new ArrayList<>();
		for(int i=0; i<sceneObjects.size(); i++){
			WorldObject object = sceneObjects.get(i);
			if(object instanceof Wall)
				walls.add((Wall)object);
		}
		
		return walls;
	}

	
	public ArrayList<WorldObject> getWorldObjectsByType(WorldObject.ObjectType type){
		ArrayList<WorldObject> objects = new ArrayList<>();
		for(WorldObject wObject : sceneObjects){
			if(wObject.getType().equals(type))
				objects.add(wObject);
		}
		
		return objects;
	}
	
	public ArrayList<KitchenElement> getKitchenElements()	{
		ArrayList<KitchenElement> elements = new ArrayList<>();
		
		for(WorldObject wObject : sceneObjects)
			if(wObject instanceof KitchenElement)
				elements.add((KitchenElement) wObject);
		
		return elements;
	}

	/**
	 * Returns the first kitchen element whose design object equals the argument, or null when none
	 * matches.
	 */
	public KitchenElement getKitchenElement(DesignObject3D design){

		for(WorldObject wObject : sceneObjects)
			if(wObject instanceof KitchenElement){
				KitchenElement element = (KitchenElement)wObject;

				if(element.getDesignObject() != null && element.getDesignObject().equals(design))
					return (KitchenElement) wObject;
			}

		return null;

	}
	
	/**
	 * Family is the integer code that WorldObjectFactory.getDesignFamily returns for each element.
	 */
	public ArrayList<KitchenElement> getWorldObjectsByFamilyType(int family){
		
		ArrayList<KitchenElement> filteredList = new ArrayList<>();
		
		for(KitchenElement element : getKitchenElements()){
			
			if (WorldObjectFactory.getDesignFamily(element) == family)
				filteredList.add(element);
		}
		
		return filteredList;
	}
	
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	
	public ArrayList<Object3D> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<Object3D> objects) {
		this.objects.clear();
		this.objects.addAll(objects);
	}

	public ArrayList<WorldObject> getSceneObjects() {
		return sceneObjects;
	}

	/**
	 * Copies the given objects; a null argument leaves the scene with no objects.
	 */
	public void setSceneObjects(ArrayList<WorldObject> sceneObjects) {
		
		if (this.sceneObjects == null)
			this.sceneObjects = new ArrayList<>();
		
		this.sceneObjects.clear();
		
		if (sceneObjects != null)
			this.sceneObjects.addAll(sceneObjects);
	}
	
	/**
	 * Accepts a WorldObject or an Object2D, which is unwrapped to its world object; any other
	 * argument is ignored. Group selection is cleared first. Kitchen elements are also removed
	 * from the current kitchen, and walls lose every fragment whose edge belongs to their
	 * perimeter. The object then leaves the constraint maps and a DELETE_OBJECT event is
	 * delivered.
	 */
	public void removeWorldObject(Object wObject) {
		WorldObject object = null;
		if (wObject instanceof WorldObject) {
			object = (WorldObject) wObject;
		} else if (wObject instanceof Object2D) {
			object = ((Object2D) wObject).getWorldObject();
		}
		
		if (object != null) {
			GroupSelection.getInstance().clearSelection();
			sceneObjects.remove(object);
			if (object instanceof KitchenElement && ProjectManager.instance.getCurrentKitchen() != null) {
				ProjectManager.instance.getCurrentKitchen().removeElement((Space3D)((KitchenElement)object).getDesignObject());
			} else if (object instanceof Wall) {
				Wall wall = (Wall) object;
				ArrayList<WallFragment> wallFragms = new ArrayList<>();
				// Matches are collected into a separate list and removed afterwards, because
				// removing while iterating fragments would throw ConcurrentModificationException.
				for (WallFragment frag : this.fragments) {
					if (wall.getPerimeter().getEdges().contains(frag.getEdge()))
						wallFragms.add(frag);
				}
				this.fragments.removeAll(wallFragms);
				sceneObjects.remove(object);
			}

			removeConstraint(object);
			
			EventDriver.getDriver()
					   .deliverEvent(new Event(SceneEvent.DELETE_OBJECT.name(), object));
		}
	}
	
	/**
	 * Selecting the current object again does nothing. Otherwise the previous selection is closed
	 * out: each command gets the object's current value, and only commands whose value changed go
	 * into a new CommandStack. A null object, or one not in the scene, just clears the selection.
	 * Any exception is printed rather than thrown.
	 */
	public void setSelection(WorldObject object){
		try{
			if(selectedActor != null && object != null)
				if (object.equals(selectedActor))
					return;
				
			if(selectedActor != null){
				selectedActor.setSelected(false);
				// Example: rotation 0 when selected and 90 now makes the rotate command go in,
				// while an unchanged position leaves the move command out.
				List<ChangeCommand> stack = new ArrayList<>();
				if(rotate != null && selectedActor.equals(rotate.getTarget())){
					float newRotation = selectedActor.getRotation();
					rotate.setNewRotation(newRotation);

					if(rotate.getOldRotation() != newRotation)
						stack.add(rotate);
				}
				
				if(move != null && selectedActor.equals(move.getTarget())){
					Vector3 newPosition = selectedActor.getRealWorldPosition();
					move.setNewPosition(newPosition);

					if(!move.getOldPosition().epsilonEquals(newPosition))
						stack.add(move);
				}

				if(scale != null && selectedActor instanceof KitchenElement  && selectedActor.equals(scale.getTarget())){
					Vector4 newDimension = ((KitchenElement)selectedActor).getObjectDimention();
					scale.setNewDimension(newDimension);

					// Dimensions are compared with a tolerance of 0.00001; position above uses
					// epsilonEquals with its default tolerance.
					if(!scale.getOldDimension().epsilonEquals(newDimension, 0.00001F))
						stack.add(scale);
				}
				
				if(stack != null && stack.size()>0 && selectedActor.equals(rotate.getTarget()))
					this.stack = new CommandStack("stack", "stack", stack);
				
				selectedActor = null;
			}
	
			if (sceneObjects.contains(object)){
				object.setSelected(true);
				selectedActor = object;
				if(selectedActor != null){
						float oldRotation = object.getRotation();
						Vector3 oldPosition = object.getRealWorldPosition();
						Vector4 oldDimention = object.getRealWorldDimension();
						// Old and new values start equal; the next deselection fills in the new
						// value and keeps the command only if it differs.
						rotate = new RotateCommand("rotate"+selectedActor.getName(), "rotate", selectedActor, oldRotation, oldRotation);
						move = new MoveCommand("move"+selectedActor.getName(), "move", oldPosition, oldPosition, selectedActor);
						scale = new ScaleCommand("move"+selectedActor.getName(), "move", oldDimention, oldDimention, selectedActor);
						
						// Keeps the 3D view in step by selecting the Room3DScreen actor that wraps
						// the same world object.
						if(game.getScreen() != null){
							Screen screen;
							if((screen = game.getScreen()) instanceof Room3DScreen){
								Room3DScreen room3DScreen = (Room3DScreen)screen;
								melrorio.object3d.Object3D selection = room3DScreen.getController().getActors().stream().filter(obj -> obj.getWorldObject().equals(selectedActor)).findAny().orElse(null);
								if(selection != null){
									room3DScreen.getController().setSelection(selection);
								}}}
				}
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public Quotation.QuotationDisplayMode getQuotationMode() {
		return quotationMode;
	}

	public void setQuotationMode(Quotation.QuotationDisplayMode quotationMode) {
		this.quotationMode = quotationMode;
	}

	public Array<SurfaceScreen> getSurfaceScreens() {
		
		if (surfaceScreens == null)
			surfaceScreens = new Array<>();
		return surfaceScreens;
	}

	public void setSurfaceScreens(Array<SurfaceScreen> surfaceScreens) {
		this.surfaceScreens = surfaceScreens;
	}

	public ScenePreferences getPreferences() {
		if (preferences == null)
			preferences = new ScenePreferences();
		return preferences;
	}

	/**
	 * The old preferences are disposed before the new ones take over, and the scene listens to the
	 * new ones.
	 */
	public void setPreferences(ScenePreferences preferences) {
		if (this.preferences != null)
			this.preferences.dispose();
		this.preferences = preferences;		
		this.preferences.addPropertyChangeListener(this);
	}
	
	public ArrayList<Note> getNotes() {
		if (notes == null)
			notes = new ArrayList<>();
		return notes;
	}

	public void setNotes(ArrayList<Note> notes) {
		this.notes = notes;
	}
	
	public void hide(WorldObject worldObject) {
		worldObject.setHidden(true);
	}
	
	/**
	 * Unlike hide, unhiding delivers SHOW_OBJECT so that views can show the object again.
	 */
	public void unhide(WorldObject worldObject) {
		
		worldObject.setHidden(false);
		EventDriver.getDriver().deliverEvent(new Event(SceneEvent.SHOW_OBJECT.name(), worldObject));
		
	}
	
	public void unhideObjects() {
		for (WorldObject worldObject : sceneObjects) {
			unhide(worldObject);
		}
	}
	
	/**
	 * The reload is queued with postRunnable and runs later on the render thread, so callers do
	 * not see reloaded actors at once. The current screen must be an AbstractScreen.
	 */
	public void update(){
		
		try {
			Gdx.app.postRunnable(() -> ((AbstractScreen)game.getScreen()).getController().reloadActors());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads all actors at once on the calling thread; the argument is not used, and failures are
	 * printed.
	 */
	public void updateObject2D(WorldObject worldObject) {
		
		try {
			((AbstractScreen)game.getScreen()).getController().reloadActors();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void addNote(Note note){
		if(note != null){
			getNotes().add(note);
			update();
		}
	}
	
	public void removeNote(Note note){
		if(note != null){
			note.remove();
			getNotes().remove(note);
			update();
			}
	}
	
	public ArrayList<Measure> getMeasures() {

		if(measures == null)
			measures = new ArrayList<>();
		return measures;
	}

	/**
	 * The measure's line segment is cleared and removed before the measure leaves the list and
	 * actors reload.
	 */
	public void removeMeasure(Measure measure){

		measure.getLineSegment().clear();
		measure.getLineSegment().remove();
		
		getMeasures().remove(measure);
		update();
	}
		
	public void addMeasure(Measure measure) {
		getMeasures().add(measure);
		update();
	}
	
	public void setMeasures(ArrayList<Measure> measures) {
		if (measures != null)
			this.measures = measures;
	}

	public ArrayList<Fleche> getFleches() {
		if(fleches == null)
			fleches = new ArrayList<>();
		return fleches;
	}

	public void setFleches(ArrayList<Fleche> fleches) {
		this.fleches = fleches;
	}
	
	public void removeFleche(Fleche fleche){

		fleche.getFlecheSegment().clear();
		fleche.getFlecheSegment().remove();
		
		getFleches().remove(fleche);
		update();		
	}
		
	public void addFleche(Fleche fleche) {
		getFleches().add(fleche);
		update();
	}
	
	/**
	 * Elements with no mechanic design or no model id never match.
	 */
	public ArrayList<KitchenElement> getWorldObjectByModelUUID(UUID uuid){
		ArrayList<KitchenElement> objects = new ArrayList<>();
		for(KitchenElement object : getKitchenElements()){
			if(object.getMechanicDesign() != null
					&& object.getMechanicDesign().getModelId() != null
					&& object.getMechanicDesign().getModelId().equals(uuid))
				objects.add(object);
		}
		
		return objects;
	}
	
	/**
	 * Returns the first object whose name equals the argument, or null when none does.
	 */
	public WorldObject getWorldObjectByName(String name) {
		for(WorldObject worldObject : sceneObjects){
			if(worldObject.getName() != null && worldObject.getName().equals(name))
				return worldObject;
		}
		
		return null;
					
	}

	/**
	 * Entries may have a null center, as addActor passes; edge queries skip those. Every wall is
	 * then flagged for refresh.
	 */
	public void addConstraint(WorldObject worldObject, Vector3 center){
		
		Object role = worldObject.getProperties().get("role");
		
		if(role != null && role.equals("door")){
			addDoor(worldObject, center);
			return;
		}else {
			constraints.put(worldObject, center);
			
			for(Wall wall : getWalls()) {
				wall.setRequireRefrech(true);
			}
		}
		
	}

	public void addDoor(WorldObject door, Vector3 position){

		doors.put(door, position);
		
		for(Wall wall : getWalls()){
				wall.setRequireRefrech(true);
		}
		
	}

	public HashMap<WorldObject, Vector3> getConstraints() {
		return constraints;
	}

	public void setConstraints(HashMap<WorldObject, Vector3> constraints) {
		if (constraints != null)
			this.constraints = constraints;
	}

	
	public HashMap<WorldObject, Vector3> getDoors() {
		return doors;
	}

	public void setDoors(HashMap<WorldObject, Vector3> doors) {
		if (doors != null)
			this.doors = doors;
	}

	/**
	 * Each stored center is moved into the edge's local frame with the inverse of transform, and
	 * its x and y are tested against the edge. The first hit ends the loop, so center still holds
	 * that object's point; because HashMap order is unspecified, overlapping hits may resolve
	 * either way. The result is {x, y, z, width - 0.1, height}, for example width 0.9 gives 0.8,
	 * or null when nothing lies on the edge.
	 */
	public float[] getConstraints(Edge edge, Matrix4 transform){
		
		if(constraints == null)
			return null;
			
		float[] constraint = null;
		WorldObject constraintObject = null;
		Vector3 center = null;
		Matrix4 inverse = new Matrix4(transform).inv();
		
		for(WorldObject key : constraints.keySet()){
			Vector3 cnstrnt = constraints.get(key);
			if (cnstrnt==null) {
				continue;
			}
			center = cnstrnt.cpy().mul(inverse);
			
			if(edge.contains(new Vector2(center.x, center.y))){
				constraintObject = key;
				break;
			}
		}

		if(constraintObject != null){
			constraint = new float[]{center.x,
									 center.y,
									 center.z,
									 constraintObject.getRealWorldDimension().x-0.1f,
									 constraintObject.getRealWorldDimension().y};
		}

		return constraint;
	}

	/**
	 * Works like the constraint query but returns four values {x, y, width, height} with no width
	 * reduction, and inverts transform for each door.
	 */
	public float[] getDoors(Edge edge, Matrix4 transform){

		if(doors == null)
			return null;
			
		float[] constraint = null;
		WorldObject constraintDoor = null;
		Vector3 center = null;

		for(WorldObject door : doors.keySet()){
			Vector3 position = doors.get(door);
			// doors added without a position have no location on the wall yet
			if (position == null) {
				continue;
			}
			center = position.cpy().mul(transform.cpy().inv());
			
			if(edge.contains(new Vector2(center.x, center.y))){
				constraintDoor = door;
				break;
			}
		}

		if(constraintDoor != null){
			constraint = new float[]{center.x, 
						 			 center.y, 
						 			 constraintDoor.getRealWorldDimension().x, 
						 			 constraintDoor.getRealWorldDimension().y};
		}
		
		return constraint;
		
	}

	/**
	 * Removes the object from both maps whichever one holds it, then flags every wall for refresh.
	 */
	public void removeConstraint(WorldObject worldObject){
		
		 constraints.remove(worldObject); 
		 doors.remove(worldObject);
		 
		 for(Wall wall : getWalls()) {
				wall.setRequireRefrech(true);
			}
		
	}
	
	/**
	 * Fragments are matched by edge with a tolerance of 1, so there is at most one fragment per
	 * edge within that tolerance. A match is updated in place; otherwise a new fragment is added.
	 */
	public void insertWallFragment(Edge edge, float height, float thickness, Material material) {
		if (this.fragments == null)this.fragments = new ArrayList<>();
		
		Optional<WallFragment> result = this.fragments.stream()
				.filter(frag -> frag.getEdge().epsilonEquals(edge, 1, false))
				.findFirst();
		
		WallFragment wallFragment = null;
		if (result.isEmpty()) {
			wallFragment = new WallFragment();
			wallFragment.setEdge(edge);
			fragments.add(wallFragment);
		} else
			wallFragment = result.get();
		
		wallFragment.setHeight(height);
		wallFragment.setThickness(thickness);
		wallFragment.setMaterial(material);
	}
	
	public synchronized List<WallFragment> getFragments() {
		if (this.fragments==null)this.fragments = new ArrayList<>();
		return fragments;
	}
	
	/**
	 * Returns the first fragment whose edge matches within a tolerance of 1, or empty.
	 */
	public synchronized Optional<WallFragment> findFragment(Edge edge) {
		Optional<WallFragment> result = Optional.empty();
		if(this.fragments!=null) {
			for (WallFragment fragment : this.fragments) {
				if (fragment.getEdge().epsilonEquals(edge, 1, false)) {
					try {
						result = Optional.of(fragment);
						return  result;
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		return result;
	}

	public void setFragments(List<WallFragment> fragments) {
		if (fragments != null)
			this.fragments = fragments;
	}
	
	public void removeScreen() {
		
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		System.err.println("scene preferences changed");		
	}
	
	/**
	 * Used after a persisted scene is loaded: it re-runs preference setup, listens to the
	 * preferences again and subscribes to the scene topics.
	 */
	public void initAfterRead() {
		this.preferences.initAfterRead();
		this.preferences.addPropertyChangeListener(this);
		subscriveToEvents();
	}
	
	/**
	 * These five topics are the ones handle() acts on.
	 */
	public void subscriveToEvents() {
		this.subscribe(SceneEvent.WALL_MATERIAL_CHANGED.name(), 
					   SceneEvent.HANDLER_CHANGED.name(),
					   SceneEvent.REMOVE_OBJECT_REQUEST.name(),
					   SceneEvent.COPY.name(),
					   SceneEvent.UNHIDE_ALL.name());
	}
	
	@Override
	public void handle(Event event) {
		
		// valueOf throws IllegalArgumentException for any topic that is not a SceneEvent constant
		// name.
		SceneEvent eventType = SceneEvent.valueOf(event.getTopic());
		
			switch (eventType) {
				case COPY:
					past(event);
					break;

				case WALL_MATERIAL_CHANGED:
					wallMtlChanged();
					break;
	
				case HANDLER_CHANGED:
					handlerChanged();
					break;
	
				case REMOVE_OBJECT_REQUEST:
					removeWorldObject(event.getData());
					break;
				case UNHIDE_ALL:
					unhideObjects();
					break;
				default:
					break;
			}		
	
	}
	
	
	/**
	 * Expects a HashMap holding the copy under "element" and a Vector3 under "position"; the copy
	 * is placed there and added with a refresh, which gives it a new scene id.
	 */
	private void past(Event event) {
		HashMap<String, Object> map = (HashMap<String, Object>) event.getData();
		WorldObject copy = (WorldObject)map.get("element");
		Vector3 location = (Vector3)map.get("position");
		copy.setRealWorldPosition(location);
		this.addActor(copy, true);
		
	}

	/**
	 * Applies the preferences' wall material to every wall.
	 */
	private void wallMtlChanged(){
		for(Wall wall : getWalls())
			wall.setMaterial(preferences.getWallMtl());
	}
	
	/**
	 * Flags every kitchen element for refresh so that each picks up the changed handle setting.
	 */
	private void handlerChanged(){
		for(KitchenElement element : getKitchenElements()){
			element.setRequireRefrech(true);
		}
	}
	
}
