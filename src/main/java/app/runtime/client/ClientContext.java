package app.runtime.client;

/**
 * Session-wide state of the client's context. CoreApplication.ClearOldData calls reset() before a new session; no
 * other code reads or writes it, so there is no state to hold yet.
 */
public final class ClientContext {
	private ClientContext() {
	}

	public static void reset() {
	}
}
