package dressing.ui;

import melrorio.object3d.WorldObject;

// an undoable change of one WorldObject: execute() applies the new state, undo() restores the old one
public abstract class ChangeCommand {
	private final String id;
	private final String label;

	protected ChangeCommand(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public abstract WorldObject getTarget();

	public abstract void execute();

	public abstract void undo();

	@Override
	public String toString() {
		return label + " [" + id + "]";
	}
}
