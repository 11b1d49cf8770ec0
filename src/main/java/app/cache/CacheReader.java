package app.cache;

/** Reads entries of the local cache. */
public interface CacheReader {
	byte[] readEntry(String fileName, String contentTypeToCheck);

	byte[] readBytes(String fileName);

	boolean verifyEntry(String fileName, String contentTypeToCheck);

	boolean hasEntry(String fileName);
}
