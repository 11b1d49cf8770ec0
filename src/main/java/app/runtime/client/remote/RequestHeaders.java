package app.runtime.client.remote;

import java.util.LinkedHashMap;
import java.util.Map;

/** The custom HTTP headers that app code adds to every request to the server. */
public class RequestHeaders {
	private static RequestHeaders instance;
	private final Map<String, String> customHeaders = new LinkedHashMap<>();

	public static synchronized RequestHeaders getInstance() {
		if (instance == null)
			instance = new RequestHeaders();
		return instance;
	}

	public static synchronized void reset() {
		instance = null;
	}

	public static synchronized void clearCustomHeaders() {
		if (instance != null)
			instance.customHeaders.clear();
	}

	/** A header added again gets the new value. */
	public synchronized void addCustomHeader(String name, String value) {
		customHeaders.put(name, value);
	}

	/** A copy of the headers, in the order added. */
	public synchronized Map<String, String> getCustomHeaders() {
		return new LinkedHashMap<>(customHeaders);
	}
}
