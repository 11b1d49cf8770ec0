package app.client.data;

import java.util.HashMap;

/** Attributes that came with a server response (by name). */
public class ResponseAttributes {
	private final HashMap<String, String> values = new HashMap<>();

	public String get(String name) {
		return values.get(name);
	}

	public void put(String name, String value) {
		values.put(name, value);
	}

	/** Takes over the attributes of other. */
	public void set(ResponseAttributes other) {
		values.clear();
		if (other != null)
			values.putAll(other.values);
	}
}
