package dressing.ui;

import java.util.ArrayList;
import java.util.List;

// the commands of one selection session, as one step
public class CommandStack extends ChangeCommand {
	private final List<ChangeCommand> commands;

	public CommandStack(String id, String label, List<ChangeCommand> commands) {
		this.commands = new ArrayList<>(commands);
	}
}
