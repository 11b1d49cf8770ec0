package app.client.events;

/** Which tasks an event may reach: its own task, or all. */
public enum EventScope {
	TASK, ALL
}
