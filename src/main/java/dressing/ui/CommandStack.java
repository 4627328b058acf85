package dressing.ui;

import java.util.ArrayList;
import java.util.List;

import melrorio.object3d.WorldObject;

// the commands of one selection session, undone and redone as one step
public class CommandStack extends ChangeCommand {
	private final List<ChangeCommand> commands;

	public CommandStack(String id, String label, List<ChangeCommand> commands) {
		super(id, label);
		this.commands = new ArrayList<>(commands);
	}

	@Override
	public WorldObject getTarget() {
		return commands.isEmpty() ? null : commands.get(0).getTarget();
	}

	@Override
	public void execute() {
		for (ChangeCommand command : commands)
			command.execute();
	}

	@Override
	public void undo() {
		for (int i = commands.size() - 1; i >= 0; i--)
			commands.get(i).undo();
	}
}
