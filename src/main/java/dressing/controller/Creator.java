package dressing.controller;

import org.frs.debitage.engine.core.evalutor.GeometricEngineException;

import dressing.model.DesignException;

// builds a design object: check the inputs, create it, then its children
public interface Creator {
	void check() throws DesignException;

	void create() throws DesignException, GeometricEngineException;

	void createSubElements() throws DesignException, GeometricEngineException;
}
