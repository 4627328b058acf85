package dressing.mathutils;

import com.badlogic.gdx.math.Vector2;

/** A 2D triangle of a mesh; it keeps copies of its corners. */
public class Triangle {
	private final Vector2 a, b, c;

	public Triangle(Vector2 a, Vector2 b, Vector2 c) {
		this.a = a.cpy();
		this.b = b.cpy();
		this.c = c.cpy();
	}

	public Vector2 getA() {
		return a;
	}

	public Vector2 getB() {
		return b;
	}

	public Vector2 getC() {
		return c;
	}

	/** Point-in-triangle test, the edges included. */
	public boolean contains(Vector2 p) {
		float d1 = cross(a, b, p), d2 = cross(b, c, p), d3 = cross(c, a, p);
		boolean neg = d1 < 0 || d2 < 0 || d3 < 0;
		boolean pos = d1 > 0 || d2 > 0 || d3 > 0;
		return !(neg && pos);
	}

	static float cross(Vector2 o, Vector2 u, Vector2 v) {
		return (u.x - o.x) * (v.y - o.y) - (u.y - o.y) * (v.x - o.x);
	}
}
