package melrorio.quotation;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;

import dressing.events.Event;
import dressing.events.EventHandler;

import melrorio.fabs3d.Quad;
import melrorio.object3d.Object3D;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room3d.Room3DController;

import geometry.Ray3D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.frs.svg.Line;
import org.frs.svg.LineSegment;

/**
 * Creates Quotations with respect to Camera parameters
 * 
 */
public class Object3DQuotationManager implements EventHandler {

	/**
     * The vector that contains all quotations in the scene
     */
	private final Vector<Object3DQuotation> quotations = new Vector<>();

	/**
	 * The camera used for creating quotations
	 */
	private Camera camera;

	private List<Object3D> objects;

	private static ShapeRenderer shapeRenderer;

	/**
	 * Sides of all objects in the scene
	 */
	private ArrayList<Quad> sceneSides = new ArrayList<>();

	private HashMap<Object3D, List<Object3DQuotation>> sourceGrps = new HashMap<>();

	private HashMap<Line, List<Object3DQuotation>> alignmentGrps = new HashMap<>();

	private static boolean draw = false;

	private static Object3DQuotationManager manager = new Object3DQuotationManager();

	/**
	 * Every instance subscribes on construction, including the eager singleton created at class
	 * load.
	 */
	private Object3DQuotationManager() {
		subscribe(SceneEvent.GENERATE_QUOTS.name(), SceneEvent.CAMERA_MOVED.name(),
				SceneEvent.CAMERA_MODE_CHANGED.name());
	}

	/**
	 * creates quotations in a scene according to camera position and objects in
	 * the scene
	 */
	public void createQuotations() {
		if (objects == null)
			return;

		Vector<Object3DQuotation> tmpQuotsList = new Vector<>();
		alignmentGrps.clear();
		sourceGrps.clear();

		// First we gather all sides in the scene.
		// Sides are oriented i.e. there is usually two sides per edge.
		// Two sides supporting the same plane and with the same centers are
		// considered equal. Not "correctly" because the come with opposite normals.
		// But for our purpose they are equal.
		sceneSides.clear();
		for (Object3D object : objects)
			sceneSides.addAll(object.getRotatedBoundingBox().getSides());

		// We create a list of Line from which we will create quotations.
		// This list accumulate all edges of all objects in the scene

		// in the same time we gather all corners which are not facing the
		// camera. We have to exclude these corners from the Line list.
		// Notice edges from the same object could be excluded as a hidden edge.
		ArrayList<LineSegment> edges = new ArrayList<>();
		ArrayList<Vector3> hiddenCorners = new ArrayList<>();
		// If two objects give equal segments, the later object becomes the source of that segment.
		HashMap<LineSegment, Object3D> edgesMap = new HashMap<>();
		for (Object3D object : objects) {
			List<LineSegment> segments = object.getRotatedBoundingBox().getEdges();
			// add map
			for (LineSegment segment : segments)
				edgesMap.put(segment, object);
			// add all edges of the object
			edges.addAll(segments);
			// get hidden corners of the object
			List<Vector3> corners = object.getRotatedBoundingBox().getCorners();
			for (Vector3 corner : corners)
				if (isHiddenCorner(corner, sceneSides, camera))
					hiddenCorners.add(corner);
		}
		// filter edges from hidden corners from. An edge is filtered if it starts
		// or ends by an hidden corner
		filterEdges(edges, hiddenCorners);

		// From remaining edges we build an initial set of quotations
		// -------------------------------------------------------------------------------
		for (LineSegment segment : edges) {
			// build quotation
			Object3D source = edgesMap.get(segment);
			// The endpoints are copied, so a quotation does not share vectors with the bounding
			// box edges.
			Object3DQuotation quot = new Object3DQuotation(segment.getV0().cpy(), segment.getV1().cpy(), source);
			quot.calculateDrawingPoints(camera);
			// Add quotation if it has a decent size
			if (quot.getLengthOnScreen() > 50)
				tmpQuotsList.add(quot);
		}
		// -------------------------------------------------------------------------------

		// normalize quotations
		// group quotations by source
		groupBySource(tmpQuotsList, sourceGrps);

		// group by lines and spot multiple alignments
		groupByLine(tmpQuotsList, alignmentGrps);

		getQuotations().clear();
		Iterator<List<Object3DQuotation>> it = sourceGrps.values().iterator();
		while (it.hasNext()) {
			List<Object3DQuotation> sourceGrp = it.next();
			List<Object3DQuotation> filteredList = filterSameSourceQuots(sourceGrp);
			getQuotations().addAll(filteredList);
		}

		boolean stop = false;
		// Each merge changes tmpQuotsList, so the for-each is left with break and the scan starts
		// over. Every merge removes at least two entries and adds one back, so the list shrinks
		// and the loop ends when no quotation has an equivalent.
		do {
			stop = true;
			// look for equivalent quotations :
			for (Object3DQuotation quot : tmpQuotsList) {
				List<Object3DQuotation> equivalents = findEquivalent(quot, tmpQuotsList);

				if (!equivalents.isEmpty()) {
					// merge all similar quotations into the one with the largest alignment group
					equivalents.add(quot);
					stop = false;
					Object3DQuotation survivor = null;
					int survivorScore = -1;

					Iterator<Object3DQuotation> it1 = equivalents.iterator();
					while (it1.hasNext()) {
						Object3DQuotation equivalent = it1.next();

						// Merge survivors are taken from tmpQuotsList, so they already belong to
						// one of the line groups built above.
						int score = getLineGroup(equivalent).size();
						// Strict comparison: on equal line-group sizes the earliest entry wins,
						// and quot itself is added last. Every entry was grouped by line above, so
						// the lookup finds a group.
						if (score > survivorScore) {
							survivor = equivalent;
							survivorScore = score;
						}
					}
					tmpQuotsList.removeAll(equivalents);
					tmpQuotsList.add(survivor);
					break;
				}
			}
		} while (!stop);
		getQuotations().clear();
		getQuotations().addAll(tmpQuotsList);
	}

	/**
	 * Finds quotations for which length and direction is similar
	 * 
	 * @param forQuotation
	 * @param searchGroup
	 * @return list of similar quotations in the search group
	 */
	List<Object3DQuotation> findEquivalent(Object3DQuotation forQuotation, List<Object3DQuotation> searchGroup) {
		List<Object3DQuotation> equivalents = new ArrayList<>();
		// find similar lengths :
		List<Object3DQuotation> sameLength = findQuotationsByLength(forQuotation.getLength(), searchGroup);
		// find similar directions
		List<Object3DQuotation> sameDir = findQuotationByDir(forQuotation.getDirection(false), sameLength);

		// check alignments
		Iterator<Object3DQuotation> it1 = sameDir.iterator();
		while (it1.hasNext()) {
			Object3DQuotation quot = it1.next();
			if (quot == forQuotation)
				continue;
			Vector3 translation = quot.getCenter().cpy().sub(forQuotation.getCenter());
			// A candidate must have no shift along the shared direction, so its center sits beside
			// this one, not further along the same line.
			if (Math.abs(translation.dot(forQuotation.getDirection(false))) < 0.001F)
				// quotations are canditate for merging
				equivalents.add(quot);
		}
		return equivalents;
	}

	private List<Object3DQuotation> findQuotationByDir(Vector3 direction, List<Object3DQuotation> searchGroup) {
		List<Object3DQuotation> list = new ArrayList<>();
		Iterator<Object3DQuotation> it = searchGroup.iterator();
		while (it.hasNext()) {
			Object3DQuotation quot = it.next();
			Vector3 director = quot.getDirection(false);
			float dotProduct = direction.dot(director);
			// Parallel test by the Cauchy-Schwarz equality: (a·b)² equals |a|²|b|² only when a and
			// b are parallel, so opposite directions count as the same. Example: a=(1,0,0),
			// b=(-2,0,0) gives dot -2, squared 4, and 1*4=4, a difference of 0. The 0.001 bound is
			// absolute, so it loosens or tightens with the squared lengths.
			if (Math.abs(dotProduct * dotProduct - director.len2() * direction.len2()) < 0.001F)
				list.add(quot);
		}
		return list;
	}

	private List<Object3DQuotation> findQuotationsByLength(float length, List<Object3DQuotation> searchGroup) {
		List<Object3DQuotation> list = new ArrayList<>();
		// Lengths are compared in hundredths after rounding, not by distance. Example: 1.234 gives
		// 123 and 1.236 gives 124, so they do not match, while 1.226 and 1.234 both give 123.
		int roundedLength = Math.round(length * 100);
		Iterator<Object3DQuotation> it = searchGroup.iterator();
		while (it.hasNext()) {
			Object3DQuotation quot = it.next();
			if (Math.round(quot.getLength() * 100) == roundedLength)
				list.add(quot);
		}
		return list;
	}

	private List<Object3DQuotation> filterSameSourceQuots(List<Object3DQuotation> sourceGrp) {
		List<Object3DQuotation> filtered = new ArrayList<>();
		HashMap<Integer, List<Object3DQuotation>> lengthGrps = groupByLength(sourceGrp, null);
		// for each distinct length .. -> filter
		Iterator<List<Object3DQuotation>> it = lengthGrps.values().iterator();
		while (it.hasNext()) {
			List<Object3DQuotation> lengthGrp = it.next();
			if (lengthGrp.size() > 1) {
				// opposite quotations to be removed share the same direction
				HashMap<Vector3, List<Object3DQuotation>> directionGrps = groupByDirection(lengthGrp, null);
				Iterator<List<Object3DQuotation>> it2 = directionGrps.values().iterator();
				while (it2.hasNext()) {
					List<Object3DQuotation> grp = it2.next();
					if (grp.size() > 1) {
						// we select the quotation that is in the best alignment
						// with others
						Object3DQuotation selected = null;
						int selectedScore = -1;
						Iterator<Object3DQuotation> it3 = grp.iterator();
						while (it3.hasNext()) {
							Object3DQuotation quot = it3.next();
							List<Object3DQuotation> lineGrp = getLineGroup(quot);
							if (lineGrp == null) {
								System.err.println("no alignment group was found for " + quot);
								continue;
							}
							int score = lineGrp.size();
							// selected is never null when the scores are equal, because the first
							// grouped quotation always beats the initial -1. On equal scores the
							// one that is longer on screen is kept.
							if (selectedScore < score || (selectedScore == score
									&& selected.getLengthOnScreen() < quot.getLengthOnScreen())) {
								selected = quot;
								selectedScore = score;
							}
						}
						if (selected != null)
							filtered.add(selected);
					} else
						filtered.add(grp.get(0));
				}
			} else
				filtered.add(lengthGrp.get(0));
		}
		return filtered;
	}

	private List<Object3DQuotation> getLineGroup(Object3DQuotation quot) {
		Iterator<List<Object3DQuotation>> it = alignmentGrps.values().iterator();
		while (it.hasNext()) {
			List<Object3DQuotation> lineGrp = it.next();
			if (lineGrp.contains(quot))
				return lineGrp;
		}
		return null;
	}

	/**
	 * Groups the list of quotations according to corresponding lines
	 * 
	 * @param quots (unchanged)
	 * @param out   (input, output) list of quotation grouped by lines
	 * @return the table of quotations groups by lines
	 */
	private static HashMap<Line, List<Object3DQuotation>> groupByLine(List<Object3DQuotation> quots,
			HashMap<Line, List<Object3DQuotation>> out) {
		if (out == null)
			out = new HashMap<Line, List<Object3DQuotation>>();
		Iterator<Object3DQuotation> it = quots.iterator();
		while (it.hasNext()) {
			Object3DQuotation quot = it.next();
			Line line = quot.getLine();
			List<Object3DQuotation> alignment = null;
			Iterator<Line> it1 = out.keySet().iterator();
			while (it1.hasNext()) {
				Line other = it1.next();
				// Keys are matched with a linear equals scan rather than a hash lookup. If several
				// keys match, the last one wins.
				if (line.equals(other))
					alignment = out.get(other);
			}
			if (alignment == null) {
				alignment = new ArrayList<>();
				out.put(line, alignment);
			}
			alignment.add(quot);
		}
		return out;
	}

	/**
	 * Groups the list of quotations according to their sources
	 * 
	 * @param quots (unchanged)
	 * @param out   (input, output) list of quotation grouped by sources
	 * @return the table of quotations groups by sources
	 */
	public HashMap<Object3D, List<Object3DQuotation>> groupBySource(List<Object3DQuotation> quots,
			HashMap<Object3D, List<Object3DQuotation>> out) {
		if (out == null)
			out = new HashMap<Object3D, List<Object3DQuotation>>();
		Iterator<Object3DQuotation> it = quots.iterator();
		while (it.hasNext()) {
			Object3DQuotation quot = it.next();
			Object3D source = quot.getSource();
			List<Object3DQuotation> srcGrp = out.get(source);
			if (srcGrp == null) {
				srcGrp = new ArrayList<>();
				out.put(source, srcGrp);
			}
			srcGrp.add(quot);
		}
		return out;
	}

	/**
	 * Grouping quotations according to their direction
	 * 
	 * @param quots
	 * @param out
	 * @return the table of quotations grouped by direction
	 */
	public static HashMap<Vector3, List<Object3DQuotation>> groupByDirection(List<Object3DQuotation> quots,
			HashMap<Vector3, List<Object3DQuotation>> out) {
		if (out == null)
			out = new HashMap<Vector3, List<Object3DQuotation>>();
		List<Object3DQuotation> quotGrp = null;
		Iterator<Object3DQuotation> it = quots.iterator();
		while (it.hasNext()) {
			Object3DQuotation quot = it.next();
			Vector3 direction = quot.getDirection(false);
			quotGrp = null;
			Iterator<Vector3> it1 = out.keySet().iterator();
			while (it1.hasNext()) {
				Vector3 director = it1.next();
				float dotProduct = direction.dot(director);
				if (Math.abs(dotProduct * dotProduct - director.len2() * direction.len2()) < 0.001F)
					quotGrp = out.get(director);
			}
			if (quotGrp == null) {
				quotGrp = new ArrayList<>();
				// The first direction seen becomes the key. Later parallel or opposite directions
				// join its group.
				out.put(direction, quotGrp);
			}
			quotGrp.add(quot);
		}
		return out;
	}

	/**
	 * Grouping quotations according to their length
	 * 
	 * @param quots
	 * @param out
	 * @return the table of quotations grouped by rounded length
	 */
	public static HashMap<Integer, List<Object3DQuotation>> groupByLength(List<Object3DQuotation> quots,
			HashMap<Integer, List<Object3DQuotation>> out) {
		if (out == null)
			out = new HashMap<Integer, List<Object3DQuotation>>();
		List<Object3DQuotation> quotGrp = null;
		Iterator<Object3DQuotation> it = quots.iterator();
		while (it.hasNext()) {
			Object3DQuotation quot = it.next();
			// Same rounding to hundredths as findQuotationsByLength, so length groups and length
			// matches agree.
			int len = Math.round(quot.getLength() * 100);
			quotGrp = out.get(len);
			if (quotGrp == null) {
				quotGrp = new ArrayList<>();
				out.put(len, quotGrp);
			}
			quotGrp.add(quot);
		}
		return out;
	}

	/**
	 * Tests if corner is facing the camera or not
	 * 
	 * @param corner corner tested
	 * @param faces  faces in the scene
	 * @param camera camera of the scene
	 * @return a boolean representing if corner is hidden or not
	 */
	public boolean isHiddenCorner(Vector3 corner, List<Quad> faces, Camera camera) {
		boolean hidden = false;
		// defining ray from corner and camera
		Ray3D ray = new Ray3D(corner, camera.position.cpy().sub(corner).nor());
		// testing ray intersection for each face in scene
		Iterator<Quad> it = sceneSides.iterator();
		while (it.hasNext()) {
			Quad quad = it.next();
			// Sides that own this corner are skipped. Otherwise the ray would hit them at its own
			// origin, and every corner would be hidden.
			if (quad.hasVertex(corner, 0.01F))
				continue;
			Vector3 intersection = ray.intersect(quad);
			if (intersection != null && quad.contains(intersection, 0.01F)) {
				hidden = true;
				break;
			}
		}
		return hidden;
	}

	/**
	 * Delete all overlaping line segments and all line segments that have a corner
	 * in exclusions
	 * 
	 * @param edges      lines to be scanned (unchanged)
	 * @param exclusions corners to be excluded from the line list (unchanged)
	 */
	public void filterEdges(List<LineSegment> edges, List<Vector3> exclusions) {
		boolean finished = false;
		while (!finished) {
			finished = true;
			// filter overlapping lines
			for (int i = 0; i < edges.size() - 1; i++) {
				LineSegment current = edges.get(i);
				for (int j = i + 1; j < edges.size(); j++) {
					LineSegment comparable = edges.get(j);
					if (Math.abs(current.getLen2() - comparable.getLen2()) > 0.01F)
						continue;
					if (!current.getDir(false).isOnLine(comparable.getDir(false), 0.01F))
						continue;
					if (!current.getCenter().epsilonEquals(comparable.getCenter(), 0.01F))
						continue;
					edges.remove(current);
					finished = false;
					// overlap found -> move on to the next edge
					break;
				}
			}
		}
		// filter all edges with corner in exclusions
		boolean stop;
		do {
			stop = true;
			// filter lines where corners were blocked by other objects
			outerLoop: for (Vector3 hiddenCorner : exclusions) {
				for (LineSegment line : edges) {
					if (line.startOrEndWith(hiddenCorner, 0.01F)) {
						edges.remove(line);
						stop = false;
						// line found -> return
						break outerLoop;
					}
				};
			}
		} while (!stop);

	}

	/**
	 * Called to allow the Object draw itself
	 *
	 * @param batch
	 */
	public void draw(Batch batch) {
		try {
			// Created on first draw because a libGDX ShapeRenderer needs the GL context. It is
			// static, so every instance shares it.
			if (shapeRenderer == null) {
				shapeRenderer = new ShapeRenderer();
			}
			for (Object3DQuotation quot : getQuotations()) {
				quot.draw(batch, shapeRenderer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers get the live Vector, not a copy. Vector synchronizes each of its own calls, but
	 * iterating over it is not covered by that lock.
	 */
	public synchronized Vector<Object3DQuotation> getQuotations() {
		return quotations;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see dressing.events.EventHandler#handle(dressing.events.Event)
	 */
	@Override
	public void handle(Event event) {
		// valueOf throws for any topic that is not a SceneEvent name.
		SceneEvent eventType = SceneEvent.valueOf(event.getTopic());
		switch (eventType) {
		case GENERATE_QUOTS:
			handleGenerateQuotsEvent(event);
			break;
		case CAMERA_MOVED:
			handleCameraMoved();
			break;
		case CAMERA_MODE_CHANGED:
			cameraModeChanged();
			break;
		default:
			break;
		}
	}

	private void cameraModeChanged() {
		// The rebuild only happens after a GENERATE_QUOTS event with at least one source. draw is
		// static, so this flag is shared by all instances.
		if (draw) {
			this.camera = Room3DController.getInstance().getCameraController().getCurrentCamera();
			createQuotations();
		}

	}

	/**
	 * The rebuild uses the camera stored by the last event, and that camera is not fetched again
	 * here.
	 */
	private void handleCameraMoved() {
		createQuotations();
	}

	private void handleGenerateQuotsEvent(Event event) {
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> args = (Map<String, Object>) event.getData();
			Camera camera = (Camera) args.get("camera");
			@SuppressWarnings("unchecked")
			List<Object3D> sources = (List<Object3D>) args.get("sources");
			// objects is assigned before the isEmpty check. A null list leaves objects null and
			// ends in the catch below.
			this.objects = sources;
			draw = !sources.isEmpty();
			this.camera = camera;
			createQuotations();
		} catch (Exception e) {
			System.err.println("failed to handle event " + event.toString());
			e.printStackTrace();
		}
	}

	public static Object3DQuotationManager getManager() {
		return Object3DQuotationManager.manager;
	}

	public static void setManager(Object3DQuotationManager manager) {
		Object3DQuotationManager.manager = manager;
	}
}
