package app.client.content;

import app.client.ClientManager;
import app.client.http.HttpManager;
import app.client.remote.RemoteCommandsProcessor;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Fetches content (task info, menus) from the server; relative URLs are resolved against the
 * server's root, server file paths through the cached-file list. Null when it cannot be had.
 */
public class ContentRetriever {
	private static ContentRetriever instance;
	private final HashMap<String, byte[]> cache = new HashMap<>();

	public static synchronized ContentRetriever getInstance() {
		if (instance == null)
			instance = new ContentRetriever();
		return instance;
	}

	/** Drops the singleton; the next session gets a new one. */
	public static synchronized void reset() {
		instance = null;
	}

	public synchronized byte[] getContent(String url, boolean useCache) {
		if (url == null)
			return null;
		if (useCache && cache.containsKey(url))
			return cache.get(url);
		String mapped = RemoteCommandsProcessor.getInstance().getCachedFiles().get(url);
		String target = mapped != null ? mapped : url;
		if (!target.contains("://"))
			target = ClientManager.getInstance().getProtocol() + "://" + ClientManager.getInstance().getServer() + "/"
					+ (target.startsWith("/") ? target.substring(1) : target);
		try {
			byte[] content = HttpManager.getInstance().send(target, null).getBytes("UTF-8");
			if (useCache)
				cache.put(url, content);
			return content;
		} catch (org.apache.http.HttpException | UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
