package app.client.commands.types;

import app.client.commands.ClientCommand;
import app.task.Task;

/** A command about one task; the task decides which processor sends it. */
public abstract class TaskCommand extends ClientCommand {
	private final Task targetTask;

	protected TaskCommand(Task targetTask) {
		this.targetTask = targetTask;
	}

	public Task getTargetTask() {
		return targetTask;
	}
}
