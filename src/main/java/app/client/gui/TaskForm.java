package app.client.gui;

import app.task.Task;
import app.ui.tree.TreeNode;

/** Root node of a task's form tree. */
public class TaskForm extends TreeNode {
	private final Task task;

	public TaskForm(Task task) {
		super(null, task, -1);
		this.task = task;
	}

	public Task getTask() {
		return task;
	}
}
