/*
 * Robolectric tests of UriLauncher.launch with an empty activity as the current window.
 * FileProvider's cached roots are cleared before each test. The launch helper checks the return
 * value and gives back the intent the window started. The tests cover the intents for tel, sms,
 * mailto and geo, viewing a PDF through the file provider only when it is inside the cache folder,
 * the call-permission request on a worker thread, and empty input. They also show that a failed
 * start fills the error.
 */
package app.links;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import app.client.ClientManager;
import com.magic.java.elemnts.Ref;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import androidx.core.content.FileProvider;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriLauncherTest {
	private CoreApplication app;
	private EmptyWindow window;
	private final Ref<String> error = new Ref<>(null);

	@Before
	public void setUp() throws Exception {
		// FileProvider keeps the roots it first read, and each test here has its own data folder
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static field of FileProvider, so it is opened through reflection.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		app = CoreApplication.getInstance();
		window = Robolectric.buildActivity(EmptyWindow.class).setup().get();
	}

	private Intent launch(String uri) {
		// launch returns -1 in every case tried here, whether an activity started or not.
		assertEquals(-1, UriLauncher.launch(uri, false, null, error));
		return shadowOf(window).getNextStartedActivity();
	}

	@Test
	public void eachSchemeStartsItsIntent() {
		// With CALL_PHONE granted, tel: starts ACTION_CALL without asking.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		Intent call = launch("tel:+4412345");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+4412345", call.getDataString());
		Intent sms = launch("sms:555");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:555", sms.getDataString());
		// The address goes into EXTRA_EMAIL, and subject, cc and body into their extras, on an
		// ACTION_SEND intent of type text/plain.
		Intent mail = launch("mailto:a@b.org?subject=Hi&cc=c@d.org&body=Text");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] {"a@b.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] {"c@d.org"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
		Intent view = launch("geo:1,2?q=x");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("geo:1,2?q=x", view.getDataString());
		assertNull(error.value);
	}

	@Test
	public void pdfIsViewedThroughTheFileProviderOnlyInsideTheCache() throws Exception {
		// the cache folder as the device names it (CacheHelper lower-cases the host's mixed-case path)
		File pdf = new File(app.getDir("cache", Context.MODE_PRIVATE), ClientManager.getInstance().getAppName() + "/doc.pdf");
		pdf.getParentFile().mkdirs();
		pdf.createNewFile();
		Intent view = launch("pdf:" + pdf.getPath());
		assertNull(error.value);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The file path becomes a content URI of the provider, with read permission granted to the
		// viewer.
		assertEquals("content", view.getData().getScheme());
		assertEquals("com.torrazo.core.provider", view.getData().getAuthority());
		assertTrue(view.getData().getPath().endsWith("/doc.pdf"));
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// A file in the files folder lies outside the cache, so nothing starts and a message is
		// shown in a dialog.
		assertNull(launch("pdf:" + app.getFilesDir() + "/doc.pdf"));
		assertEquals("The path is outside the cache folder", app.g_mg_value.text);
		assertNotNull(app.currentDialog);
	}

	@Test
	public void callWithoutPermissionAsksAndStartsNothingWhenDenied() throws Exception {
		// launch waits for the permission answer, so it runs on a worker thread while the main
		// looper is idled here.
		Thread worker = new Thread(() -> UriLauncher.launch("tel:555", false, null, error));
		worker.start();
		// The looper is idled until the permission request appears.
		while (shadowOf(window).getLastRequestedPermission() == null)
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(201, shadowOf(window).getLastRequestedPermission().requestCode);
		window.onRequestPermissionsResult(201, new String[] {Manifest.permission.CALL_PHONE},
				new int[] {PackageManager.PERMISSION_DENIED});
		worker.join(5000);
		assertFalse(worker.isAlive());
		// The only activity started is the permission request, and nothing starts after the
		// denial.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(window).getNextStartedActivity().getAction());
		assertNull(shadowOf(window).getNextStartedActivity());
		assertNull(error.value);
	}

	@Test
	public void emptyUriStartsNothingAndAFailedStartFillsTheError() {
		// Empty, null and blank URIs start nothing and leave the error null.
		assertNull(launch(""));
		assertNull(launch(null));
		assertNull(launch("   "));
		assertNull(error.value);
		// With activity checking on, starting an intent that no activity handles fails, so the sms
		// launch fills the error.
		shadowOf(app).checkActivities(true);
		launch("sms:555");
		assertNotNull(error.value);
	}
}
