/*
 * Draws a wall outline as a hatched band in the scene and lets the user measure against its sides.
 * The constructors bring the compound shape's vertices into the current scene space and compute
 * its bounds. For each node, plus a closing segment when the shape is closed, they build a
 * thickened contour and triangulate it into the meshes and triangles used by draw and hit. The
 * sides list (edges and arcs) feeds both the quotations and the inner listener, which picks the
 * nearest side to the mouse and draws a cut line with its distance. After the geometry is replaced
 * or edited, geometryChanged must run so that the fill, sides, bisectors and bounds are rebuilt.
 */
package melrorio.screens.wall;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.mathutils.EarClipper;
import dressing.mathutils.Edge;
import dressing.mathutils.MathUtilities;
import dressing.mathutils.Triangle;
import dressing.model.ProjectManager;

import melrorio.Commun.AbstractScreen;
import melrorio.assets.DrawingHelper;
import melrorio.object3d.Object2D;
import melrorio.object3d.Wall;
import melrorio.quotation.Quotation;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room.RoomController;

import geometry.Arc;
import geometry.CompoundShape;
import geometry.Polygon;
import geometry.Ray;
import geometry.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

public class Wall2D extends Object2D {

	/** An object that establishes the geometry of the object : surface,
	 * perimeter contour etc. */
	private CompoundShape geometry;
	/**
	 * Band width in scene units. When a Wall world object exists, calculateFilledContour
	 * overwrites it with the wall thickness times the scale X, so a constructor value only lasts
	 * for walls with no world object.
	 */
	private float thickness;
	/**
	 * Cache of edges and arcs, filled lazily by getSides and selectEdge and rebuilt by
	 * calculateSides.
	 */
	private ArrayList<Shape> sides;
	float height;
	private ArrayList<Quotation> quotations;
	private ArrayList<Vector2> joints;
	private ArrayList<Ray> bisectors;
	private Texture texture;
	/**
	 * Union of every surface's triangulation, in scene coordinates; hit tests points against it.
	 */
	private ArrayList<Triangle> triangles;
	/**
	 * Parallel to indices: entry i of mesh is drawn with entry i of indices, one pair per surface.
	 */
	private ArrayList<float[]> mesh;
	private ArrayList<short[]> indices;
	
	/**
	 * transformVertices runs before calculateProperties so the bounds come from scene-space
	 * vertices. thickness is set before the fill is built because, without a world object, the
	 * fill reads this field.
	 */
	public Wall2D(CompoundShape compoundShape, float thickness) {
	    this.geometry = compoundShape;
	    transformVertices();
	    geometry.calculateProperties();
        this.thickness = thickness;
        calculateFilledContour();
        this.setWidth(geometry.getWidth());
        this.setHeight(geometry.getHeight());
        this.setPosition(geometry.getX(), geometry.getY());
        this.setZIndex(0);
        eventListener = new Wall2DEventProcessor();
        this.addListener(eventListener);
	}
	
	/**
	 * thickness is not set here; calculateFilledContour takes it from the wall.
	 */
	public Wall2D(Wall wall) {
		super();
		worldObject = wall;
		this.geometry = wall.getPerimeter();
		transformVertices();
		geometry.calculateProperties();
		calculateFilledContour();
		this.setWidth(geometry.getWidth());
		this.setHeight(geometry.getHeight());
		this.setPosition(geometry.getX(), geometry.getY());
		this.setZIndex(0);
		eventListener = new Wall2DEventProcessor();
        this.addListener(eventListener);
	}

	/**
	 * Transforms the vertices of the geometry if the world transform has
	 * been altered. For example assume that the geometry identifies an 
	 * <code>Arc</code> shape and that that arc was created by rendering 
	 * a quarter of circle to the right side of the wall. If the orientation 
	 * of the room is changed by rotation the vertices of that geometry must 
	 * be transformed accordingly otherwise they will relate to 
	 * the old coordinate space.
	 */
	private void transformVertices() {
		// The matrices are compared float by float. Each vertex is moved from the old world space
		// into the current scene space, and the current transform is stored, so a second call with
		// an unchanged room does nothing.
		if(!java.util.Arrays.equals(geometry.getWorldTransform().val,
				RoomController.getInstance().getSceneToWorldTransform().val)) {
			for(Shape s : geometry.getNodes())
				for(Vector2 v : s.getVertices()) {
					Vector3 u = new Vector3(v,1);
					u = u.mul(geometry.getWorldTransform());
					u.mul(RoomController.getInstance().getWorldToSceneTransform());
					// The vertex objects are changed in place, so the shapes themselves now hold
					// scene coordinates.
					v.set(u.x,u.y);
			}
		geometry.setWorldTransform(RoomController.getInstance().getSceneToWorldTransform());
		}
	}

	private void calculateFilledContour() {

		// Lazy allocation of the lists
		if (mesh == null)
			mesh = new ArrayList<>();
		if (indices == null)
			indices = new ArrayList<>();

		mesh.clear();
		indices.clear();

		if (triangles == null) triangles = new ArrayList<>();
		else {
			triangles.clear();
		}

		if (getWorldObject() != null)
			thickness = getWorldObject().getThickness() *
						RoomController.getInstance().getScaleX();
		ArrayList<Shape> surfaces = new ArrayList<>();
		surfaces.addAll(geometry.getNodes());
		// The nodes do not contain the segment from the last vertex back to the first, so a closed
		// shape gets an extra polygon for it.
		if (geometry.isClosed()) {
			Polygon e = new Polygon();
			e.getVertices().add(geometry.getNodes().get(surfaces.size() - 1).getlastVertex());
			e.getVertices().add(geometry.getNodes().get(0).getVertices().get(0));
			// with the neighbouring sides, so that both corners are mitred (the overlaps draw the same hatch)
			ArrayList<Vector2> all = geometry.getVertices();
			// For example, the vertices A,B,C,D give the closing polygon C,D,A,B, so its contour
			// is offset from three edges and not just from D to A.
			if (all.size() > 3) {
				e.getVertices().add(0, all.get(all.size() - 2));
				e.getVertices().add(all.get(1));
			}
			surfaces.add(e);
		}
		for (Shape s : surfaces) {
			ArrayList<Vector2> filledArea;
			if (s instanceof Polygon) {
				Polygon p = (Polygon) s;
				// One width per edge, in the same order as getEdges: an edge that matches a
				// WallFragment of the current scene uses that fragment's scaled thickness, and any
				// other edge uses the wall thickness.
				float[] d = new float[p.getEdges().size()];
				for (int i = 0; i < p.getEdges().size(); i++) {
					Edge e = p.getEdges().get(i);
					Optional<WallFragment> fragment =
							ProjectManager.getManager().getCurrentScene().findFragment(e);
					if (fragment.isEmpty())
						d[i] = thickness;
					else
						d[i] = fragment.get().getThickness() *
								RoomController.getInstance().getScaleX();
				}
				filledArea = MathUtilities.calculateSurfaceContour(p.getVertices(),
						p.getEdges(), d);
			} else
				filledArea = MathUtilities.calculateSurfaceContour(s.getVertices(),
						false, thickness);
			// The offset contour followed by the shape's vertices in reverse makes one ring that
			// runs out along one side and back along the other. For example, a shape P0,P1 with
			// offset Q0,Q1 gives Q0,Q1,P1,P0, and the band between them is filled.
			ArrayList<Vector2> hole = new ArrayList<>();
			int n = s.getVertices().size();
			for (int i = 0; i < n; i++)
				hole.add(s.getVertices().get(n - 1 - i));
			filledArea.addAll(hole);
			hole.clear();
			MathUtilities.setWinding(filledArea, 1);
			MathUtilities.setWinding(hole, -1);
			ArrayList<Triangle> triangulation =
					EarClipper.triangulate(filledArea, hole);

			triangles.addAll(triangulation);

			// Index the array with vertex array without duplication
			short[] triangleIndices = new short[triangulation.size() * 3];
			float[] m = MathUtilities.indexMesh(triangulation, triangleIndices,
					new float[] {0, 1, 0, 1}, Color.WHITE_FLOAT_BITS);

			mesh.add(m);
			indices.add(triangleIndices);
		}
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {

		if (touchable && this.getTouchable() != Touchable.enabled) return null;
		if (!isVisible()) return null;

		Actor a = null;
		// x and y are local to the actor; adding its position returns to the scene coordinates in
		// which the triangles were built.
		Vector2 loc = new Vector2(x, y).add(this.getX(), this.getY());
		for (Triangle t : triangles) {
			if (t.contains(loc)) {
				a = this;
				break;
			}
		}
		return a;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		batch.end();
		DrawingHelper.getDebugRenderer().begin(ShapeRenderer.ShapeType.Line);
		DrawingHelper.getDebugRenderer().end();
		batch.begin();
		// The texture is created on the first draw and reused; Repeat wrapping tiles the hatch
		// pattern when texture coordinates run past 0 to 1.
		if (texture == null) {
			texture = new Texture(DrawingHelper.createHachedPixmap());
			texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		}

		if (mesh != null) {
			// Only one batch can draw at a time, so the stage batch is ended before the polygon
			// batch begins and is restarted afterwards. The polygon batch gets a copy of the stage
			// projection so the walls line up with the other actors.
			batch.end();
			RoomController.getPolyBatch()
					.setProjectionMatrix(batch.getProjectionMatrix().cpy());
			RoomController.getPolyBatch().begin();
			for (int i = 0; i < mesh.size(); i++) {
				RoomController.getPolyBatch().draw(texture,
						mesh.get(i), 0, mesh.get(i).length, indices.get(i),
						0, indices.get(i).length);
			}
			RoomController.getPolyBatch().end();

			if (bisectors == null)
				calculateBisectors();
			calculateBisectors();

			// The bisector rays are drawn with the debug renderer at the current scale.
			if (bisectors != null) {
				float scale = RoomController.getInstance().getScaleX();
				for (Ray r : bisectors) {
					r.draw(DrawingHelper.getDebugRenderer(), scale);
				}
			}
			batch.begin();
		}
		((Wall2DEventProcessor) eventListener).draw(batch);
	}

	/**
	 * Retrieves all sides of the geometry. All segments and arc will be
	 * included in the list.
	 */
	private void calculateSides() {
		if (sides == null)
			sides = new ArrayList<>();
		else
			sides.clear();
		// calculateEdges runs before the edges are read, so changes to a polygon's vertices show
		// up in the sides.
		for (Shape n : geometry.getNodes()) {
			if (n instanceof Polygon) {
				// In case geometry is polygon, the sides are simply the edges
				((Polygon) n).calculateEdges();
				sides.addAll(((Polygon) n).getEdges());
			}
			if (n instanceof Arc)
				sides.add(n);
		}
		// In case geometry is closed polygon, we add the closing edge to
		// the sides.
		if (geometry.isClosed())
			sides.add(new Edge(geometry.getVertices().get(geometry.getVertices().size() - 1),
					geometry.getVertices().get(0)));
	}

	/**
	 * Uses <code>geometry</code> data to calculate the points where 
	 * other objects class <code>Object2D</code>
	 * can be attached to the object.
	 */
	@Override
	public ArrayList<Vector2> calculateAttachmentPosition() {
		// Polygons give every vertex, but arcs give only their two end points.
		ArrayList<Vector2> criticalPoints = new ArrayList<>();
		for (Shape n : geometry.getNodes()) {
			if (n instanceof Polygon) {
				criticalPoints.addAll(n.getVertices());
			} else if (n instanceof Arc) {
				criticalPoints.add(((Arc) n).getV0());
				criticalPoints.add(((Arc) n).getV1());
			}
		}
		return criticalPoints;
	}

	public CompoundShape getGeometry() {
		return geometry;
	}

	/**
	 * transformVertices is not run here, so the new shape is used in the coordinates it already
	 * has.
	 */
	public void setGeometry(CompoundShape geometry) {
		this.geometry = geometry;
		geometryChanged();
	}
	
	public ArrayList<Shape> getSides() {
		if(sides == null) calculateSides();
		return sides;
	}

	/**
	 * This replaces the cached sides; the next getQuotations or geometryChanged call rebuilds them
	 * from the geometry.
	 */
	public void setEdges(ArrayList<Shape> edges) {
		this.sides = edges;
	}
	
	@Override
	public ArrayList<Quotation> getQuotations() {
		// The sides are rebuilt on every call, and only straight edges get a quotation, so arcs
		// are left out.
		calculateSides();
		ArrayList<Shape> edges = getSides();
		quotations = new ArrayList<>(edges.size());
		Quotation q;
		
		for (Shape e : edges) {
			if (e instanceof Edge) {
				Edge e1 = (Edge) e;
				// Each edge is reversed (V1 to V0) before it is measured. The label is the length
				// divided by the scale X, times 1000, truncated: a length of 2.5 at scale 1 gives
				// "2500".
				e1 = new Edge(e1.getV1(), e1.getV0());
				q = new Quotation(e1,
						"" + (int) (1000f * e1.getLength() / 
								RoomController.getInstance().getScaleX()));
				q.setDistance(35);
				quotations.add(q);
			}
		}

		return quotations;
	}
	
	public void calculateBisectors() {
		if (bisectors == null) bisectors = new ArrayList<>();
		else
			bisectors.clear();

		// Only polygon nodes add rays, and a polygon that returns null adds nothing.
		for (Shape s : geometry.getNodes(Polygon.class)) {
			Polygon p = (Polygon) s;
			ArrayList<Ray> bisd = p.getBisectors();
			if (bisd != null) bisectors.addAll(bisd);
		}
	}
	
	public void geometryChanged() {
		// The properties are computed first because the fill, sides and bounds all read them; the
		// world object is then told to refresh.
		geometry.calculateProperties();
        calculateFilledContour();
		calculateSides();
		calculateBisectors();
		this.setWidth(geometry.getWidth());
		this.setHeight(geometry.getHeight());
		this.setPosition(geometry.getX(), geometry.getY());
		if (getWorldObject() != null)
			getWorldObject().setRequireRefrech(true);
	}
	
	@Override
	public void adjustTextureAndColors() {
	}

	public class Wall2DEventProcessor extends InputListener {

		/**
		 * The last press or hover point, in scene coordinates; draw measures from it.
		 */
		private Vector2 mouseLocation;
		/**
		 * Time in milliseconds of the last single press; it starts at 0.
		 */
		long lastClickDate;
		private Shape selectedShape;
		public Wall2DEventProcessor() {
			super();
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

			long clickTime = System.currentTimeMillis();

			// A right click sends an event with the scene location and the wall, then still goes
			// on to the double-click check.
			if (button == Buttons.RIGHT) {
				HashMap<String, Object> eventInfo = new HashMap<>();
				eventInfo.put("location", new Vector3(Wall2D.this.getX() + x,
						Wall2D.this.getY() + y,
						0));
				eventInfo.put("source", Wall2D.this.getWorldObject());
				EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_RIGHT_CLICK.name(), eventInfo));
			}

			// A second click within 300 ms opens the wall editor
			if (clickTime - lastClickDate < 300) {
				RoomController.getInstance().editWall(Wall2D.this);
				return false;
			}
			Vector2 location = new Vector2(x, y).add(
					new Vector2(Wall2D.this.getX(), Wall2D.this.getY()));
			mouseLocation = location;
			// A press selects a side within 20 units, while hovering uses a wider reach of 140.
			selectEdge(location, 20);
			lastClickDate = clickTime;
			return true;
		}

		@Override
		public boolean mouseMoved(InputEvent event, float x, float y) {
			Vector2 location = new Vector2(x, y).add(
					new Vector2(Wall2D.this.getX(), Wall2D.this.getY()));

			this.mouseLocation = location;
			selectEdge(mouseLocation, 140f);
			return true;
		}


		@Override
		public boolean keyDown(InputEvent event, int keycode) {
			return true;
		}
		
		public void draw(Batch batch) {
			
			// The cut line runs from the mouse to its projection on the selected side. Its label
			// is the distance divided by the controller scale, times 1000, rounded: a distance of
			// 0.75 at scale 1 shows 750.
			if (selectedShape != null) {
				// Draw a cut line
				Vector2 proj = selectedShape.projectPoint(mouseLocation);
				float scale = ((AbstractScreen) Scene.game.getScreen())
						.getController().getScales()[0];

				int value = Math.round(1000 * mouseLocation.dst(proj) / scale);

				DrawingHelper.drawCutLine(mouseLocation, proj,
						batch, Color.BLUE, 2);
				DrawingHelper.drawText("" + value, new Vector3(
						mouseLocation, 0), 0, Color.BLACK, 0.5f, batch);
			}
		}

		public void selectEdge(Vector2 p, float max) {

			if (sides == null) calculateSides();
			
			// Only sides strictly closer than max count. When distances are equal, the first side
			// found is kept, and none within reach clears the selection.
			float curentMin = 10000000;
			Shape nearestEdge = null;

			for (Shape e : sides) {
				float d = e.distanceTo(p);
				if (d < max) {
					if (nearestEdge == null) {
						nearestEdge = e;
						curentMin = d;
					} else if (d < curentMin) {
						nearestEdge = e;
						curentMin = d;
					}
				}
			}
			selectedShape = nearestEdge;
		}
	}

	@Override
	protected void sizeChanged() {

	}

	@Override
	protected void positionChanged() {

	}

	@Override
	public Wall getWorldObject() {
		return (Wall) worldObject;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (texture != null)
			texture.dispose();
		texture = null;
	}
}
