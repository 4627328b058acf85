package dressing.ui;

import melrorio.object3d.WorldObject;

public class RotateCommand extends ChangeCommand {
	private final WorldObject target;
	private final float oldRotation;
	private float newRotation;

	public RotateCommand(String id, String label, WorldObject target, float oldRotation, float newRotation) {
		super(id, label);
		this.target = target;
		this.oldRotation = oldRotation;
		this.newRotation = newRotation;
	}

	@Override
	public WorldObject getTarget() {
		return target;
	}

	public void setNewRotation(float rotation) {
		newRotation = rotation;
	}

	public float getOldRotation() {
		return oldRotation;
	}

	@Override
	public void execute() {
		target.setRotation(newRotation);
	}

	@Override
	public void undo() {
		target.setRotation(oldRotation);
	}
}
