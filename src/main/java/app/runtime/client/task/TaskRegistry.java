package app.runtime.client.task;

/** Same registry as app.task.TaskRegistry, under the name CoreApplication imports. */
public class TaskRegistry extends app.task.TaskRegistry {
}
