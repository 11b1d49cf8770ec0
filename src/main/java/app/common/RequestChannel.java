package app.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Sends one HTTP request: GET when body is null, else POST; returns the response body. */
public interface RequestChannel {
	String send(String url, String body, Map<String, String> headers, int timeoutMillis) throws IOException;

	/** The same request; the response body's bytes as they came (a channel that gives text gives its UTF-8 bytes). */
	default byte[] sendForBytes(String url, String body, Map<String, String> headers, int timeoutMillis) throws IOException {
		return send(url, body, headers, timeoutMillis).getBytes(StandardCharsets.UTF_8);
	}
}
