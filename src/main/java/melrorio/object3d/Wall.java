package melrorio.object3d;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.config.UserPreference;
import dressing.mathutils.Edge;
import dressing.mathutils.Vector4;
import dressing.model.ProjectManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import geometry.CompoundObject;
import geometry.CompoundShape;
import melrorio.scenes.Scene;
import melrorio.screens.wall.Wall2D;
import melrorio.screens.wall.WallFragment;
import melrorio.shaders.PbrMaterial;

/**
 * The walls along a perimeter (scene coordinates; its world transform maps them to the world). Each side is a band
 * of the wall thickness to the right of the perimeter (outside a counter-clockwise room, as in the plan), as high
 * as the wall; a WallFragment of the scene overrides one side's height and thickness.
 */
public class Wall extends GeometryObject {
	private CompoundShape perimeter;
	private final float height;
	private final float thickness;
	private PbrMaterial material;
	private Object3D[] sides = new Object3D[0];

	/** A wall with the user's default height and thickness. */
	public Wall() {
		this(UserPreference.getPreference().getScenePreferences().getWallHeight(),
				UserPreference.getPreference().getScenePreferences().getWallThickness());
	}

	public Wall(float height, float thickness) {
		this.height = height;
		this.thickness = thickness;
		name = "Mur";
	}

	public CompoundShape getPerimeter() {
		return perimeter;
	}

	/** The perimeter is also the border of the wall's geometry. */
	public void setPerimeter(CompoundShape perimeter) {
		CompoundShape old = this.perimeter;
		this.perimeter = perimeter;
		setGeometry(new CompoundObject(perimeter, null));
		firePropertyChange("perimeter", old, perimeter);
	}

	public PbrMaterial getMaterial() {
		return material;
	}

	public void setMaterial(PbrMaterial material) {
		PbrMaterial old = this.material;
		this.material = material;
		setRequireRefrech(true);
		firePropertyChange("material", old, material);
	}

	public float getThickness() {
		return thickness;
	}

	/** The centre of the perimeter's plan bounds, at half the wall height. */
	@Override
	public Vector3 getRealWorldPosition() {
		if (super.getRealWorldPosition() == null)
			super.setRealWorldPosition(new Vector3());
		float[] b = planBounds();
		return super.getRealWorldPosition().set((b[0] + b[2]) / 2, height / 2, (b[1] + b[3]) / 2);
	}

	/** The perimeter's plan bounds (x, z) and the wall height (y). */
	@Override
	public Vector4 getRealWorldDimension() {
		float[] b = planBounds();
		Vector4 dimension = super.getRealWorldDimension();
		dimension.x = b[2] - b[0];
		dimension.y = height;
		dimension.z = b[3] - b[1];
		return dimension;
	}

	// {minX, minZ, maxX, maxZ} of the perimeter in world
	private float[] planBounds() {
		float[] b = { 0, 0, 0, 0 };
		if (perimeter == null || perimeter.getVertices().isEmpty())
			return b;
		b = new float[] { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (Vector2 p : PolygonBuilder.toPlan(perimeter)) {
			b[0] = Math.min(b[0], p.x);
			b[1] = Math.min(b[1], p.y);
			b[2] = Math.max(b[2], p.x);
			b[3] = Math.max(b[3], p.y);
		}
		return b;
	}

	/** The 3D sides built by buildFragments(), one per side of the perimeter. */
	public Object3D[] get3DObjects() {
		return sides;
	}

	@Override
	public Object2D create2DObject() {
		return new Wall2D(this);
	}

	/** Rebuilds one Object3D per side of the perimeter, with openings for the scene's doors and windows on it. */
	public void buildFragments() {
		List<Object3D> built = new ArrayList<>();
		List<Vector2> chain = new ArrayList<>();
		if (perimeter != null)
			for (Vector2 v : perimeter.getVertices())
				if (chain.isEmpty() || !chain.get(chain.size() - 1).epsilonEquals(v, 1e-4f))
					chain.add(v);
		boolean closed = perimeter != null && perimeter.isClosed() && chain.size() > 2;
		if (closed && chain.get(0).epsilonEquals(chain.get(chain.size() - 1), 1e-4f))
			chain.remove(chain.size() - 1);
		int n = chain.size(), count = closed ? n : n - 1;
		if (count < 1) {
			sides = new Object3D[0];
			return;
		}
		Scene scene = ProjectManager.getManager().getCurrentScene();
		Matrix4 toWorld = perimeter.getWorldTransform();
		float[] m = toWorld.val;
		float side = Math.signum(m[Matrix4.M00] * m[Matrix4.M21] - m[Matrix4.M01] * m[Matrix4.M20]);
		Vector2[] plan = new Vector2[n];
		for (int i = 0; i < n; i++) {
			Vector3 w = new Vector3(chain.get(i), 0).mul(toWorld);
			plan[i] = new Vector2(w.x, w.z);
		}
		Edge[] edges = new Edge[count];
		Vector2[] dirs = new Vector2[count], normals = new Vector2[count];
		float[] heights = new float[count], thicknesses = new float[count];
		for (int i = 0; i < count; i++) {
			edges[i] = new Edge(chain.get(i), chain.get((i + 1) % n));
			dirs[i] = plan[(i + 1) % n].cpy().sub(plan[i]).nor();
			normals[i] = new Vector2(dirs[i].y, -dirs[i].x).scl(side == 0 ? 1 : side);
			Optional<WallFragment> fragment = scene == null ? Optional.empty() : scene.findFragment(edges[i]);
			heights[i] = fragment.isPresent() ? fragment.get().getHeight() : height;
			thicknesses[i] = fragment.isPresent() ? fragment.get().getThickness() : thickness;
		}
		for (int i = 0; i < count; i++) {
			int previous = i > 0 ? i - 1 : closed ? count - 1 : -1, next = i < count - 1 ? i + 1 : closed ? 0 : -1;
			Vector2 a = plan[i], b = plan[(i + 1) % n];
			Vector2 outerA = corner(previous, i, i, a, dirs, normals, thicknesses);
			Vector2 outerB = corner(i, next, i, b, dirs, normals, thicknesses);
			built.add(buildSide(scene, toWorld, edges[i], a, b, outerA, outerB, dirs[i], normals[i], thicknesses[i],
					heights[i], i));
		}
		sides = built.toArray(new Object3D[0]);
	}

	// the outer point of side `own` at a vertex between side `first` (ending there) and `second` (starting there):
	// the mitre of their offset lines, else the side's own square offset
	private static Vector2 corner(int first, int second, int own, Vector2 vertex, Vector2[] dirs, Vector2[] normals,
			float[] t) {
		Vector2 square = vertex.cpy().mulAdd(normals[own], t[own]);
		if (first < 0 || second < 0 || Math.abs(dirs[first].crs(dirs[second])) < 1e-4f)
			return square;
		Vector2 p = vertex.cpy().mulAdd(normals[first], t[first]), q = vertex.cpy().mulAdd(normals[second], t[second]);
		Vector2 mitre = p.mulAdd(dirs[first], q.sub(p).crs(dirs[second]) / dirs[first].crs(dirs[second]));
		return mitre.dst(vertex) > 10 * Math.max(t[first], t[second]) ? square : mitre;
	}

	private Object3D buildSide(Scene scene, Matrix4 toWorld, Edge edge, Vector2 a, Vector2 b, Vector2 outerA,
			Vector2 outerB, Vector2 dir, Vector2 normal, float t, float h, int index) {
		float length = a.dst(b);
		// openings {s0, s1, y0, y1} along the side: the door from the floor, the window around its centre height
		List<float[]> openings = new ArrayList<>();
		float[] door = scene == null ? null : scene.getDoors(edge, toWorld);
		if (door != null)
			openings.add(opening(door[0], door[1], toWorld, a, dir, door[2], 0, door[3]));
		float[] window = scene == null ? null : scene.getConstraints(edge, toWorld);
		if (window != null)
			openings.add(opening(window[0], window[1], toWorld, a, dir, window[3], window[2] - window[4] / 2,
					window[2] + window[4] / 2));
		openings.sort((o1, o2) -> Float.compare(o1[0], o2[0]));

		// the solid parts {s0, s1, y0, y1}: between the openings, under and over each of them
		List<float[]> solids = new ArrayList<>();
		float cursor = 0;
		for (float[] o : openings) {
			float s0 = Math.max(cursor, Math.max(0, o[0])), s1 = Math.min(length, o[1]);
			if (s1 <= s0)
				continue;
			solids.add(new float[] { cursor, s0, 0, h });
			solids.add(new float[] { s0, s1, 0, Math.min(h, Math.max(0, o[2])) });
			solids.add(new float[] { s0, s1, Math.max(0, Math.min(h, o[3])), h });
			cursor = s1;
		}
		solids.add(new float[] { cursor, length, 0, h });
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		MeshPartBuilder part = builder.part("side", GL20.GL_TRIANGLES, PolygonBuilder.ATTRIBUTES,
				material == null ? new PbrMaterial() : material);
		for (float[] p : solids) {
			if (p[1] - p[0] < 1e-4f || p[3] - p[2] < 1e-4f)
				continue;
			Vector2 in0 = a.cpy().mulAdd(dir, p[0]), in1 = a.cpy().mulAdd(dir, p[1]);
			Vector2 out0 = p[0] <= 1e-4f ? outerA : in0.cpy().mulAdd(normal, t);
			Vector2 out1 = p[1] >= length - 1e-4f ? outerB : in1.cpy().mulAdd(normal, t);
			PolygonBuilder.extrude(part, Arrays.asList(in0, in1, out1, out0), new ArrayList<>(), p[2], p[3],
					PolygonBuilder.PLAN_TO_WORLD, true);
		}

		WallSide wallSide = new WallSide(this, name + " " + (index + 1));
		wallSide.setModel(new ObjectModel(builder.end(), null));
		Vector2 centre = a.cpy().add(b).scl(0.5f).mulAdd(normal, t / 2);
		wallSide.setRealWorldPosition(new Vector3(centre.x, h / 2, centre.y));
		wallSide.setRealWorldDimension(new Vector4(length, h, t, 0));
		wallSide.setRotation((float) Math.toDegrees(Math.atan2(-dir.y, dir.x)));
		wallSide.setRequireRefrech(false);
		return new Object3D(wallSide);
	}

	// an opening of the given width centred on the scene point (x, y), as {s0, s1, y0, y1} along the side
	private static float[] opening(float x, float y, Matrix4 toWorld, Vector2 a, Vector2 dir, float width, float y0,
			float y1) {
		Vector3 w = new Vector3(x, y, 0).mul(toWorld);
		float s = new Vector2(w.x, w.z).sub(a).dot(dir);
		return new float[] { s - width / 2, s + width / 2, y0, y1 };
	}
}
