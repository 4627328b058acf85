/*
 * Records a resize of a world object as old and new Vector4 dimensions, copied on construction and
 * in setNewDimension so later changes to the caller's objects leave the record alone.
 */
package dressing.ui;

import dressing.mathutils.Vector4;

import melrorio.object3d.WorldObject;

public class ScaleCommand extends ChangeCommand {
	private final WorldObject target;
	private final Vector4 oldDimension;
	private Vector4 newDimension;

	// dimensions are live objects: keep copies
	public ScaleCommand(String id, String label, Vector4 oldDimension, Vector4 newDimension, WorldObject target) {
		this.target = target;
		this.oldDimension = copy(oldDimension);
		this.newDimension = copy(newDimension);
	}

	public WorldObject getTarget() {
		return target;
	}

	public void setNewDimension(Vector4 dimension) {
		newDimension = copy(dimension);
	}

	public Vector4 getOldDimension() {
		return oldDimension;
	}

	/**
	 * Null stays null; otherwise cpy gives an independent copy.
	 */
	private static Vector4 copy(Vector4 v) {
		return v == null ? null : v.cpy();
	}
}
