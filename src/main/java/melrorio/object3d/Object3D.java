package melrorio.object3d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;

import dressing.mathutils.Vector4;
import dressing.model.DesignObject3D;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import org.frs.svg.LineSegment;

import melrorio.quotation.Object3DQuotation;

/**
 * A rendered instance. It keeps its model-space box (see calculateEffectiveBoundingBox) and, after each change of transform,
 * its world bounds, centre, radius, dimension and rotated box. Addons (handles...) have transforms relative to it.
 */
public class Object3D extends ModelInstance {
	/**
	 * In metres, this is 5 mm.
	 */
	private static final float EPSILON = 0.005f;
	private WorldObject worldObject;
	private final FloatArray localPoints = new FloatArray();
	private final BoundingBox localBox = new BoundingBox();
	private final Vector3 min = new Vector3(), max = new Vector3(), position = new Vector3(), dimension = new Vector3();
	private float radius;
	private RotatedBoundingBox rotatedBox;
	private final ArrayList<Object3D> addons = new ArrayList<>();
	private Mesh boundsMesh;

	public Object3D(Model model) {
		super(model);
		calculateEffectiveBoundingBox();
	}

	/** An instance of the object's model, placed by the object. */
	public Object3D(WorldObject worldObject) {
		super(worldObject.getModel().getModel());
		this.worldObject = worldObject;
		calculateEffectiveBoundingBox();
		updatePosition();
	}

	public WorldObject getWorldObject() {
		return worldObject;
	}

	/**
	 * Recollects the model-space vertices of the nodes and the object's box: a cabinet's is its design's outer box,
	 * other boxes are the vertices' bounds. Then the world properties.
	 */
	public void calculateEffectiveBoundingBox() {
		localPoints.clear();
		for (Node node : nodes)
			collect(node);
		localBox.inf();
		// Design sizes are in millimetres. Other objects fall back to the bounds of the collected
		// points.
		if (worldObject instanceof KitchenElement) {
			DesignObject3D d = ((KitchenElement) worldObject).getDesignObject();
			Vector3 corner = new Vector3((float) d.getXPosABS(), (float) d.getYPosABS(), (float) d.getZPosABS());
			Vector3 size = new Vector3((float) d.getLongeurext(), (float) d.getHauteurext(), (float) d.getProfondeurext());
			// The copy is needed because add() changes corner. For example, x 600 with length 600
			// gives 0.6 to 1.2.
			localBox.set(corner.cpy().scl(0.001f), corner.add(size).scl(0.001f));
		} else
			for (int i = 0; i < localPoints.size; i += 3)
				localBox.ext(localPoints.get(i), localPoints.get(i + 1), localPoints.get(i + 2));
		calculateProperties();
	}

	private void collect(Node node) {
		Vector3 v = new Vector3();
		for (NodePart part : node.parts) {
			Mesh mesh = part.meshPart.mesh;
			VertexAttribute attribute = mesh.getVertexAttribute(Usage.Position);
			if (attribute == null)
				continue;
			int stride = mesh.getVertexSize() / 4, offset = attribute.offset / 4;
			FloatBuffer vertices = mesh.getVerticesBuffer();
			ShortBuffer indices = mesh.getIndicesBuffer();
			boolean indexed = mesh.getNumIndices() > 0;
			// Reset per part, so a vertex shared by two parts is collected twice. This has no
			// effect on bounds.
			boolean[] seen = new boolean[mesh.getNumVertices()];
			for (int i = part.meshPart.offset; i < part.meshPart.offset + part.meshPart.size; i++) {
				int index = indexed ? indices.get(i) & 0xFFFF : i;
				// Indices beyond the vertex count are skipped.
				if (index >= seen.length || seen[index])
					continue;
				seen[index] = true;
				int k = index * stride + offset;
				// 2D positions get z = 0.
				v.set(vertices.get(k), vertices.get(k + 1), attribute.numComponents > 2 ? vertices.get(k + 2) : 0);
				// The node transform is applied here, and the instance transform later in
				// calculateProperties.
				v.mul(node.globalTransform);
				localPoints.add(v.x, v.y, v.z);
			}
		}
		for (Node child : node.getChildren())
			collect(child);
	}

	/** World bounds, centre, radius and dimension of the transformed vertices, and the rotated box. */
	public void calculateProperties() {
		Vector3[] corners = new Vector3[8];
		// NaN bounds make every comparison false, so intersects() is false for an empty model.
		if (localPoints.size == 0) {
			min.set(Float.NaN, Float.NaN, Float.NaN);
			max.set(min);
			position.set(min);
			dimension.setZero();
			radius = 0;
			for (int i = 0; i < 8; i++)
				corners[i] = min.cpy();
			rotatedBox = new RotatedBoundingBox(corners);
			return;
		}
		// World bounds follow the vertices. The rotated box follows localBox, which for a cabinet
		// is its design box.
		Matrix4 m = transform;
		min.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
		max.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
		Vector3 v = new Vector3();
		for (int i = 0; i < localPoints.size; i += 3) {
			v.set(localPoints.get(i), localPoints.get(i + 1), localPoints.get(i + 2)).mul(m);
			min.set(Math.min(min.x, v.x), Math.min(min.y, v.y), Math.min(min.z, v.z));
			max.set(Math.max(max.x, v.x), Math.max(max.y, v.y), Math.max(max.z, v.z));
		}
		position.set(min).add(max).scl(0.5f);
		dimension.set(max).sub(min);
		radius = dimension.len() / 2;
		// Bits 0, 1 and 2 of i pick max over min for x, y and z. For example, i = 5 gives max x,
		// min y, max z.
		for (int i = 0; i < 8; i++)
			corners[i] = new Vector3((i & 1) == 0 ? localBox.min.x : localBox.max.x,
					(i & 2) == 0 ? localBox.min.y : localBox.max.y, (i & 4) == 0 ? localBox.min.z : localBox.max.z).mul(m);
		rotatedBox = new RotatedBoundingBox(corners);
	}

	/**
	 * Places the instance from its world object: floors, ceilings, worktops and walls are modelled in world space;
	 * other models are centred on the object's position and turned by its rotation, catalogue models also scaled
	 * to its dimension.
	 */
	public void updatePosition() {
		if (worldObject != null) {
			// The vertices see these steps in reverse: the box is centred at the origin, scaled,
			// turned about Y, then moved. The box centre therefore lands on the object's position.
			transform.idt();
			if (!(worldObject instanceof GeometryObject || worldObject instanceof WallSide)) {
				if (worldObject.getRealWorldPosition() != null)
					transform.translate(worldObject.getRealWorldPosition());
				transform.rotate(Vector3.Y, worldObject.getRotation());
				Vector3 size = localBox.getDimensions(new Vector3());
				if (worldObject.getType() == WorldObject.ObjectType.MODELED) {
					Vector4 d = worldObject.getRealWorldDimension();
					// For example, a wanted size of 0.6 on a model 0.3 wide gives a scale of 2.
					transform.scale(ratio(d.x, size.x), ratio(d.y, size.y), ratio(d.z, size.z));
				}
				if (localBox.isValid())
					transform.translate(localBox.getCenter(new Vector3()).scl(-1));
			}
		}
		calculateProperties();
	}

	private static float ratio(float wanted, float actual) {
		// A size that is not positive, or a box too thin, keeps a scale of 1.
		return wanted > 0 && actual > 1e-6f ? wanted / actual : 1;
	}

	/** Frees the addons and the boundary mesh; the models stay with their owners. */
	public void cleanUp() {
		for (Object3D addon : addons)
			addon.cleanUp();
		addons.clear();
		if (boundsMesh != null) {
			boundsMesh.dispose();
			boundsMesh = null;
		}
	}

	/** {min, max} of the world bounds (NaN for an empty model). */
	public Vector3[] getBounds() {
		return new Vector3[] { min.cpy(), max.cpy() };
	}

	/** Child instances (handles...), their transforms relative to this one; they are rendered with it. */
	public List<Object3D> getAddons() {
		return addons;
	}

	@Override
	public void getRenderables(Array<Renderable> renderables, Pool<Renderable> pool) {
		super.getRenderables(renderables, pool);
		// One matrix is reused for all addons. It is never touched when there are none.
		Matrix4 local = addons.isEmpty() ? null : new Matrix4();
		for (Object3D addon : addons) {
			local.set(addon.transform);
			// The addon briefly takes the combined transform so its renderables are placed in the
			// world. The relative transform is restored afterwards.
			addon.transform.set(transform).mul(local);
			addon.getRenderables(renderables, pool);
			addon.transform.set(local);
		}
	}

	/** True when the world bounds overlap (touching counts). */
	public boolean intersects(Object3D other) {
		// A gap of up to 5 mm still counts as touching.
		return min.x <= other.max.x + EPSILON && max.x >= other.min.x - EPSILON && min.y <= other.max.y + EPSILON
				&& max.y >= other.min.y - EPSILON && min.z <= other.max.z + EPSILON && max.z >= other.min.z - EPSILON;
	}

	/** The rotation about Y (degrees, 0 to 90) that gives the smallest plan extent of the vertices. */
	public float getOptimalVolumeAngle() {
		float best = 0, bestArea = Float.MAX_VALUE;
		Vector3 v = new Vector3();
		// 180 steps of 0.5°, each applied after the current transform. A better area must win by
		// more than 1e-7, so ties keep the smaller angle. An empty model gives 0.
		for (float angle = 0; angle < 90; angle += 0.5f) {
			Matrix4 m = transform.cpy().rotate(Vector3.Y, angle);
			float x0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, z0 = Float.MAX_VALUE, z1 = -Float.MAX_VALUE;
			for (int i = 0; i < localPoints.size; i += 3) {
				v.set(localPoints.get(i), localPoints.get(i + 1), localPoints.get(i + 2)).mul(m);
				x0 = Math.min(x0, v.x);
				x1 = Math.max(x1, v.x);
				z0 = Math.min(z0, v.z);
				z1 = Math.max(z1, v.z);
			}
			float area = (x1 - x0) * (z1 - z0);
			if (area < bestArea - 1e-7f) {
				bestArea = area;
				best = angle;
			}
		}
		return best;
	}

	public void rotate(Vector3 axis, float degrees) {
		transform.rotate(axis, degrees);
		calculateProperties();
	}

	/** Moves the instance along its own axes. */
	public void translate(Vector3 translation) {
		transform.translate(translation);
		calculateProperties();
	}

	public Vector3 getDimension() {
		return dimension.cpy();
	}

	public Vector3 getPosition() {
		return position.cpy();
	}

	public float getRadius() {
		return radius;
	}

	/** True when the point lies inside the transformed model box (within 5 mm). */
	public boolean contains(Vector3 point) {
		if (!localBox.isValid())
			return false;
		// The point is taken into model space, so the test follows the object's rotation and
		// scale.
		Vector3 local = point.cpy().mul(transform.cpy().inv());
		return local.x >= localBox.min.x - EPSILON && local.x <= localBox.max.x + EPSILON
				&& local.y >= localBox.min.y - EPSILON && local.y <= localBox.max.y + EPSILON
				&& local.z >= localBox.min.z - EPSILON && local.z <= localBox.max.z + EPSILON;
	}

	/** Draws the rotated box edges with the program (uniforms "color" and "model"), yellow by default. */
	public void drawBoundaries(ShaderProgram program, Color color) {
		List<LineSegment> edges = rotatedBox.getEdges();
		float[] vertices = new float[edges.size() * 6];
		int i = 0;
		for (LineSegment edge : edges) {
			Vector3 a = edge.getV0(), b = edge.getV1();
			vertices[i++] = a.x;
			vertices[i++] = a.y;
			vertices[i++] = a.z;
			vertices[i++] = b.x;
			vertices[i++] = b.y;
			vertices[i++] = b.z;
		}
		// Created on the first call, sized by that edge list, and refilled on later calls.
		if (boundsMesh == null)
			boundsMesh = new Mesh(false, vertices.length / 3, 0,
					new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE));
		boundsMesh.setVertices(vertices);
		Color c = color == null ? Color.YELLOW : color;
		program.begin();
		program.setUniformf("color", c.r, c.g, c.b, c.a);
		// The identity matrix is used because the edges are already in world coordinates.
		program.setUniformMatrix("model", new Matrix4());
		boundsMesh.render(program, GL20.GL_LINES);
		program.end();
	}

	public RotatedBoundingBox getRotatedBoundingBox() {
		return rotatedBox;
	}

	/** One dimension line per edge of the rotated box (values in metres). */
	public List<Object3DQuotation> getQuotations() {
		List<Object3DQuotation> quotations = new ArrayList<>();
		for (LineSegment edge : rotatedBox.getEdges())
			quotations.add(new Object3DQuotation(edge.getV0(), edge.getV1(), this));
		return quotations;
	}
}
