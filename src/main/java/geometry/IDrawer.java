package geometry;

import java.util.ArrayList;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

/** Interactive drawer of a shape: begin or edit, then end() gives the result. */
public interface IDrawer<T extends Shape> {

	void begin(boolean closed);

	void edit(T shape);

	/** The drawn shape, or null when it has fewer than 2 vertices. */
	T end();

	void clear();

	void draw(Matrix4 projection);

	ArrayList<Vector2> getVertices();
}
