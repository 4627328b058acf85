package dressing.ui;

import java.util.ArrayDeque;
import java.util.Deque;

import dressing.events.EventDriver;

import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;

// undo/redo history of one screen
public class ChangeCommandController {
	private final Deque<ChangeCommand> done = new ArrayDeque<>();
	private final Deque<ChangeCommand> undone = new ArrayDeque<>();

	public void push(ChangeCommand command) {
		done.push(command);
		undone.clear();
	}

	public boolean undo() {
		if (done.isEmpty())
			return false;
		ChangeCommand command = done.pop();
		command.undo();
		undone.push(command);
		changed(command);
		return true;
	}

	public boolean redo() {
		if (undone.isEmpty())
			return false;
		ChangeCommand command = undone.pop();
		command.execute();
		done.push(command);
		changed(command);
		return true;
	}

	private void changed(ChangeCommand command) {
		WorldObject target = command.getTarget();
		if (target != null) {
			target.setRequireRefrech(true);
			EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_CHANGED, target);
		}
	}
}
