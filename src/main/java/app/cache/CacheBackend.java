package app.cache;

/** Writes entries of the local cache and encrypts or decrypts their content. */
public interface CacheBackend {
	void writeEntry(String cacheName, byte[] content, String contentType);

	byte[] getKey();

	boolean hasCustomKey();

	boolean isEnabled();

	byte[] encrypt(byte[] decrypted);

	byte[] decrypt(byte[] encrypted, String cacheName);
}
