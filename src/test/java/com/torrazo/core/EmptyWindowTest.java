/*
 * Calls EmptyWindow's onActivityResult and onRequestPermissionsResult directly with each request
 * code. Each test then checks what lands in the shared MgValue, in the file-chooser callback and
 * among the files in the app's cache folder. Where a runtime worker would block on one of the
 * application's mutexes, answerWaiter parks a thread on that mutex to prove the answer wakes it.
 */
package com.torrazo.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import app.client.ClientManager;
import com.torrazo.unipaas.gui.MgValue;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptyWindowTest {
	private CoreApplication app;
	private EmptyWindow window;
	private MgValue value = new MgValue();
	private String dir;
	private final List<Uri[]> chosen = new ArrayList<>();

	@Before
	public void setUp() {
		app = CoreApplication.getInstance();
		window = Robolectric.buildActivity(EmptyWindow.class).setup().get();
		// Results are written into app.g_mg_value, so each test installs its own MgValue and reads
		// it back.
		app.g_mg_value = value;
		// Files go to a folder named after the client's application under the external cache.
		dir = app.getExternalCacheDir() + "/" + ClientManager.getInstance().getAppName();
		app.FilePathCallback = chosen::add;
	}

	/** Answers while a worker waits on the mutex, as the runtime's worker does; the worker must wake. */
	static void answerWaiter(Object mutex, Runnable answer) throws InterruptedException {
		// The latch only opens inside the synchronized block, and the worker keeps the lock until
		// wait() releases it. So the answer's notify, which needs that lock, cannot run before the
		// worker waits and be lost.
		CountDownLatch waiting = new CountDownLatch(1);
		Thread worker = new Thread(() -> {
			synchronized (mutex) {
				waiting.countDown();
				try {
					mutex.wait();
				} catch (InterruptedException e) {
				}
			}
		});
		worker.start();
		waiting.await();
		answer.run();
		// The five-second bound means an answer that never notifies fails the assertion instead of
		// hanging the test.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void aWindowFinishesOutsideASession() {
		// With no form number set, the window finishes as it does outside a session.
		app.g_FormNumber = null;
		window.finish();
		assertTrue(window.isFinishing());
	}

	@Test
	public void cameraPhotoPathIsStoredAndTheWaiterWakes() throws Exception {
		answerWaiter(app.g_CameraCropMutex, () -> window.onActivityResult(0, Activity.RESULT_OK, null));
		assertEquals(dir + "/camera.jpg", value.stringValue);
	}

	@Test
	public void cropKeepsItsOwnFileAndACancelDeletesIt() throws Exception {
		// This first crop result is given without a waiter. OK stores the crop path, and the file
		// is created afterwards so the cancel can be seen deleting it.
		window.onActivityResult(6709, Activity.RESULT_OK, null);
		assertEquals(dir + "/crop.jpg", value.stringValue);
		File crop = new File(value.stringValue);
		crop.getParentFile().mkdirs();
		crop.createNewFile();
		answerWaiter(app.g_CameraCropMutex, () -> window.onActivityResult(6709, Activity.RESULT_CANCELED, null));
		assertEquals("", value.stringValue);
		assertFalse(crop.exists());
	}

	/** The media store of the picked image: its file path in the _data column. */
	public static class Images extends ContentProvider {
		static String path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(cols);
			// Whatever columns are asked for, the one row holds path, so a query for _data gets
			// the picked file.
			c.addRow(new Object[] {path});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void galleryCopiesThePickedImageOnlyWithPermission() throws Exception {
		File picked = new File(app.getFilesDir(), "p.jpg");
		Files.write(picked.toPath(), new byte[] {1, 2, 3});
		Images.path = picked.getPath();
		Robolectric.setupContentProvider(Images.class, "media.test");
		Intent data = new Intent().setData(Uri.parse("content://media.test/images/7"));

		value.stringValue = "old";
		// Without READ_MEDIA_IMAGES, an OK result clears the old value to an empty path and asks
		// for the permission instead of copying the file.
		window.onActivityResult(1, Activity.RESULT_OK, data);
		assertEquals("", value.stringValue); // permission asked, not yet granted
		assertEquals(201, shadowOf(window).getLastRequestedPermission().requestCode);

		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		answerWaiter(app.g_GalleryMutex, () -> window.onActivityResult(1, Activity.RESULT_OK, data));
		assertEquals(dir + "/gallery.jpg", value.stringValue);
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(value.stringValue).toPath()));

		// A cancelled pick leaves the previous path in place but still wakes the waiter.
		answerWaiter(app.g_GalleryMutex, () -> window.onActivityResult(1, Activity.RESULT_CANCELED, null));
		assertEquals(dir + "/gallery.jpg", value.stringValue);
	}

	@Test
	public void fileChooserGetsThePickThePhotoOrNothingOnce() throws Exception {
		// Request 3 answers the file chooser. A result with data passes that URI on, and the
		// callback is then cleared, so it is used once.
		answerWaiter(app.g_CameraCropMutex,
				() -> window.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1"))));
		assertNull(app.FilePathCallback);
		app.FilePathCallback = chosen::add;
		window.onActivityResult(3, Activity.RESULT_OK, null);
		app.FilePathCallback = chosen::add;
		window.onActivityResult(3, Activity.RESULT_CANCELED, null);
		assertEquals(Uri.parse("content://x/1"), chosen.get(0)[0]);
		// An OK result without data falls back to the camera photo, given as a file URI of
		// camera.jpg.
		assertEquals(Uri.parse("file:" + dir + "/camera.jpg"), chosen.get(1)[0]);
		assertNull(chosen.get(2));
	}

	@Test
	public void permissionAnswersGoToTheWaiterOrTheChooser() throws Exception {
		String[] perm = {Manifest.permission.CAMERA};
		answerWaiter(app.g_PermissionMutex,
				() -> window.onRequestPermissionsResult(201, perm, new int[] {PackageManager.PERMISSION_GRANTED}));
		assertTrue(value.booleanValue);
		// An empty grant array counts as a denial.
		window.onRequestPermissionsResult(201, perm, new int[0]);
		assertFalse(value.booleanValue);

		app.chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
		// Code 202 with a grant starts the stored chooser intent as request 3. A denial instead
		// hands the callback null and clears the callback.
		window.onRequestPermissionsResult(202, perm, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(3, shadowOf(window).getNextStartedActivityForResult().requestCode);
		window.onRequestPermissionsResult(202, perm, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(1, chosen.size());
		assertNull(chosen.get(0));
		assertNull(app.FilePathCallback);
	}
}
