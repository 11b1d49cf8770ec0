/*
 * Works on the DataContainerTable singleton. startSession reports whether the main container holds
 * any task. execute goes through the current container's commands and closes every main task when
 * a ContextTerminationCommand is among them. The instruction, stage and state arguments are not
 * read.
 */
package app.client.local;

import app.client.CommandsProcessor;
import app.client.commands.ClientCommand;
import app.client.commands.types.ContextTerminationCommand;
import app.client.pipes.ProcessingState;
import app.task.DataContainer;
import app.task.DataContainerTable;

/**
 * Runs commands without a server: terminating the context closes the tasks of the main
 * container; other commands have nobody to answer them and are dropped.
 */
public class LocalCommandsProcessor extends CommandsProcessor {
	private static LocalCommandsProcessor instance;
	/**
	 * Volatile, so isExecuting called on another thread sees the latest value.
	 */
	private volatile boolean executing;

	public static synchronized LocalCommandsProcessor getInstance() {
		if (instance == null)
			instance = new LocalCommandsProcessor();
		return instance;
	}

	public boolean isExecuting() {
		return executing;
	}

	@Override
	public boolean startSession() {
		DataContainer main = DataContainerTable.getInstance().getMain();
		return main != null && main.getTasksCount() > 0;
	}

	@Override
	public void execute(SendingInstruction instruction, SessionStage stage, ProcessingState state) {
		executing = true;
		try {
			DataContainerTable table = DataContainerTable.getInstance();
			// Each command returned by takeAll is checked once; any other command is passed over.
			for (ClientCommand command : table.getCurrent().getCommandsTable().takeAll()) {
				if (command instanceof ContextTerminationCommand) {
					DataContainer main = table.getMain();
					for (int i = 0; i < main.getTasksCount(); i++)
						main.getTask(i).setClosing(true);
					// Runs after the loop has flagged every main task as closing.
					table.updateTasks();
				}
			}
		} finally {
			// In finally, so the flag is cleared even when a command throws.
			executing = false;
		}
	}
}
