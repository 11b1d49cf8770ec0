package app.task;

/** Service the runtime registers for looking tasks up by name. */
public interface TaskService {
	Task findTask(String name);
}
