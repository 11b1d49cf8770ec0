/*
 * Drives the Device form opened from Main's menu. Its buttons start camera, crop, gallery and
 * location requests. The test answers each started intent or permission request as the device
 * would, then waits for the path or position to show in the form's controls. A web page control's
 * file chooser is checked the same way through its WebChromeClient.
 */
package com.torrazo.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.torrazo.controls.MgWebBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The Device task of the stand-in's application: its buttons ask the device, the form shows the answer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRequestTest extends StandIn {
	CoreApplication app = CoreApplication.getInstance();
	EmptyWindow device;
	String dir;

	/** Opens the Device task from Main's options menu, as a user does. */
	@Before
	public void openDevice() throws Exception {
		// FileProvider caches its roots per authority in a static map. Clearing it makes the
		// provider resolve this test's cache folder rather than the folder of an earlier test.
		Field roots = FileProvider.class.getDeclaredField("sCache"); // it keeps the roots of an earlier test's folder
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		startMain();
		// Menu item 36 is the one that the next assertion shows opening the Device form.
		shadowOf(app.currentActivity).clickMenuItem(36);
		assertEquals("Device", StartTest.window().getStringExtra("formName"));
		device = (EmptyWindow) app.currentActivity;
		StartTest.idleUntil(() -> device.getForm() != null && view(6) != null);
		dir = app.getExternalCacheDir() + "/Demo";
	}

	<T> T view(int control) {
		return FormWindowTest.view(device, control);
	}

	/** Clicks the button; the request it started on the window (the host's part). */
	IntentForResult click(int button) throws Exception {
		this.<TextView>view(button).performClick();
		return started();
	}

	IntentForResult started() throws Exception {
		IntentForResult[] started = new IntentForResult[1];
		// Each call takes the next started-for-result entry off the shadow's list. Window starts,
		// which carry a component, are consumed and skipped until an implicit request turns up.
		StartTest.idleUntil(() -> (started[0] = shadowOf(device).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent() == null); // not a window
		return started[0];
	}

	void awaitText(int control, String text) throws Exception {
		StartTest.idleUntil(() -> this.<TextView>view(control).getText().toString().equals(text));
	}

	@Test
	public void photoCropAndGalleryPathsReachTheForm() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		IntentForResult photo = click(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
		Uri output = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.torrazo.core.provider", output.getAuthority());
		// The camera result below carries no data, and the form shows the path of the file behind
		// the output URI.
		try (OutputStream out = new FileOutputStream(new File(dir, "camera.jpg"))) { // what the camera writes there
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(device).receiveResult(photo.intent, Activity.RESULT_OK, null);
		awaitText(0, dir + "/camera.jpg");

		IntentForResult crop = click(3);
		// The crop is requested with code 6709 on the same URI the camera wrote, and a cancel of
		// it empties control 0.
		assertEquals(6709, crop.requestCode);
		assertEquals(output, crop.intent.getData()); // it crops the photo
		shadowOf(device).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		awaitText(0, "");

		File picked = new File(app.getFilesDir(), "p.jpg");
		Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
		EmptyWindowTest.Images.path = picked.getPath();
		Robolectric.setupContentProvider(EmptyWindowTest.Images.class, "media.test");
		// Without the media permission, the first thing started is the permission request with
		// code 201. The gallery only opens after the grant is reported below.
		assertEquals(201, click(2).requestCode); // the permission is asked first
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES); // the user allows it
		device.onRequestPermissionsResult(201, new String[] { Manifest.permission.READ_MEDIA_IMAGES }, new int[] { 0 });
		IntentForResult gallery = started();
		assertEquals(1, gallery.requestCode);
		shadowOf(device).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/images/7")));
		awaitText(0, dir + "/gallery.jpg");
		// The bytes show that the picked file was copied into the folder, not only named.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir, "gallery.jpg").toPath()));
	}

	@Test
	public void cancelledGalleryGivesEmptyPathOnce() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		IntentForResult gallery = click(2);
		assertEquals(1, gallery.requestCode);
		shadowOf(device).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		// A cancel still answers, with an empty path.
		awaitText(0, "");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(device).getNextStartedActivityForResult()); // not started again
	}

	@Test
	public void locationFixReachesTheForm() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		this.<TextView>view(5).performClick();
		// The click registers a location listener; waiting for it keeps the simulated fix from
		// going to no listener.
		StartTest.idleUntil(() -> !shadowOf(app.g_locManager).getLocationUpdateListeners().isEmpty());
		assertTrue(app.getLocationInProgress);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(-2.25);
		shadowOf(app.g_locManager).simulateLocation(fix);
		// The form shows latitude and longitude joined by a comma, and the in-progress flag drops
		// once the fix arrives.
		awaitText(4, "48.5,-2.25");
		assertFalse(app.getLocationInProgress);
	}

	@Test
	public void pageFileChooserAsksForTheCameraThenGetsThePick() throws Exception {
		MgWebBrowser page = view(6);
		// The params describe an image input with capture off, and createIntent gives the
		// GET_CONTENT intent that the chooser wraps.
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { "image/*" }; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
		};
		List<Uri[]> chosen = new ArrayList<>();
		ValueCallback<Uri[]> callback = chosen::add;
		assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params));
		// Without camera permission, the chooser first asks for it with code 202.
		assertEquals(202, shadowOf(device).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		device.onRequestPermissionsResult(202, new String[] { Manifest.permission.CAMERA }, new int[] { 0 });
		IntentForResult chooser = shadowOf(device).getNextStartedActivityForResult();
		assertEquals(3, chooser.requestCode);
		// The chooser has code 3 and wraps the page's own intent, and it offers a camera capture
		// as an extra initial choice.
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
				((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
		shadowOf(device).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/images/7")));
		assertEquals(Uri.parse("content://media.test/images/7"), chosen.get(0)[0]);

		shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params); // granted now: the chooser at once
		shadowOf(device).receiveResult(shadowOf(device).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancel hands the callback null rather than an empty array.
		assertNull(chosen.get(1));
	}
}
