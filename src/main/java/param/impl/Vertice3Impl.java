/*
 * Holds three float components, r, g and b, set once in the constructor and read through the
 * getters.
 */
package param.impl;

import param.Vertice3;

public class Vertice3Impl implements Vertice3 {
	private float r, g, b;

	public Vertice3Impl(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	@Override
	public float getR() {
		return r;
	}

	@Override
	public float getG() {
		return g;
	}

	@Override
	public float getB() {
		return b;
	}
}
