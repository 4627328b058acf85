/*
 * Builds a cabinet's 3D model from its design. Each piece becomes a board whose outline, notches
 * included, is extruded over its thickness into its own mesh part of one shared model. The model
 * is stored on the element before the Object3D is made from it. Every facade piece then gets a
 * copy of the element's door handle as an addon, placed in the cabinet's frame.
 */
package melrorio.object3d;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import dressing.model.Piece2D;
import dressing.model.Space3D;

import melrorio.fabs3d.Planche;

/** Builds the 3D cabinets. */
public class Object3DFactory {
	/** distance from a door's edges to its handle's centre (m) */
	private static final float HANDLE_MARGIN = 0.05f;

	/** One board per piece of the cabinet (outline with its notches, thickness, material), its door handles as addons. */
	public static Object3D create3DObject(KitchenElement element) {
		// The element's design must be a Space3D, or the cast throws.
		Space3D design = (Space3D) element.getDesignObject();
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		int i = 0;
		for (Piece2D piece : design.getListPieces()) {
			Planche board = new Planche(piece, element);
			board.setVertices();
			// The inverse of the board's transform brings its board-local outline back into the
			// cabinet frame.
			Matrix4 toCabinet = board.getTransform().cpy().inv();
			// Example: with a thickness of 0.018 the board spans from level - 0.009 to level +
			// 0.009.
			float level = board.getCenter().cpy().mul(board.getTransform()).z, half = board.getThickness() / 2;
			// Parts are named board0, board1 and so on, one for each piece.
			MeshPartBuilder part = builder.part("board" + i++, GL20.GL_TRIANGLES, PolygonBuilder.ATTRIBUTES,
					board.getMaterial());
			PolygonBuilder.extrude(part, board.getLocalVertices(), board.getExtrusionVertices(), level - half,
					level + half, toCabinet, false);
		}
		Model model = builder.end();
		element.setModel(new ObjectModel(model, null));
		Object3D cabinet = new Object3D(element);
		DoorHandle handle = element.getDoorHandle();
		// Without a handle, or a handle with no model, the cabinet gets no addons.
		if (handle != null && handle.getModel() != null)
			for (Piece2D piece : design.getListPieces())
				if (piece.isFacade())
					cabinet.getAddons().add(handleOn(piece, handle));
		return cabinet;
	}

	// the handle's instance on the front of a door, in the cabinet's frame (mm design frame in metres)
	private static Object3D handleOn(Piece2D door, DoorHandle handle) {
		Object3D addon = new Object3D(handle.getModel().getModel());
		// A handle material replaces the material of every part of the handle model.
		if (handle.getMaterial() != null)
			for (Node node : addon.nodes)
				for (NodePart part : node.parts)
					part.material = handle.getMaterial();
		Vector3 size = addon.getDimension(), wanted = handle.getDimension();
		Vector3 scale = new Vector3(ratio(wanted.x, size.x), ratio(wanted.y, size.y), ratio(wanted.z, size.z));
		float w = (float) door.getLongeurext() / 1000, h = (float) door.getHauteurext() / 1000;
		// Example: door at 600 mm and 400 mm wide gives w 0.4 and centre 0.8; a relative position
		// of 1 gives 0.8 + (0.2 - 0.05) = 0.95, 5 cm in from the right edge.
		float x = (float) door.getXPosABS() / 1000 + w / 2 + handle.getRelativePosition()[0] * (w / 2 - HANDLE_MARGIN);
		float y = (float) door.getYPosABS() / 1000 + h / 2 + handle.getRelativePosition()[1] * (h / 2 - HANDLE_MARGIN);
		// The door's front face plus half the scaled handle depth, so the back of the handle meets
		// the door.
		float z = (float) (door.getZPosABS() + door.getProfondeurext()) / 1000 + size.z * scale.z / 2;
		// Moves by the negated getPosition of the addon so that point ends at (x, y, z); the
		// rotation about Z and the scale then act around it.
		addon.transform.setToTranslation(x, y, z).rotate(Vector3.Z, handle.getRotation()).scale(scale.x, scale.y, scale.z)
				.translate(addon.getPosition().scl(-1));
		addon.calculateProperties();
		return addon;
	}

	private static float ratio(float wanted, float actual) {
		// Example: wanted 0.16, actual 0.32 gives 0.5; a wanted size of zero or less, or an actual
		// size near zero, keeps the model's own size with 1.
		return wanted > 0 && actual > 1e-6f ? wanted / actual : 1;
	}
}
