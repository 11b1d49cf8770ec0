/*
 * Static factory that cannot be instantiated; each call returns a new command, and the event
 * command takes its target task from the event.
 */
package app.client.commands.types;

import app.client.events.RuntimeEvent;

/** Creates the commands the runtime sends. */
public final class CommandFactory {
	private CommandFactory() {
	}

	public static ContextTerminationCommand createContextTerminationCommand() {
		return new ContextTerminationCommand();
	}

	public static EventCommand createEventCommand(RuntimeEvent event) {
		return new EventCommand(event);
	}
}
