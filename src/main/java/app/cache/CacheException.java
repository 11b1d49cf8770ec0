package app.cache;

/** A misuse of the cache, such as a missing or twice-set encryption key. */
public class CacheException extends RuntimeException {
	public CacheException(String message) {
		super(message);
	}
}
