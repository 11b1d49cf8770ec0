/*
 * Chooses the processor anew on every call from ClientManager's current server value, so nothing
 * is cached and a changed server takes effect at once. A task's own remote flag takes precedence
 * over the server-based choice, and shouldStartExecution starts the session on whichever processor
 * results.
 */
package app.client;

import app.client.local.LocalCommandsProcessor;
import app.client.remote.RemoteCommandsProcessor;
import app.task.Task;

import com.magic.java.elemnts.StringUtils;

/** Picks the processor: remote when the execution properties name a server, else local. */
public final class CommandsProcessorManager {
	public enum CommandsProcessorType {
		LOCAL, REMOTE
	}

	private CommandsProcessorManager() {
	}

	public static CommandsProcessorType getCommandsProcessorType() {
		return StringUtils.isNullOrEmpty(ClientManager.getInstance().getServer()) ? CommandsProcessorType.LOCAL
				: CommandsProcessorType.REMOTE;
	}

	public static CommandsProcessor getCommandsProcessor() {
		return getCommandsProcessorType() == CommandsProcessorType.REMOTE ? RemoteCommandsProcessor.getInstance()
				: LocalCommandsProcessor.getInstance();
	}

	/**
	 * A null or remote task falls back to the server-based choice; for example, a remote task
	 * while the server is empty still gets the local processor.
	 */
	public static CommandsProcessor getCommandsProcessor(Task task) {
		return task != null && !task.isRemote() ? LocalCommandsProcessor.getInstance() : getCommandsProcessor();
	}

	public static boolean shouldStartExecution() throws Exception {
		return getCommandsProcessor().startSession();
	}
}
