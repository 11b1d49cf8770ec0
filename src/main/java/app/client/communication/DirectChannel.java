/*
 * Sends one blocking HTTP request with the same timeout for connect and read, and reads the whole
 * response into memory; send decodes those bytes as UTF-8.
 */
package app.client.communication;

import app.common.RequestChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** A request over a plain HttpURLConnection, sent at once on the calling thread. */
public class DirectChannel implements RequestChannel {
	@Override
	public String send(String url, String body, Map<String, String> headers, int timeoutMillis) throws IOException {
		return new String(sendForBytes(url, body, headers, timeoutMillis), "UTF-8");
	}

	@Override
	public byte[] sendForBytes(String url, String body, Map<String, String> headers, int timeoutMillis) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			for (Map.Entry<String, String> header : headers.entrySet())
				conn.setRequestProperty(header.getKey(), header.getValue());
			// A non-null body makes this a POST of UTF-8 XML, while null keeps the default GET.
			// This Content-Type overrides a caller's one, being set after the headers.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			int status = conn.getResponseCode();
			// Any status but 200, even another 2xx code, becomes an IOException, so an error
			// page's body never reaches the caller.
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status + " from " + url);
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				// Copies in chunks of up to 8192 bytes until read returns -1 at the end of the
				// stream.
				while ((n = in.read(buffer)) > 0)
					bytes.write(buffer, 0, n);
				return bytes.toByteArray();
			}
		} finally {
			conn.disconnect();
		}
	}
}
