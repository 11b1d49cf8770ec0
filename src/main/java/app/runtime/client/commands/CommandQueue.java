package app.runtime.client.commands;

import java.util.ArrayList;
import java.util.List;

/** The GUI commands that the worker thread has queued and not yet flushed, in order. */
public final class CommandQueue {
	private static final List<Runnable> commands = new ArrayList<>();

	private CommandQueue() {
	}

	public static synchronized void add(Runnable command) {
		commands.add(command);
	}

	/** Removes and returns the queued commands. */
	public static synchronized List<Runnable> takeAll() {
		List<Runnable> taken = new ArrayList<>(commands);
		commands.clear();
		return taken;
	}

	public static synchronized void clear() {
		commands.clear();
	}
}
