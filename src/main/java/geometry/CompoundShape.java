package geometry;

import java.util.ArrayList;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import dressing.mathutils.Edge;
import melrorio.shaders.PbrMaterial;

/**
 * An ordered chain of shapes forming one outline (a wall, a floor, a worktop). Vertices are in scene (stage)
 * coordinates; the world transform maps them to world coordinates. The Actor bounds hold the vertex bounding box.
 */
public class CompoundShape extends Actor {
	private final ArrayList<Shape> nodes = new ArrayList<>();
	private Matrix4 worldTransform = new Matrix4();
	private PbrMaterial material;

	public CompoundShape() {
	}

	public CompoundShape(Shape node) {
		addNode(node);
	}

	public void addNode(Shape node) {
		nodes.add(node);
	}

	public ArrayList<Shape> getNodes() {
		return nodes;
	}

	public ArrayList<Shape> getNodes(Class<? extends Shape> type) {
		ArrayList<Shape> out = new ArrayList<>();
		for (Shape s : nodes)
			if (type.isInstance(s))
				out.add(s);
		return out;
	}

	/** The vertices of all nodes in order (the live vectors). */
	public ArrayList<Vector2> getVertices() {
		ArrayList<Vector2> out = new ArrayList<>();
		for (Shape s : nodes)
			out.addAll(s.getVertices());
		return out;
	}

	/** The polygon edges, plus the closing side (last vertex to first) when the outline is closed. */
	public ArrayList<Edge> getEdges() {
		ArrayList<Edge> out = new ArrayList<>();
		for (Shape s : nodes)
			if (s instanceof Polygon)
				out.addAll(((Polygon) s).getEdges());
		ArrayList<Vector2> v = getVertices();
		if (isClosed() && v.size() > 2)
			out.add(new Edge(v.get(v.size() - 1), v.get(0)));
		return out;
	}

	/** The outline closes when its last node is a closed polygon. */
	public boolean isClosed() {
		return !nodes.isEmpty() && nodes.get(nodes.size() - 1) instanceof Polygon
				&& ((Polygon) nodes.get(nodes.size() - 1)).isClosed();
	}

	/** Stores the vertex bounding box as the actor's position and size. */
	public void calculateProperties() {
		ArrayList<Vector2> v = getVertices();
		if (v.isEmpty()) {
			setBounds(0, 0, 0, 0);
			return;
		}
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (Vector2 p : v) {
			minX = Math.min(minX, p.x);
			minY = Math.min(minY, p.y);
			maxX = Math.max(maxX, p.x);
			maxY = Math.max(maxY, p.y);
		}
		setBounds(minX, minY, maxX - minX, maxY - minY);
	}

	public Matrix4 getWorldTransform() {
		return worldTransform;
	}

	public void setWorldTransform(Matrix4 transform) {
		worldTransform = transform == null ? new Matrix4() : transform.cpy();
	}

	public PbrMaterial getMaterial() {
		return material;
	}

	public void setMaterial(PbrMaterial material) {
		this.material = material;
	}
}
