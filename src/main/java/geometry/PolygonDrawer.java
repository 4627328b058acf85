/*
 * A scene2d actor, used as one shared instance, lets the user draw a new polygon or reshape an
 * existing one with the mouse, keeping the vertex list and the edges rebuilt from it. Call begin
 * or edit first, then add the actor to a stage; its inner listener turns clicks, drags and keys
 * into vertex changes. New points snap to axes, to 15 degree steps, or, with X held, to the room's
 * critical points. Each frame draws vertices, edges, edge lengths and corner angles. Enter either
 * opens a creation wizard on the SWT thread or pushes the edited object back to the room
 * controller, and Escape leaves; both then clear the state and remove the actor.
 */
package geometry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import dressing.mathutils.Edge;
import dressing.mathutils.MathUtilities;
import dressing.ui.project.CreateFormWizard;
import dressing.ui.util.EdgeConfigWindow;
import dressing.ui.util.OpenWizardDialog;

import melrorio.assets.DrawingHelper;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.Wall;
import melrorio.screens.room.RoomController;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class PolygonDrawer extends Actor implements IDrawer<Polygon> {
	/**
	 * Polygon being built or edited; end() writes the vertex list and the closed flag into it.
	 */
	private Polygon out;

	// parent object to edit
	private GeometryObject editable;

	// array of vertices
	private final ArrayList<Vector2> vertices = new ArrayList<Vector2>();

	// array of edges
	private final ArrayList<Edge> edges = new ArrayList<Edge>();

	// temporary added vertex
	private Vector2 tempVertex;

	// shape renderer
	private ShapeRenderer shapeRenderer;

	/**
	 * One entry per vertex: x and y hold the vertex position and z its signed corner angle.
	 */
	private Vector3[] angles;

	/**
	 * Compared by identity when drawing, so it must be one of the objects held in vertices.
	 */
	private Vector2 selectedVertex;

	private Edge selectedEdge;

	private boolean closed;

	/**
	 * Corner 0 holds the minimum x and y, corner 1 the maximum, corner 2 is (min x, max y) and
	 * corner 3 is (max x, min y).
	 */
	private Vector2[] bounds;

	private PolygonDrawerListenner listener;

	/**
	 * World transform given to the object created when Enter is pressed in create mode.
	 */
	private Matrix4 transform;

	/**
	 * True after begin and false after edit; it decides what Enter and Escape do.
	 */
	private boolean createMode;

	/**
	 * Private so instances come from getInstance.
	 */
	private PolygonDrawer() {
		// default size
		setWidth(Gdx.graphics.getWidth());
		// Sizing the actor to the whole window lets its hit test catch input anywhere on screen.
		setHeight(Gdx.graphics.getHeight());
		listener = new PolygonDrawerListenner();
		addListener(listener);
	}

	@Override
	public void begin(final boolean closed) {
		// clear() leaves closed, createMode and out alone, so they are set here.
		clear();
		this.closed = closed;
		createMode = true;
		out = new Polygon();
		out.setClosed(closed);
	}

	public void edit(GeometryObject geometry) {
		// Set before edit(Polygon), which does not call clear and so keeps it.
		editable = geometry;
		// Only the first node of the border is edited, and it is cast to Polygon.
		Polygon poly = (Polygon) geometry.getGeometry().getBorder().getNodes().get(0);
		edit(poly);
	}

	@Override
	public void edit(Polygon shape) {
		out = shape;
		createMode = false;
		closed = shape.isClosed();
		vertices.clear();
		// The list holds the same Vector2 objects that getVertices returns, not copies.
		for (Vector2 vertex : shape.getVertices()) {
			vertices.add(vertex);
		}
		updateEdgesList();
		calculateAngles();
	}

	@Override
	public Polygon end() {
		// Fewer than two vertices gives null, and out is left unchanged.
		if (vertices != null && vertices.size() > 1) {
			out.setVertices(vertices);
			out.setClosed(closed);
			return out;
		} else
			return null;
	}

	@Override
	public void clear() {
		vertices.clear();
		bounds = null;
		angles = null;
		edges.clear();
		tempVertex = null;
		selectedEdge = null;
		selectedVertex = null;
		editable = null;
	}

	/**
	 * Picks the vertex nearest the point, but only if it lies within 10 units; for distances 12
	 * and 7 the second vertex is chosen. Returns false and leaves selectedVertex unchanged when no
	 * vertex is close enough.
	 */
	private boolean selectVertex(Vector2 point) {
		if (!vertices.isEmpty()) {
			// - calculate distances from this point to all vertices
			float distances[] = new float[vertices.size()];
			for (int i = 0; i < distances.length; i++) {
				distances[i] = vertices.get(i).dst(point);
			}
			// - find min distance and corresponding vertex
			float min = distances[0];
			int minIndex = 0;
			for (int i = 1; i < distances.length; i++) {
				if (distances[i] < min) {
					min = distances[i];
					minIndex = i;
				}
			}
			// - if minimal distance to some vertex is less that threshold dst
			// then select that vertex
			if (distances[minIndex] < 10) {
				selectedVertex = vertices.get(minIndex);
				return true;
			}
		}
		return false;
	}

	/**
	 * The selection is cleared first, so a miss leaves no edge selected; on equal distances the
	 * earlier edge wins because the test is strict.
	 */
	private boolean selectEdge(Vector2 point) {
		selectedEdge = null;
		if (!edges.isEmpty()) {
			Edge nearest = edges.get(0);
			for (int i = 1; i < edges.size(); i++) {
				if (edges.get(i).distanceTo(point) < nearest.distanceTo(point)) {
					nearest = edges.get(i);
				}
			}
			if (nearest.distanceTo(point) < 10) {
				selectedEdge = nearest;
				// Clearing the temporary vertex stops a drag preview while an edge is held.
				tempVertex = null;
				return true;
			}
		}
		return false;
	}

	// update edges according to vertices
	public void updateEdgesList() {
		edges.clear();
		int count = vertices.size();
		if (count > 1) {
			for (int i = 0; i < count - 1; i++) {
				edges.add(new Edge(vertices.get(i), vertices.get(i + 1)));
			}
			if (this.closed) {
				edges.add(new Edge(vertices.get(count - 1), vertices.get(0)));
			}
		}
	}

	// add vertex unless the new edge would cross one of the existing edges
	private void addVertex(Vector2 point) {
		// The first vertex is stored as it is, and the second is only aligned with the first.
		if (vertices.isEmpty()) {
			vertices.add(point);
		} else {
			if (vertices.size() == 1) {
				alignVH(point, vertices.get(0));
				vertices.add(point);
			} else {
				// Candidate edge from the current last vertex to the new point.
				Edge edge = new Edge(vertices.get(vertices.size() - 1), point);
				for (Edge other : edges) {
					Vector2 intersection = MathUtilities.getIntersectionPoint(other, edge);
					// A crossing at an endpoint of either edge, such as the shared last vertex, is
					// allowed.
					if (!other.hasVertex(intersection)
							&& !edge.hasVertex(intersection)) {
						if (other.contains(intersection) && edge.contains(intersection)) {
							System.out.println("plygon is self intersecting!");
							float a = other.getV0().dst(intersection);
							float b = other.getV1().dst(intersection);
							float c = other.getV0().dst(other.getV1());
							System.out.println(a + " " + b + " " + c);
							// A proper crossing rejects the point, and bounds and edges stay as
							// they were.
							return;
						}
					}
				}
				vertices.add(point);
				// The point is last here, so rectifyPosition snaps it against the two vertices
				// before it.
				rectifyPosition(point);
			}
		}
		updateBoundaries();
		updateEdgesList();
	}

	/**
	 * Grows the box with the last vertex only, so it should run after each append.
	 */
	private void updateBoundaries() {
		Vector2 lastPosition = vertices.get(vertices.size() - 1);
		if (bounds == null) {
			bounds = new Vector2[4];
			bounds[0] = lastPosition.cpy();
			bounds[1] = lastPosition.cpy();
			bounds[2] = lastPosition.cpy();
			bounds[3] = lastPosition.cpy();
		} else {
			bounds[0].x = Math.min(lastPosition.x, bounds[0].x);
			bounds[0].y = Math.min(lastPosition.y, bounds[0].y);

			bounds[1].x = Math.max(lastPosition.x, bounds[1].x);
			bounds[1].y = Math.max(lastPosition.y, bounds[1].y);

			bounds[2].set(bounds[0].x, bounds[1].y);
			bounds[3].set(bounds[1].x, bounds[0].y);
		}
	}

	// link with room corner points
	public boolean link(final Vector2 point) {
		// try linkage to room's critical points
		Vector2 nearestPoint = null;
		// Keeps the nearest critical point; an empty list leaves it null and nothing is linked.
		for (Vector2 attachmentPoint : RoomController.getInstance().getCriticalPoints()) {
			if (nearestPoint == null) {
				nearestPoint = attachmentPoint;
			} else if (attachmentPoint.dst(point) < nearestPoint.dst(point)) {
				nearestPoint = attachmentPoint;
			}
		}
		// link with nearest point
		if (nearestPoint != null && nearestPoint.dst(point) < 20.0F) {
			// The point is moved in place, so the caller's vector and any list holding it see the
			// snap.
			point.set(nearestPoint);
			return true;
		}
		return false;
	}

	/**
	 * Rotates a point about its neighbour so that the segment's angle to the base segment is a
	 * multiple of 15 degrees, keeping its length.
	 */
	private void rectifyPosition(Vector2 point) {
		// snap the angle to the neighbouring segment to 15 degree steps
		int index = vertices.indexOf(point);
		if (vertices.size() == 1) {
			return;
		} else if (index == 1 && vertices.size() == 2) {
			// With two vertices there is no base segment, so it falls back to axis alignment.
			alignVH(point, vertices.get(0));
		} else {
			Vector2 original = point.cpy();
			Vector2 next;
			Vector2 prev;
			Vector2 V0, V1, v01;
			Vector2 V21, rectifiedDirection;
			float angleStep = 0;
			float angle;

			try {
				next = (index > vertices.size() - 2) ? null : vertices.get(index + 1);
				prev = (index > 0) ? vertices.get(index - 1) : null;

				// The first vertex has no predecessor, so the next two vertices form the base
				// instead.
				if (prev == null) {
					// V1V0 is base
					// V1-point is rotated relative to it
					V0 = vertices.get(index + 2).cpy();
					V1 = vertices.get(index + 1).cpy();
					v01 = new Vector2(V0).sub(V1);
					V21 = new Vector2(point).sub(V1);
					angle = MathUtilities.signedAngle(v01, V21);
					angleStep = (float) Math.toRadians(15.0);
				} else {
					// V1V0 is base
					// V1-point is rotated relative to it
					V0 = vertices.get(index - 2).cpy();
					V1 = vertices.get(index - 1).cpy();
					v01 = new Vector2(V0).sub(V1);
					V21 = new Vector2(point).sub(V1);
					angle = MathUtilities.signedAngle(v01, V21);
					angleStep = (float) Math.toRadians(15.0);
				}
				// Example: 50 degrees gives 50 / 15 = 3.33, which rounds to 3, so 45 degrees.
				angle = angleStep * Math.round(angle / angleStep);
				// signedAngle works in radians, as the step is built with toRadians.
				rectifiedDirection = v01.nor().rotateRad(angle).scl(V21.len());

				point.set(V1).add(rectifiedDirection);
			} catch (IndexOutOfBoundsException e) {
				point.set(original);
			}
		}
	}

	// align point with origin vertically or horizontally if it is close enough
	private void alignVH(final Vector2 point, final Vector2 origin) {
		// align along the axis with the smaller offset
		Vector2 po = point.cpy().sub(origin);
		po.x = Math.abs(po.x);
		po.y = Math.abs(po.y);
		// Snap tolerance scales with the room's x scale: a scale of 20 gives 6 units.
		float snapDistance = RoomController.getInstance().getScaleX() * 0.3F;
		// Only the smaller offset is snapped: from origin (0,0), the point (3,100) with tolerance
		// 6 becomes (0,100).
		if (po.x < po.y) {
			if (po.x < snapDistance) {
				point.x = origin.x;
			}
		} else {
			if (po.y < snapDistance) {
				point.y = origin.y;
			}
		}
	}

	/**
	 * Fills angles with each vertex's signed angle between its previous and next neighbour,
	 * wrapping at both ends; with fewer than three vertices nothing is computed.
	 */
	void calculateAngles() {
		if (vertices != null) {
			if (vertices.size() > 2) {
				angles = new Vector3[vertices.size()];
				for (int i = 0; i < vertices.size(); i++) {
					// In Java, -1 % 4 is -1, so adding the size turns it into 3, the last vertex.
					int i01 = (i - 1) % vertices.size();
					if (i01 < 0) {
						i01 += vertices.size();
					}
					int i21 = (i + 1) % vertices.size();

					Vector2 v01 = new Vector2(vertices.get(i01))
							.sub(vertices.get(i));
					Vector2 v21 = new Vector2(vertices.get(i21))
							.sub(vertices.get(i));

					float angle = MathUtilities.signedAngle(v01, v21);

					angles[i] = new Vector3(vertices.get(i), angle);
				}
			}
		}
	}

	@Override
	public void draw(final Batch batch, final float parentAlpha) {
		// grab focus
		getStage().setKeyboardFocus(this);
		// interrupt batch
		boolean batchInterrupted = false;
		// The sprite batch is ended so the ShapeRenderer can draw, then started again so the
		// caller's batch state is kept.
		if (batch.isDrawing()) {
			batch.end();
			batchInterrupted = true;
		}
		// draw
		draw(batch.getProjectionMatrix());
		// resume batch
		if (batchInterrupted) {
			batch.begin();
		}
	}

	@Override
	public void draw(final Matrix4 projection) {
		// create shape renderer if none
		if (shapeRenderer == null) {
			shapeRenderer = new ShapeRenderer();
		}
		
		Color color;
		
		// apply projection
		shapeRenderer.setProjectionMatrix(projection);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

		// One extra step when closed makes the edge loop draw the closing edge: with four
		// vertices, i = 3 maps to i1 = 0.
		int verticesCount = closed ? vertices.size() + 1 : vertices.size();

		for (int i = 0; i < vertices.size(); i++) {
			// vertex color
			color = Color.GREEN;
			if (vertices.get(i) == selectedVertex) {
				color = Color.RED;
			}
			// draw vertex
			shapeRenderer.setColor(color);
			shapeRenderer.circle(vertices.get(i).x, vertices.get(i).y, 5);
		}
		// draw edges
		for (int i = 0; i < verticesCount - 1; i++) {
			// edge color
			int i1 = (i + 1) % vertices.size();
			color = Color.GREEN;
			shapeRenderer.setColor(color);
			// Edges are drawn from vertices, not from the edges list.
			shapeRenderer.rectLine(vertices.get(i), vertices.get(i1), 5);
		}
		// draw selected edge
		if (selectedEdge != null) {
			shapeRenderer.setColor(Color.RED);
			// Drawn over the green edges so the selected edge shows red.
			shapeRenderer.rectLine(selectedEdge.getV0(),
					selectedEdge.getV1(), 4);
			shapeRenderer.setColor(Color.BLACK);
		}

		// stop shape renderer
		shapeRenderer.end();

		// draw edges lengths
		if (edges != null) {
			float length;
			Vector2 position;
			float rotation;
			for (Edge edge : edges) {
				length = edge.getLength();
				// Screen length over the x scale, then times 1000 and rounded: length 50 at scale
				// 100 gives 0.5, shown as 500.
				length = length / RoomController.getInstance().getScaleX();
				length = Math.round(length * 1000);
				// The label sits 25 units off the edge's middle along its normal and is turned to
				// the edge's direction.
				position = edge.getMiddle().add(edge.getNormal().scl(25));
				rotation = edge.getV1().cpy().sub(edge.getV0()).angle();

				DrawingHelper.drawText(String.format("%.0f", length), new Vector3(
						position, 0), rotation, Color.BLACK, 1,
						RoomController.getInstance().getUIStage()
								.getBatch());
			}
		}

		// draw angles
		if (vertices != null) {
			if (vertices.size() > 2) {
				for (int i = 0; i < vertices.size(); i++) {

					// skip first/last angles for opened polygons
					if (!closed) {
						// The ends of an open polyline have only one neighbour, so they get no
						// angle.
						if (i == 0 || i == vertices.size() - 1) {
							continue;
						}
					}

					int i21 = (i + 1) % vertices.size();
					int i01 = (i - 1) % vertices.size();
					if (closed) {
						if (i == 0) {
							i01 = vertices.size() - 1;
						}
						if (i == vertices.size() - 1) {
							i21 = 0;
						}
					}

					Vector2 vp = vertices.get(i01).cpy().sub(vertices.get(i));
					Vector2 vn = vertices.get(i21).cpy().sub(vertices.get(i));

					float angle = (float) Math.toDegrees(MathUtilities.signedAngle(
							vp, vn));

					// The label is placed 50 units from the vertex, opposite the bisector of the
					// unit vectors to its neighbours.
					Vector2 translation = vp.cpy().nor().add(vn.cpy().nor()).nor().scl(-50);

					DrawingHelper.drawText(String.format("%.0f", angle), new Vector3(
							translation.cpy().add(vertices.get(i)),0),
							translation.scl(-1).rotate(90).angle(), Color.BLUE, 1,
							RoomController.getInstance().getUIStage()
									.getBatch());
				}
			}
		}
	}

	/**
	 * Edges are not rebuilt here; touchUp does it afterwards.
	 */
	private void removeVertex(Vector2 vertex) {
		selectedEdge = null;
		vertices.remove(vertex);
	}

	public void setTempVertex(Vector2 tempVertex) {
		this.tempVertex = tempVertex;
	}

	// ////////// listeners scheme
	class PolygonDrawerListenner extends InputListener {
		/**
		 * Last pointer position, used to turn drag events into deltas.
		 */
		private float xoffset;
		private float yoffset;
		/**
		 * Time of the previous press, used to detect double clicks.
		 */
		private long lastClickDate;
		private Vector2 currentMouseLocation;

		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
			long currentTime = System.currentTimeMillis();
			xoffset = x;
			yoffset = y;
			Vector2 point = new Vector2(xoffset, yoffset);
			// double click on an edge opens its configuration window
			if (!selectVertex(point)) {
				if (selectEdge(point)) {
					// A press on an edge within 500 ms of the previous press counts as a double
					// click.
					if (currentTime - lastClickDate < 500) {
						// The window runs on the SWT display thread, not the rendering thread.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								Wall wall = null;
								if (editable instanceof Wall) {
									wall = (Wall) editable;
								}
								EdgeConfigWindow window = new EdgeConfigWindow(new Shell(),
										selectedEdge, wall);
								window.setEdges(edges);
								window.open();
								// In edit mode, a simulated Enter then commits the change and
								// closes the drawer.
								if (!createMode) {
									InputEvent event = new InputEvent();
									event.setKeyCode(Keys.ENTER);
									keyDown(event, Keys.ENTER);
								}
							}
						});
					}
				}
			}
			lastClickDate = currentTime;
			// Returning true is what makes scene2d send touchUp and touchDragged to this listener.
			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
			Vector2 point = new Vector2(x, y);
			// + LPM
			if (button == Input.Buttons.LEFT) {
				if (selectedVertex == null && selectedEdge == null) {
					// With X held, the point snaps to a room point and is appended directly,
					// without the crossing test or angle snapping.
					if (Gdx.input.isKeyPressed(Keys.X)) {
						link(point);
						vertices.add(point);
					} else {
						addVertex(point);
					}
				} else
				// normal alignment for point (if no shift key is pressed)
				if (selectedVertex != null && !Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) && !Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT)) {
					// After a vertex drag, X links it to a room point and otherwise it gets angle
					// snapping; Shift skips both.
					if (Gdx.input.isKeyPressed(Keys.X)) {
						link(selectedVertex);
					} else {
						rectifyPosition(selectedVertex);
					}
				}
			}
			// + RPM
			if (button == Input.Buttons.RIGHT) {
				// Right click removes the nearest vertex within 10 units, if there is one.
				selectVertex(point);
				removeVertex(selectedVertex);
			}
			// This runs after every button, so edges and angles always match the vertices once a
			// click ends.
			updateEdgesList();
			calculateAngles();
			setTempVertex(null);
			selectedVertex = null;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			setCurrentMouseLocation(x, y);
			float xmov = x - xoffset;
			float ymov = y - yoffset;
			// add temp vertex
			if (vertices.size() > 0) {
				if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
					if (selectedVertex == null) {
						if (selectedEdge == null) {
							setTempVertex(currentMouseLocation);
						}
					}
				}
			}
			// translate selected vertex or edge
			if (selectedVertex != null) {
				// The selected vertex moves in place, so any edge holding that same object moves
				// with it.
				selectedVertex.add(xmov, ymov);
			} else if (selectedEdge != null) {
				selectedEdge.translate(xmov, ymov);
			}
			xoffset = x;
			yoffset = y;
		}

		@Override
		public boolean mouseMoved(InputEvent event, float x, float y) {
			setCurrentMouseLocation(x, y);
			// Returning false leaves the move event unhandled for other listeners.
			return false;
		}

		@Override
		public boolean keyDown(InputEvent event, int keycode) {
			// toggle closed polygon
			if (keycode == Keys.F) {
				// Only the edge list follows at once; the polygon gets the flag in end().
				closed = !closed;
				updateEdgesList();
			}
			// save result
			if (keycode == Keys.ENTER) {
				// fewer than two vertices: nothing to create yet, the drawing goes on
				if (end() == null && createMode)
					return true;
				// + wizard if create mode
				if (createMode) {
					// The wizard's runnable keeps these locals, so the clear() below does not
					// affect it.
					final CompoundShape border = new CompoundShape(out);
					final CompoundObject geometry = new CompoundObject(border, null);
					geometry.setWorldTransform(transform);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							CreateFormWizard formWizard = new CreateFormWizard(
									geometry);
							WizardDialog formWizarddialogue = new OpenWizardDialog(
									new Shell(Display.getCurrent()), formWizard) {
								@Override
								public void showPage(IWizardPage page) {
									// The shell is repacked after each page so it fits that page's
									// size.
									super.showPage(page);
									getShell().pack();
								}
							};
							formWizard.setContainer(formWizarddialogue);
							formWizarddialogue.setModal(true);
							formWizarddialogue.setShellStyle(SWT.APPLICATION_MODAL);
							formWizarddialogue.open();
						}
					});
				} else {
					// Must come before clear(), which sets editable to null.
					RoomController.getInstance().updateObject(editable);
				}
				clear();
				remove();
			} else if (keycode == Keys.ESCAPE) {
				if (!createMode) {
					// Even on Escape, the edited object is pushed back to the room controller.
					RoomController.getInstance().updateObject(editable);
				}
				clear();
				remove();
			}
			// handled here once: the ui stage (focused on the drawer too) must not pass the key to the plan's stage
			return true;
		}

		public Vector2 getCurrentMouseLocation() {
			return currentMouseLocation;
		}

		public void setCurrentMouseLocation(float x, float y) {
			// One vector is reused for the whole drag, so the temporary vertex keeps sharing it.
			if (currentMouseLocation == null) {
				currentMouseLocation = new Vector2();
			}
			currentMouseLocation.set(x, y);
		}
	}

	// //////Getters
	@Override
	public ArrayList<Vector2> getVertices() {
		// Returns the live list, not a copy.
		return vertices;
	}

	public boolean isClosed() {
		return closed;
	}

	// ///////Setters
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	// //// transform
	public Matrix4 getTransform() {
		return transform;
	}

	public void setTransform(Matrix4 transform) {
		this.transform = transform;
	}

	// //////////////// Singleton
	private static PolygonDrawer instance;

	/**
	 * Created lazily on first use; later calls return the same drawer until setInstance replaces
	 * it.
	 */
	public static PolygonDrawer getInstance() {
		if (instance == null) {
			instance = new PolygonDrawer();
		}
		return instance;
	}

	public static void setInstance(PolygonDrawer instance) {
		PolygonDrawer.instance = instance;
	}
}
