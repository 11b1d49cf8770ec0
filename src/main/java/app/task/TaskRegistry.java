package app.task;

import java.util.ArrayList;
import java.util.TreeMap;

/** The started tasks by task index; the runtime's latest registry is the one clear() empties. */
public class TaskRegistry {
	private static TaskRegistry current;
	private final TreeMap<Integer, Task> tasks = new TreeMap<>();

	public TaskRegistry() {
		current = this;
	}

	public void put(Task task, int index) {
		tasks.put(index, task);
	}

	public Task get(int index) {
		return tasks.get(index);
	}

	/** The index-th task (in task index order) of the context, or null. */
	public Task getTask(long contextId, int index) {
		ArrayList<Task> inContext = new ArrayList<>();
		for (Task task : tasks.values())
			if (task != null && task.getContextId() == contextId)
				inContext.add(task);
		return index < inContext.size() ? inContext.get(index) : null;
	}

	public static TaskRegistry getInstance() {
		return current;
	}

	public static void clear() {
		if (current != null)
			current.tasks.clear();
	}
}
