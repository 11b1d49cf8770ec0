package app.client.http;

import app.client.communication.DirectChannel;
import app.common.RequestChannel;
import app.runtime.client.http.UrlParameters;
import app.runtime.client.remote.RequestHeaders;

import com.torrazo.core.CoreApplication;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpException;

/**
 * Sends the HTTP requests of the runtime through the current channel (OkHttp by default), with
 * the app's custom URL parameters and headers and the current timeout.
 */
public class HttpManager {
	public static final int defaultTimeout = 30000;

	private static HttpManager instance;
	private int currentTimeout = defaultTimeout;
	private RequestChannel channel = new OkHttpChannel();

	public static synchronized HttpManager getInstance() {
		if (instance == null)
			instance = new HttpManager();
		return instance;
	}

	/** Drops the singleton; the next session gets a new one. */
	public static synchronized void reset() {
		instance = null;
	}

	public void setCurrentTimeout(int millis) {
		currentTimeout = millis;
	}

	public int getCurrentTimeout() {
		return currentTimeout;
	}

	/** Requests go uncompressed; OkHttp accepts gzip responses on its own. */
	public String getCompressionLevel() {
		return "None";
	}

	public RequestChannel getChannel() {
		return channel;
	}

	public void setChannel(RequestChannel channel) {
		this.channel = channel;
	}

	public String send(String url, String body) throws HttpException {
		return new String(sendForBytes(url, body), StandardCharsets.UTF_8);
	}

	/** Sends as send does; the response body's bytes as they came (a file's content stays byte-exact). */
	public byte[] sendForBytes(String url, String body) throws HttpException {
		String custom = UrlParameters.getInstance().toQueryString();
		String fullUrl = custom.isEmpty() ? url : url + (url.contains("?") ? custom : "?" + custom.substring(1));
		Map<String, String> headers = new HashMap<>(RequestHeaders.getInstance().getCustomHeaders());
		try {
			return channel.sendForBytes(fullUrl, body, headers, currentTimeout);
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	/** The default channel: the app's OkHttp client (a plain connection until it exists). */
	private static class OkHttpChannel implements RequestChannel {
		@Override
		public String send(String url, String body, Map<String, String> headers, int timeoutMillis) throws IOException {
			return new String(sendForBytes(url, body, headers, timeoutMillis), StandardCharsets.UTF_8);
		}

		@Override
		public byte[] sendForBytes(String url, String body, Map<String, String> headers, int timeoutMillis) throws IOException {
			OkHttpClient client = CoreApplication.getInstance() != null ? CoreApplication.getInstance().g_OkhttpClient : null;
			if (client == null)
				return new DirectChannel().sendForBytes(url, body, headers, timeoutMillis);
			Request.Builder request = new Request.Builder().url(url);
			for (Map.Entry<String, String> header : headers.entrySet())
				request.header(header.getKey(), header.getValue());
			if (body != null)
				request.post(RequestBody.create(body, MediaType.get("text/xml; charset=UTF-8")));
			OkHttpClient timed = client.newBuilder().callTimeout(timeoutMillis, java.util.concurrent.TimeUnit.MILLISECONDS).build();
			try (Response response = timed.newCall(request.build()).execute()) {
				if (!response.isSuccessful())
					throw new IOException("HTTP " + response.code() + " from " + url);
				return response.body().bytes();
			}
		}
	}
}
