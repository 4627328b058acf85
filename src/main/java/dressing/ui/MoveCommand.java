/*
 * Records a move of a world object as old and new positions. Both are copied on construction and
 * the new one again in setNewPosition, so later changes to the caller's vectors leave the record
 * alone; the old position cannot be replaced.
 */
package dressing.ui;

import com.badlogic.gdx.math.Vector3;

import melrorio.object3d.WorldObject;

public class MoveCommand extends ChangeCommand {
	private final WorldObject target;
	private final Vector3 oldPosition;
	private Vector3 newPosition;

	// positions are live objects: keep copies
	public MoveCommand(String id, String label, Vector3 oldPosition, Vector3 newPosition, WorldObject target) {
		this.target = target;
		this.oldPosition = copy(oldPosition);
		this.newPosition = copy(newPosition);
	}

	public WorldObject getTarget() {
		return target;
	}

	public void setNewPosition(Vector3 position) {
		newPosition = copy(position);
	}

	public Vector3 getOldPosition() {
		return oldPosition;
	}

	/**
	 * Null stays null; otherwise cpy gives an independent vector.
	 */
	private static Vector3 copy(Vector3 v) {
		return v == null ? null : v.cpy();
	}
}
