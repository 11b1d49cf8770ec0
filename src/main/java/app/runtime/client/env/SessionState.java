package app.runtime.client.env;

/**
 * Session-wide state of the session's state. CoreApplication.ClearOldData calls reset() before a new session; no
 * other first-commit code reads or writes it, so there is no state to hold yet.
 */
public final class SessionState {
	private SessionState() {
	}

	public static void reset() {
	}
}
