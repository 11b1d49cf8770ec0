package app.client.content;

import android.util.Xml;

import app.cache.CacheException;
import app.cache.CacheHelper;
import app.cache.EncryptedCache;
import app.client.ClientManager;
import app.client.http.HttpManager;
import app.client.remote.RemoteCommandsProcessor;
import app.common.StringCodec;

import com.magic.java.elemnts.RefParam;

/**
 * Fetches content (task info, menus, cached files) from the server; relative URLs are resolved
 * against the server's root, server file paths through the cached-file list. Content whose URL
 * names a cache entry (CACHE=name|content type) is kept in the local cache and read from there
 * while it is, as the server sent it: encrypted under the entry's name unless the content type is
 * followed by ENCRYPTED=N, and then handed on decrypted. Null when it cannot be had.
 */
public class ContentRetriever {
	private static ContentRetriever instance;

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
		String mapped = RemoteCommandsProcessor.getInstance().getCachedFiles().get(url);
		String target = mapped != null ? mapped : url;
		EncryptedCache cache = useCache && target.contains("CACHE=") ? EncryptedCache.getInstance() : null;
		String entry = null;
		RefParam<String> contentType = new RefParam<>(null);
		RefParam<Boolean> encrypted = new RefParam<>(true);
		if (cache != null) {
			String decoded = StringCodec.decode(target, Xml.Encoding.UTF_8);
			CacheHelper.parseCacheEntry(decoded, new RefParam<>(null), contentType, encrypted);
			entry = CacheHelper.normalizeCacheName(decoded);
			byte[] cached = cache.readEntry(entry, contentType.value);
			if (cached != null)
				return encrypted.value ? cache.decrypt(cached, entry) : cached;
		}
		if (!target.contains("://"))
			target = ClientManager.getInstance().getProtocol() + "://" + ClientManager.getInstance().getServer() + "/"
					+ (target.startsWith("/") ? target.substring(1) : target);
		try {
			byte[] content = HttpManager.getInstance().sendForBytes(target, null);
			if (cache != null)
				cache.writeEntry(entry, content, contentType.value);
			return cache != null && encrypted.value ? cache.decrypt(content, entry) : content;
		} catch (org.apache.http.HttpException | CacheException e) {
			e.printStackTrace();
			return null;
		}
	}
}
