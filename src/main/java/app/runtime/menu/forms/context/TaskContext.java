package app.runtime.menu.forms.context;

/** Same task context as engine.core.manager.data.tasks.TaskContext, under the name this package's callers import. */
public interface TaskContext extends engine.core.manager.data.tasks.TaskContext {
}
