package app.task;

/** Looks a task up by name in the containers of the session. */
public class TaskServiceImpl implements TaskService {
	@Override
	public Task findTask(String name) {
		DataContainerTable table = DataContainerTable.getInstance();
		for (int i = 0; i < table.size(); i++) {
			DataContainer container = table.get(i);
			for (int j = 0; container != null && j < container.getTasksCount(); j++) {
				Task task = container.getTask(j);
				if (name.equals(task.getName()))
					return task;
			}
		}
		return null;
	}
}
