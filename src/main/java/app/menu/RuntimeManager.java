package app.menu;

import app.client.ClientManager;
import app.rtf.CommandIds;
import app.task.Task;
import app.task.TaskRegistry;

import engine.core.manager.data.tasks.TaskContext;

/**
 * The runtime as the menu manager uses it: the started tasks, internal events and error boxes.
 */
public final class RuntimeManager {
	private RuntimeManager() {
	}

	public static TaskRegistry getTaskRegistry() {
		return TaskRegistry.getInstance();
	}

	/**
	 * Queues the internal event for the task, or handles it at once when handleNow is set.
	 */
	public static void addInternalEvent(TaskContext task, int code, boolean handleNow) {
		if (handleNow)
			ClientManager.getInstance().getProcessor().handleInternalEvent((Task)task, code, false);
		else
			ClientManager.getInstance().getProcessor().raiseInternalEvent((Task)task, code);
	}

	public static void displayError(TaskContext task, String message, boolean isWarning) {
		String title = ClientManager.getInstance().localize(isWarning ? CommandIds.WARNING_TITLE : CommandIds.ERROR_TITLE);
		LocationProvider.showMessageBox(null, title, message, isWarning ? 48 : 16);
	}
}
