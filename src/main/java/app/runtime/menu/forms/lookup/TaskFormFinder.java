package app.runtime.menu.forms.lookup;

import app.runtime.menu.forms.context.TaskContext;
import app.task.Task;

/** Finds the task whose form has the given form number, from a task up through its parents. */
public final class TaskFormFinder {
	private TaskFormFinder() {
	}

	public static TaskContext find(Task task, int formNumber) {
		for (Task t = task; t != null; t = t.getParent())
			if (t.getFormNumber() == formNumber)
				return t;
		return null;
	}
}
