package dressing.model;

import java.util.ArrayList;
import java.util.List;

// an article (cabinet) of the kitchen
public class Space3D extends DesignObject3D {

	// every panel of the article, the whole tree flattened
	public List<Piece2D> getListPieces() {
		List<Piece2D> pieces = new ArrayList<>();
		collect(this, pieces);
		return pieces;
	}

	private static void collect(DesignObject3D node, List<Piece2D> pieces) {
		for (DesignObject3D child : node.getChilds()) {
			if (child instanceof Piece2D)
				pieces.add((Piece2D) child);
			collect(child, pieces);
		}
	}
}
