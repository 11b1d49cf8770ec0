package app.client.runtime;

import app.client.CommandsProcessorManager;

/** Facts about the running environment. */
public final class Environment {
	private Environment() {
	}

	/** True when the program runs against an application server. */
	public static boolean isRemote() {
		return CommandsProcessorManager.getCommandsProcessorType() == CommandsProcessorManager.CommandsProcessorType.REMOTE;
	}
}
