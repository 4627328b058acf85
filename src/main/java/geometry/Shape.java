package geometry;

import java.util.ArrayList;

import com.badlogic.gdx.math.Vector2;

/** A node of an outline (CompoundShape) or a wall side: Polygon, Arc or Edge. */
public interface Shape {

	/** The live vertex list: callers transform the vectors in place. */
	ArrayList<Vector2> getVertices();

	Vector2 getlastVertex();

	/** Distance from the point to the outline. */
	float distanceTo(Vector2 point);

	/** Nearest point of the outline, as a new vector. */
	Vector2 projectPoint(Vector2 point);

	/** Reorders the vertices to wind counter-clockwise (1) or clockwise (-1). */
	void setWinding(int winding);
}
