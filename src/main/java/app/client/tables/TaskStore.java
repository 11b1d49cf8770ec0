package app.client.tables;

/** One of the runtime's tables (TaskStore); nothing is kept in it yet. */
public class TaskStore {
}
