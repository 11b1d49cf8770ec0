/*
 * Parses &-separated name=value pairs, URL-decoding both sides as UTF-8 (so '+' becomes a space);
 * each fill adds to the map and overwrites names already present.
 */
package app.client.environment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/** Environment values the server sends in &lt;env val="name=value&amp;name2=value2"/&gt;. */
public class EnvironmentHandler {
	private final HashMap<String, String> values = new HashMap<>();

	public void fill(String text) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			// Skips pairs without '=' or with an empty name, such as "flag" or "=x"; "a=" stores a
			// with an empty value.
			if (eq <= 0)
				continue;
			try {
				values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public String get(String name) {
		return values.get(name);
	}
}
