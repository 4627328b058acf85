/*
 * Fills the plan shape of a floor, ceiling or worktop slab and hit-tests it. calculateVerticesData
 * combines the geometry's border with its extrusion through PolygonBuilder and triangulates the
 * result. The outline and indices it stores are shared by draw and hit, so any change to the
 * geometry must go through geometryChanged or calculateVerticesData before the next frame. Drawing
 * pauses the stage batch and paints the triangles with the shared polygon batch. contains tests
 * only against the border, not the fill.
 */
package melrorio.object3d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ShortArray;

import dressing.mathutils.Vector4;

import java.util.ArrayList;
import java.util.List;

import geometry.CompoundObject;
import melrorio.assets.AssetsTextures;
import melrorio.screens.room.RoomController;

/** The plan actor of a floor, ceiling or worktop: its outline (scene coordinates) filled, minus its extrusion. */
public class GeometryObject2D extends Object2D {
	/**
	 * Outline in scene coordinates; indices holds triples of positions in it, one triple per
	 * triangle, and both are always replaced together.
	 */
	private List<Vector2> outline = new ArrayList<>();
	private short[] indices = new short[0];

	public GeometryObject2D(GeometryObject geometryObject) {
		super(geometryObject);
		// The object must already hold a geometry, since calculateVerticesData reads it at once.
		calculateVerticesData();
	}

	public GeometryObject getGeometryObject() {
		return (GeometryObject) worldObject;
	}

	/** After an edit of the outline: the object's plan size, the fill, and a rebuild of its 3D model. */
	public void geometryChanged() {
		GeometryObject object = getGeometryObject();
		// Only x and z take the outline's extent; the current thickness y is passed in and kept.
		Vector4 size = object.getGeometry().getRealWorldDimension(object.getRealWorldDimension().y);
		object.getRealWorldDimension().x = size.x;
		object.getRealWorldDimension().z = size.z;
		calculateVerticesData();
		// Marks the 3D model for a later rebuild rather than rebuilding it here.
		object.setRequireRefrech(true);
	}

	/** Triangulates the outline minus the extrusion. */
	public void calculateVerticesData() {
		CompoundObject geometry = getGeometryObject().getGeometry();
		List<Vector2> hole = new ArrayList<>();
		// Without an extrusion the hole list stays empty and the whole border is filled.
		if (geometry.getExtrusion() != null)
			hole = geometry.getExtrusion().getVertices();
		outline = PolygonBuilder.outline(geometry.getBorder().getVertices(), hole);
		ShortArray triangles = PolygonBuilder.triangulate(outline);
		indices = triangles.toArray();
	}

	/** True when the other actor's turned box lies inside the outline. */
	public boolean contains(Object2D other) {
		Array<Vector2> polygon = new Array<>();
		for (Vector2 v : getGeometryObject().getGeometry().getBorder().getVertices())
			polygon.add(v);
		// A border with fewer than three vertices is no polygon, so nothing counts as inside it.
		if (polygon.size < 3)
			return false;
		// Every corner of the other box must be inside; one corner outside gives false.
		for (Vector2 corner : other.getRotatedVertices())
			if (!Intersector.isPointInPolygon(polygon, corner))
				return false;
		return true;
	}

	/** Floors light, worktops dark, ceilings faint so that the plan stays readable under them. */
	@Override
	public void adjustTextureAndColors() {
		Object kind = getGeometryObject().getUserData();
		// Compared by equals against strings, so only String user data can match; any other value,
		// null included, gets the floor colour.
		if ("MARBLE".equals(kind))
			setColor(0.35f, 0.35f, 0.38f, 0.9f);
		else if ("CEILING".equals(kind))
			setColor(0.95f, 0.95f, 0.95f, 0.25f);
		else
			setColor(0.8f, 0.76f, 0.7f, 1);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (indices.length == 0)
			return;
		TextureRegion white = AssetsTextures.getInstance().getSkin().getRegion("white");
		Color c = getColor();
		// The actor's alpha and the parent's alpha are combined into one packed colour used for
		// every vertex.
		float color = Color.toFloatBits(c.r, c.g, c.b, c.a * parentAlpha);
		// Every vertex samples the centre of the white region, so the texture adds nothing and the
		// vertex colour alone shows.
		float u = (white.getU() + white.getU2()) / 2, v = (white.getV() + white.getV2()) / 2;
		// Five floats per vertex in the order x, y, packed colour, u, v, the layout the polygon
		// batch expects.
		float[] vertices = new float[outline.size() * 5];
		for (int i = 0; i < outline.size(); i++) {
			vertices[5 * i] = outline.get(i).x;
			vertices[5 * i + 1] = outline.get(i).y;
			vertices[5 * i + 2] = color;
			vertices[5 * i + 3] = u;
			vertices[5 * i + 4] = v;
		}
		// The stage batch has to end before the polygon batch begins, and is begun again
		// afterwards for the actors drawn later.
		batch.end();
		PolygonSpriteBatch polygons = RoomController.getPolyBatch();
		// Same projection and transform, so the triangles land where this actor would draw.
		polygons.setProjectionMatrix(batch.getProjectionMatrix());
		polygons.setTransformMatrix(batch.getTransformMatrix());
		polygons.begin();
		polygons.draw(white.getTexture(), vertices, 0, vertices.length, indices, 0, indices.length);
		polygons.end();
		batch.begin();
	}

	/** Hit inside the filled outline. */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Since && binds tighter than ||, an invisible actor never hits; touchability is checked
		// only when the caller asks for it.
		if (touchable && getTouchable() != Touchable.enabled || !isVisible())
			return null;
		// The outline is in parent coordinates, so the actor-local point is converted first.
		Vector2 p = localToParentCoordinates(new Vector2(x, y));
		for (int i = 0; i + 2 < indices.length; i += 3)
			if (Intersector.isPointInTriangle(p, outline.get(indices[i]), outline.get(indices[i + 1]),
					outline.get(indices[i + 2])))
				return this;
		return null;
	}
}
