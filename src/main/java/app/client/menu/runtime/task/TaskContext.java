package app.client.menu.runtime.task;

/** Same task context as engine.core.manager.data.tasks.TaskContext, under the name this package's callers import. */
public interface TaskContext extends engine.core.manager.data.tasks.TaskContext {
}
