/*
 * Records a rotation of a world object as old and new angles; the old angle is fixed at
 * construction, the new one can be replaced, and floats need no copy.
 */
package dressing.ui;

import melrorio.object3d.WorldObject;

public class RotateCommand extends ChangeCommand {
	private final WorldObject target;
	private final float oldRotation;
	private float newRotation;

	public RotateCommand(String id, String label, WorldObject target, float oldRotation, float newRotation) {
		this.target = target;
		this.oldRotation = oldRotation;
		this.newRotation = newRotation;
	}

	public WorldObject getTarget() {
		return target;
	}

	public void setNewRotation(float rotation) {
		newRotation = rotation;
	}

	public float getOldRotation() {
		return oldRotation;
	}
}
