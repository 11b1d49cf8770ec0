package app.cache;

/** A misuse of the cache, such as a missing or twice-set encryption key, or a cipher step that failed. */
public class CacheException extends RuntimeException {
	public CacheException(String message) {
		super(message);
	}
}
