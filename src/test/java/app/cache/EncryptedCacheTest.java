/*
 * Robolectric tests of the EncryptedCache singleton, created fresh after the runtime starts with
 * app name Demo. The tests cover entries stored with their content type, the special
 * FILE_SIZE_ZERO content, how an entry reference splits into its name and cache path, a key that
 * can be set only once, and encryption round trips. They also show that configuring with true
 * makes encrypt and decrypt return their input unchanged.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.client.ClientManager;

import com.magic.java.elemnts.RefParam;
import com.torrazo.core.SplashScreenActivity;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptedCacheTest {
	private EncryptedCache cache;

	@Before
	public void start() {
		Robolectric.setupActivity(SplashScreenActivity.class);
		ClientManager.getInstance().parseArguments(new String[] { "appname=Demo" });
		cache = EncryptedCache.createInstance();
	}

	@Test
	public void entriesAreKeptWithTheirContentType() {
		// createInstance makes the instance that getInstance then returns.
		assertSame(cache, EncryptedCache.getInstance());
		byte[] logo = { 1, 2, 3 };
		cache.writeEntry("/logo.png", logo, "image/png");
		// The type match ignores case, null accepts any type, and a different type gives null.
		assertArrayEquals(logo, cache.readEntry("/logo.png", "IMAGE/PNG"));
		assertArrayEquals(logo, cache.readEntry("/logo.png", null));
		assertNull(cache.readEntry("/logo.png", "text/xml"));
		assertArrayEquals(logo, cache.readBytes("/logo.png"));
		assertTrue(cache.verifyEntry("/logo.png", "image/png"));
		assertFalse(cache.verifyEntry("/logo.png", "text/xml"));
		assertTrue(cache.hasEntry("/logo.png"));
		// isCached looks up the CACHE name before the '|', "logo.png", as the entry "/logo.png".
		assertTrue(cache.isCached("/files?f=1&CACHE=logo.png|image/png"));

		// Content equal to FILE_SIZE_ZERO counts as no entry. hasEntry and isCached are false and
		// readBytes is null, but verifyEntry still matches the type.
		cache.writeEntry("/empty.txt", "FILE_SIZE_ZERO".getBytes(), "text/plain");
		assertFalse(cache.hasEntry("/empty.txt"));
		assertNull(cache.readBytes("/empty.txt"));
		assertTrue(cache.verifyEntry("/empty.txt", "text/plain"));
		assertFalse(cache.isCached("/files?f=2&CACHE=empty.txt"));
	}

	@Test
	public void entryRefsGiveTheirNameAndPath() {
		RefParam<String> hash = new RefParam<>(null);
		RefParam<String> href = new RefParam<>(null);
		// hash is the decoded CACHE name before '|', "img/Logo.png". href is the cache path with
		// '/' changed to '_' and the name lower-cased.
		cache.splitEntry("/files?f=1&CACHE=img%2FLogo.png%7Cimage/png", hash, href);
		assertEquals("img/Logo.png", hash.value);
		assertEquals(CacheHelper.getCacheDir() + "/img_logo.png", href.value);

		char[] name = new char[300];
		Arrays.fill(name, 'a');
		String longName = new String(name);
		// A 300-character name is replaced by its String.hashCode.
		assertEquals(CacheHelper.getCacheDir() + "/" + longName.hashCode(), cache.buildCachePath("/" + longName));
		// "x/A?b" gives "a%3fb": the "x/" is dropped, the rest is lower-cased and '?' becomes
		// "%3f".
		assertEquals(CacheHelper.getCacheDir() + "/a%3fb", cache.buildCachePath("x/A?b"));
	}

	@Test
	public void keyIsSetOnce() throws Exception {
		cache.configure(false, null);
		assertFalse(cache.hasCustomKey());
		byte[] key = md5("logo.png");
		// The same key is accepted again, even in a different array with equal bytes. Only a
		// different key throws CacheException.
		cache.configure(false, key);
		cache.configure(false, key.clone());
		assertTrue(cache.hasCustomKey());
		assertArrayEquals(key, cache.getKey());
		assertThrows(CacheException.class, () -> cache.configure(false, md5("other")));
	}

	@Test
	public void contentIsEncryptedAndDecrypted() throws Exception {
		// Encrypting before configure throws CacheException.
		assertThrows(CacheException.class, () -> cache.encrypt(new byte[] { 1 }));
		cache.configure(false, null);
		byte[] text = "cached content".getBytes();
		byte[] block = "sixteen bytes!!!".getBytes();
		byte[] encrypted = cache.encrypt(text);
		assertNotEquals(new String(text), new String(encrypted));
		// The round trip works with a null or empty name, including a 16-byte input.
		assertArrayEquals(text, cache.decrypt(encrypted, null));
		assertArrayEquals(block, cache.decrypt(cache.encrypt(block), ""));
		assertThrows(CacheException.class, () -> cache.encrypt(null));
		assertThrows(CacheException.class, () -> cache.decrypt(null, null));

		EncryptedCache named = EncryptedCache.createInstance();
		named.configure(false, md5("logo.png"));
		// A cache keyed with the MD5 of a name decrypts when it is given that name.
		assertArrayEquals(text, named.decrypt(named.encrypt(text), "logo.png"));

		EncryptedCache plain = EncryptedCache.createInstance();
		plain.configure(true, null);
		assertTrue(plain.isEnabled());
		// When configured with true, encrypt and decrypt return the very same array.
		assertSame(text, plain.encrypt(text));
		assertSame(text, plain.decrypt(text, "logo.png"));
	}

	/**
	 * 16-byte MD5 digest of the ASCII bytes.
	 */
	private static byte[] md5(String value) throws Exception {
		return MessageDigest.getInstance("MD5").digest(value.getBytes("US-ASCII"));
	}
}
