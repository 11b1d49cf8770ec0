package app.runtime.client.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** The custom parameters that app code adds to the URL of every request to the server. */
public class UrlParameters {
	private static UrlParameters instance;
	private final Map<String, String> customParameters = new LinkedHashMap<>();

	public static synchronized UrlParameters getInstance() {
		if (instance == null)
			instance = new UrlParameters();
		return instance;
	}

	/** Drops the singleton and with it the parameters added so far. */
	public static synchronized void reset() {
		instance = null;
	}

	/** Name and value come URL-encoded; a name added again gets the new value. */
	public synchronized void addCustomParameter(String name, String value) {
		customParameters.put(name, value);
	}

	/** "&name=value" for each parameter, in the order added; "" when there is none. */
	public synchronized String toQueryString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : customParameters.entrySet())
			sb.append('&').append(e.getKey()).append('=').append(e.getValue());
		return sb.toString();
	}
}
