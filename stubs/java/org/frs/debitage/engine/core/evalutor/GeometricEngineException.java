// Stand-in for the maker's cutting/geometry engine library (org.frs.debitage): the error it raises when the geometric
// evaluation of a design fails.
package org.frs.debitage.engine.core.evalutor;

public class GeometricEngineException extends Exception {
	private static final long serialVersionUID = 1L;

	public GeometricEngineException(String message) {
		super(message);
	}
}
