/*
 * Copies eight corners, ordered so that bits 0–2 of an index pick the max of local x, y and z, and
 * derives six face quads and twelve edges from them at construction; the getters return these
 * lists themselves.
 */
package melrorio.object3d;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import org.frs.svg.LineSegment;

import melrorio.fabs3d.Quad;

/** An oriented box: 8 corners (index bits 0, 1, 2 = local x, y, z max), its 6 sides and 12 edges. */
public class RotatedBoundingBox {
	private final List<Vector3> corners = new ArrayList<>();
	private final List<Quad> sides = new ArrayList<>();
	private final List<LineSegment> edges = new ArrayList<>();

	RotatedBoundingBox(Vector3[] boxCorners) {
		for (Vector3 corner : boxCorners)
			corners.add(corner.cpy());
		for (int axis = 0; axis < 3; axis++) {
			// p and q are the bits of the other two axes: for axis 0, p = 2 and q = 4, so the
			// faces are corners 0, 2, 6, 4 and 1, 3, 7, 5.
			int p = 1 << ((axis + 1) % 3), q = 1 << ((axis + 2) % 3);
			for (int side = 0; side < 2; side++) {
				int base = side << axis;
				sides.add(new Quad(corners.get(base), corners.get(base | p), corners.get(base | p | q),
						corners.get(base | q)));
			}
			// Each axis adds the four edges starting at corners with its bit clear, twelve in all.
			for (int i = 0; i < 8; i++)
				if ((i & (1 << axis)) == 0)
					edges.add(new LineSegment(corners.get(i), corners.get(i | (1 << axis))));
		}
	}

	public List<Quad> getSides() {
		return sides;
	}

	public List<LineSegment> getEdges() {
		return edges;
	}

	public List<Vector3> getCorners() {
		return corners;
	}
}
