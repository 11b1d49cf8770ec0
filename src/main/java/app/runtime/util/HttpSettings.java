package app.runtime.util;

import app.client.ClientManager;

/** HTTP settings of the connection to the application server. */
public final class HttpSettings {
	private HttpSettings() {
	}

	/** The connect timeout in seconds: the first request's timeout (FirstHTTPRequestTimeout). */
	public static int getConnectTimeout() {
		return ClientManager.getInstance().getFirstRequestTimeout() / 1000;
	}
}
