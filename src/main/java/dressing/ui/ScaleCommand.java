package dressing.ui;

import dressing.mathutils.Vector4;

import melrorio.object3d.WorldObject;

public class ScaleCommand extends ChangeCommand {
	private final WorldObject target;
	private final Vector4 oldDimension;
	private Vector4 newDimension;

	public ScaleCommand(String id, String label, Vector4 oldDimension, Vector4 newDimension, WorldObject target) {
		super(id, label);
		this.target = target;
		this.oldDimension = copy(oldDimension);
		this.newDimension = copy(newDimension);
	}

	@Override
	public WorldObject getTarget() {
		return target;
	}

	public void setNewDimension(Vector4 dimension) {
		newDimension = copy(dimension);
	}

	public Vector4 getOldDimension() {
		return oldDimension;
	}

	@Override
	public void execute() {
		if (newDimension != null)
			target.setRealWorldDimension(newDimension.cpy());
	}

	@Override
	public void undo() {
		if (oldDimension != null)
			target.setRealWorldDimension(oldDimension.cpy());
	}

	private static Vector4 copy(Vector4 v) {
		return v == null ? null : v.cpy();
	}
}
