package app.runtime.client.data;

/**
 * Session-wide state of the client's data cache. CoreApplication.ClearOldData calls clear() before a new session; no
 * other first-commit code reads or writes it, so there is no state to hold yet.
 */
public final class DataCache {
	private DataCache() {
	}

	public static void clear() {
	}
}
