package app.task;

import java.util.HashSet;

/** Which internal events (actions) of a task are disabled. */
public class ActionManager {
	private final HashSet<Integer> disabled = new HashSet<>();

	public boolean isEnabled(int eventCode) {
		return !disabled.contains(eventCode);
	}

	public void enable(int eventCode, boolean enabled) {
		if (enabled)
			disabled.remove(eventCode);
		else
			disabled.add(eventCode);
	}
}
