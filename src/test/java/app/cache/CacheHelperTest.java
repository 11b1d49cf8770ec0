/*
 * Robolectric tests of CacheHelper. Each test first starts the runtime through the splash screen,
 * names the app and its server, creates the encrypted cache and swaps in an HTTP channel that
 * records URLs and answers with fixed content. The channel is put back after each test. The tests
 * check that a server file is fetched only once, how cache file names come from the CACHE
 * parameter, how entries give their content type and encryption flag, the cache-folder check, the
 * package-update flag and the filling of the cache from bundled assets.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import app.client.ClientManager;
import app.client.data.ResponseAttributes;
import app.client.http.HttpManager;
import app.client.util.FileStore;
import app.common.RequestChannel;
import app.menu.ErrorReporter;
import app.task.DataContainer;
import app.task.DataContainerTable;
import app.task.MessageType;

import com.magic.java.elemnts.RefParam;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.SplashScreenActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {
	/**
	 * URLs the fake channel was asked for, in order.
	 */
	private final ArrayList<String> requests = new ArrayList<>();
	private RequestChannel channel;

	/** The splash screen starts the runtime; the app's properties name the app and its server. */
	@Before
	public void start() {
		Robolectric.setupActivity(SplashScreenActivity.class);
		// The app name appears lower-cased in the cache folder path, which the first test checks
		// as "/demo".
		ClientManager.getInstance().parseArguments(new String[] { "appname=Demo", "protocol=http", "server=appserver" });
		EncryptedCache.createInstance();
		// The real channel is kept so restore can put it back, and later tests do not see the
		// fake.
		channel = HttpManager.getInstance().getChannel();
		HttpManager.getInstance().setChannel((url, body, headers, timeout) -> {
			requests.add(url);
			return "<img/>";
		});
	}

	@After
	public void restore() {
		HttpManager.getInstance().setChannel(channel);
	}

	@Test
	public void serverCachedFileIsFetchedOnceIntoTheCache() {
		// processResponse is also given 0, so a container is registered under 0 first.
		DataContainerTable.getInstance().add(new DataContainer(0, null, false), 0, true);
		ClientManager.getInstance().processResponse(
				"<xml><cachedFile filepath=\"img/logo.png\" cacheUrl=\"/files?f=1&CACHE=logo_v2.png|image/png&ENCRYPTED=N\"/></xml>",
				0, MessageType.NORMAL, new ResponseAttributes());

		// Because requests ends up holding a single URL, the second resolve is served from the
		// cache without a fetch.
		String path = ErrorReporter.resolveImagePath("img/logo.png", null);
		assertEquals(path, ErrorReporter.resolveImagePath("img/logo.png", null));

		// The file name is the CACHE value up to the '|': "logo_v2.png".
		assertEquals(CacheHelper.getCacheDir() + "/logo_v2.png", path);
		assertTrue(path.contains("/demo"));
		assertArrayEquals("<img/>".getBytes(), FileStore.readBytes(path, ""));
		assertEquals("image/png", FileStore.readContentType(path));
		// The fetch URL is protocol, "://", server and the cacheUrl as given.
		assertEquals("[http://appserver/files?f=1&CACHE=logo_v2.png|image/png&ENCRYPTED=N]", requests.toString());
		assertTrue(CacheHelper.isInCacheDir(path));
	}

	@Test
	public void cacheNamesComeFromTheCacheParameter() {
		String dir = CacheHelper.getCacheDir();
		// The CACHE value before the '|' has '/' and ':' replaced by '_': "a/b:c.png" gives
		// "/a_b_c.png". A URL without CACHE comes back unchanged.
		assertEquals("/a_b_c.png", CacheHelper.normalizeCacheName("/f?x=1&CACHE=a/b:c.png|image/png"));
		assertEquals("/f?x=1", CacheHelper.normalizeCacheName("/f?x=1"));
		// A relative name is placed in the cache folder, while an absolute path stays as it is.
		assertEquals(dir + "/note.txt", CacheHelper.toCachePath("note.txt"));
		assertEquals("/sdcard/note.txt", CacheHelper.toCachePath("/sdcard/note.txt"));
		// The name is lower-cased, ':' and '\' become '_' and the space becomes '+': "C:\img\A
		// b.png" gives "c__img_a+b.png".
		assertEquals(dir + "/c__img_a+b.png", CacheHelper.getCacheFile("C:\\img\\A b.png"));
		// The URL is decoded first, so "a%20b.png%7C..." names "a b.png", stored as "a+b.png".
		assertEquals(dir + "/a+b.png", CacheHelper.getCacheFileFromUrl("/f?CACHE=a%20b.png%7Cimage/png"));
	}

	@Test
	public void cacheEntryGivesItsContentTypeAndEncryption() {
		RefParam<String> hash = new RefParam<>(null);
		RefParam<String> type = new RefParam<>(null);
		// Starting at true makes the later false show that ENCRYPTED=N was read.
		RefParam<Boolean> encrypted = new RefParam<>(true);
		CacheHelper.parseCacheEntry("/f?x=1&CACHE=logo.png|image/png&ENCRYPTED=N", hash, type, encrypted);
		assertEquals("logo.png", hash.value);
		assertEquals("image/png", type.value);
		assertFalse(encrypted.value);

		type.value = null;
		encrypted.value = true;
		// Without a type or an ENCRYPTED parameter, type stays null and encrypted stays true.
		CacheHelper.parseCacheEntry("/f?CACHE=menu.xml", hash, type, encrypted);
		assertEquals("menu.xml", hash.value);
		assertEquals(null, type.value);
		assertTrue(encrypted.value);
	}

	@Test
	public void pathOutsideTheCacheShowsAMessage() {
		assertTrue(CacheHelper.isInCacheDir(CacheHelper.getExternalCacheDirPath() + "/doc.pdf"));
		assertFalse(CacheHelper.isInCacheDir("/sdcard/doc.pdf"));
		// The rejected path above also shows this dialog.
		TextView message = CoreApplication.getInstance().currentDialog.findViewById(android.R.id.message);
		assertEquals("The path is outside the cache folder", message.getText().toString());

		// When there is no external cache folder, the check still returns false.
		CoreApplication.getInstance().currentActivity = Robolectric.buildActivity(NoExternalStorage.class).get();
		assertFalse(CacheHelper.isInCacheDir("/sdcard/doc.pdf"));
	}

	/** A device whose external storage is not mounted. */
	public static class NoExternalStorage extends Activity {
		@Override
		public File getExternalCacheDir() {
			return null;
		}
	}

	@Test
	public void packageUpdateIsSeenOnce() {
		// The update is reported once: true, then false.
		assertTrue(CacheHelper.hasPackageUpdated());
		assertFalse(CacheHelper.hasPackageUpdated());
	}

	@Test
	public void bundledAssetsFillTheCache() throws Exception {
		assertTrue(CacheHelper.hasCacheListAsset());
		CacheHelper.loadCacheListFromAssets();
		CacheHelper.copyAssetsRecursive("cache");

		// The leading "cache/" is dropped and the remaining '/' becomes '_': "cache/img/note.txt"
		// gives "img_note.txt".
		String note = CacheHelper.getCacheFileRelative("cache/img/note.txt");
		assertEquals(CacheHelper.getCacheDir() + "/img_note.txt", note);
		assertArrayEquals("note".getBytes(), FileStore.readBytes(note, ""));
		assertEquals("text/plain", FileStore.readContentType(note));
		// The asset list also places "/start.xml" in the encrypted cache with type text/xml.
		assertArrayEquals("<start/>".getBytes(), EncryptedCache.getInstance().readEntry("/start.xml", "text/xml"));
	}
}
