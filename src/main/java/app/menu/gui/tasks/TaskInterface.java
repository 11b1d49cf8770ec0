package app.menu.gui.tasks;

/** A task as registered for its view (ClientManager.updateTaskView). */
public interface TaskInterface {
	int getTaskIndex();
}
