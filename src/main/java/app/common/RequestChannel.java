package app.common;

import java.io.IOException;
import java.util.Map;

/** Sends one HTTP request: GET when body is null, else POST; returns the response body. */
public interface RequestChannel {
	String send(String url, String body, Map<String, String> headers, int timeoutMillis) throws IOException;
}
