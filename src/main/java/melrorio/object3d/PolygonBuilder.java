package melrorio.object3d;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.GeometryUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.ShortArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import geometry.CompoundObject;
import geometry.CompoundShape;
import melrorio.shaders.PbrMaterial;

/** Builds extruded polygon models (floors, ceilings, worktops; also walls and boards through extrude). */
public class PolygonBuilder {
	static final long ATTRIBUTES = Usage.Position | Usage.Normal | Usage.TextureCoordinates;
	/** maps plane point (a, b) at height c to world (a, c, b) */
	static final Matrix4 PLAN_TO_WORLD = new Matrix4(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1 });

	/** Extrudes the border (minus its extrusion, when it has one) between world heights minY and maxY. */
	public static Model createModel(CompoundObject geometry, float minY, float maxY) {
		CompoundShape border = geometry.getBorder();
		List<Vector2> hole = new ArrayList<>();
		if (geometry.getExtrusion() != null)
			hole = toPlan(geometry.getExtrusion());
		PbrMaterial material = border.getMaterial() == null ? new PbrMaterial() : border.getMaterial();
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		MeshPartBuilder part = builder.part("polygon", GL20.GL_TRIANGLES, ATTRIBUTES, material);
		extrude(part, toPlan(border), hole, minY, maxY, PLAN_TO_WORLD, true);
		return builder.end();
	}

	/** World plan (x, z) of a shape's scene vertices. */
	static List<Vector2> toPlan(CompoundShape shape) {
		List<Vector2> out = new ArrayList<>();
		for (Vector2 v : shape.getVertices()) {
			Vector3 w = new Vector3(v, 0).mul(shape.getWorldTransform());
			out.add(new Vector2(w.x, w.z));
		}
		return out;
	}

	/**
	 * Adds the prism of a plane polygon (optionally with one hole) between heights c0 and c1: point (a, b) at
	 * height c goes to (a, b, c).mul(toModel). Texture coordinates are metres when tiled, else 0..1 over the polygon.
	 */
	static void extrude(MeshPartBuilder builder, List<Vector2> contour, List<Vector2> hole, float c0, float c1,
			Matrix4 toModel, boolean tiled) {
		List<Vector2> outer = ring(contour, true);
		if (outer.size() < 3)
			return;
		List<Vector2> inner = ring(hole, false);
		if (inner.size() < 3)
			inner.clear();
		List<Vector2> cap = inner.isEmpty() ? outer : bridge(outer, inner);
		float[] bounds = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (Vector2 p : cap) {
			bounds[0] = Math.min(bounds[0], p.x);
			bounds[1] = Math.min(bounds[1], p.y);
			bounds[2] = Math.max(bounds[2], p.x);
			bounds[3] = Math.max(bounds[3], p.y);
		}
		float su = tiled ? 1 : 1 / Math.max(bounds[2] - bounds[0], 1e-6f);
		float sv = tiled ? 1 : 1 / Math.max(bounds[3] - bounds[1], 1e-6f);
		ShortArray triangles = triangulate(cap);
		for (int i = 0; i + 2 < triangles.size; i += 3) {
			for (int level = 0; level < 2; level++) {
				float c = level == 0 ? c1 : c0;
				VertexInfo[] t = new VertexInfo[3];
				for (int k = 0; k < 3; k++) {
					Vector2 p = cap.get(triangles.get(i + k));
					t[k] = vertex(p.x, p.y, c, toModel, (p.x - bounds[0]) * su, (p.y - bounds[1]) * sv);
				}
				face(builder, t, new Vector3(0, 0, level == 0 ? 1 : -1).rot(toModel).nor());
			}
		}
		sides(builder, outer, c0, c1, toModel, tiled);
		sides(builder, inner, c0, c1, toModel, tiled);
	}

	/** One outline of a polygon and its hole (bridged into it), counter-clockwise; empty under 3 points. */
	static List<Vector2> outline(List<Vector2> contour, List<Vector2> hole) {
		List<Vector2> outer = ring(contour, true), inner = ring(hole, false);
		if (outer.size() < 3)
			return new ArrayList<>();
		return inner.size() < 3 ? outer : bridge(outer, inner);
	}

	/** Triangle indices (3 per triangle) of a simple polygon. */
	static ShortArray triangulate(List<Vector2> polygon) {
		float[] flat = new float[polygon.size() * 2];
		for (int i = 0; i < polygon.size(); i++) {
			flat[2 * i] = polygon.get(i).x;
			flat[2 * i + 1] = polygon.get(i).y;
		}
		return new EarClippingTriangulator().computeTriangles(flat);
	}

	// the side quads of a ring; the face normal is to the right of each side (outside a CCW ring, inside a CW one)
	private static void sides(MeshPartBuilder builder, List<Vector2> ring, float c0, float c1, Matrix4 toModel,
			boolean tiled) {
		float u = 0, height = tiled ? c1 - c0 : 1;
		for (int i = 0; i < ring.size(); i++) {
			Vector2 a = ring.get(i), b = ring.get((i + 1) % ring.size());
			float length = a.dst(b), u1 = u + (tiled ? length : 1);
			Vector3 normal = new Vector3(b.y - a.y, a.x - b.x, 0).rot(toModel).nor();
			VertexInfo a0 = vertex(a.x, a.y, c0, toModel, u, 0), b0 = vertex(b.x, b.y, c0, toModel, u1, 0);
			VertexInfo b1 = vertex(b.x, b.y, c1, toModel, u1, height), a1 = vertex(a.x, a.y, c1, toModel, u, height);
			face(builder, new VertexInfo[] { a0, b0, b1 }, normal);
			face(builder, new VertexInfo[] { a0, b1, a1 }, normal);
			u = tiled ? u1 : 0;
		}
	}

	private static VertexInfo vertex(float a, float b, float c, Matrix4 toModel, float u, float v) {
		return new VertexInfo().setPos(new Vector3(a, b, c).mul(toModel)).setUV(u, v);
	}

	// one triangle facing the given normal
	private static void face(MeshPartBuilder builder, VertexInfo[] t, Vector3 normal) {
		Vector3 n = t[1].position.cpy().sub(t[0].position).crs(t[2].position.cpy().sub(t[0].position));
		if (n.dot(normal) < 0) {
			VertexInfo swap = t[1];
			t[1] = t[2];
			t[2] = swap;
		}
		for (VertexInfo v : t)
			v.setNor(normal);
		builder.triangle(t[0], t[1], t[2]);
	}

	// a copy without repeated points, counter-clockwise when ccw, else clockwise
	private static List<Vector2> ring(List<Vector2> points, boolean ccw) {
		List<Vector2> out = new ArrayList<>();
		for (Vector2 p : points)
			if (out.isEmpty() || !out.get(out.size() - 1).epsilonEquals(p, 1e-5f))
				out.add(p.cpy());
		if (out.size() > 1 && out.get(0).epsilonEquals(out.get(out.size() - 1), 1e-5f))
			out.remove(out.size() - 1);
		float[] flat = new float[out.size() * 2];
		for (int i = 0; i < out.size(); i++) {
			flat[2 * i] = out.get(i).x;
			flat[2 * i + 1] = out.get(i).y;
		}
		if (out.size() > 2 && (GeometryUtils.polygonArea(flat, 0, flat.length) > 0) != ccw)
			Collections.reverse(out);
		return out;
	}

	// one outline going round the outer ring, into the hole at its right-most vertex and back
	private static List<Vector2> bridge(List<Vector2> outer, List<Vector2> hole) {
		int h = 0;
		for (int i = 1; i < hole.size(); i++)
			if (hole.get(i).x > hole.get(h).x)
				h = i;
		int o = 0;
		for (int i = 1; i < outer.size(); i++)
			if (outer.get(i).dst2(hole.get(h)) < outer.get(o).dst2(hole.get(h)))
				o = i;
		List<Vector2> out = new ArrayList<>(outer.subList(0, o + 1));
		for (int i = 0; i <= hole.size(); i++)
			out.add(hole.get((h + i) % hole.size()));
		out.addAll(outer.subList(o, outer.size()));
		return out;
	}

	/** A one-colour box model of the given size (plinths, claddings). */
	public static ObjectModel createBox(String name, dressing.mathutils.Vector4 size, float r, float g, float b) {
		PbrMaterial material = new PbrMaterial(name);
		material.setAlbedo(new Vector3(r, g, b));
		return new ObjectModel(new ModelBuilder().createBox(size.x, size.y, size.z, material, ATTRIBUTES), null);
	}
}
