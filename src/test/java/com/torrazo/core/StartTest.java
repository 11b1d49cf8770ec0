/*
 * Drives the program's start-up under Robolectric against a server process launched from
 * stubs/AppServer.java. It checks the URL prompt and starts from arguments, an external properties
 * file or cached properties, along with error dialogs, the cached encrypted picture and the exit
 * path. Each test launches SplashScreenActivity, answers dialogs through typeUrl and dialog, and
 * waits in idleUntil, which runs the main looper and destroys windows that have finished. window()
 * takes the next started intent and builds its EmptyWindow, recording it so clear() can finish it,
 * abort the main container and wait for the runtime's threads before ClearOldData. The server
 * process is started once before the class's tests and destroyed after them.
 */
package com.torrazo.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.cache.EncryptedCache;
import app.client.ClientManager;
import app.client.http.HttpManager;
import app.common.RequestChannel;
import app.runtime.client.http.UrlParameters;
import app.task.DataContainer;
import app.task.DataContainerTable;
import app.task.Task;

import com.torrazo.controls.TableControl;
import com.torrazo.unipaas.gui.low.ViewLookup;
import com.torrazo.unipaas.management.gui.FormBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The program's start, as a user meets it, against the application server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Server process for the whole class; it is non-null while running, which lets startStandIn
	 * return early on a repeat call.
	 */
	private static Process standIn;
	/**
	 * Base address taken from the server's first output line; tests type it into the prompt, and
	 * the server URI is expected to be this value followed by app.
	 */
	public static String url;

	/** Starts stubs/AppServer.java on a free port (README command); url is its address. */
	@BeforeClass
	public static void startStandIn() throws Exception {
		// Skips a second start while a process from an earlier call is still held.
		if (standIn != null)
			return;
		// Runs the single source file with the same JVM that runs the tests, passing 0 as its only
		// argument; merging stderr into stdout means the first line read may come from either
		// stream.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AppServer.java", "0")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
		url = line.substring(line.indexOf("http://"));
		// Destroys the process even if the JVM exits without reaching stopStandIn.
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
	}

	/**
	 * Destroys the server and clears the field, so a later class's startStandIn starts a new
	 * process.
	 */
	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
		standIn = null;
	}

	/** The windows the host built. */
	private static final List<ActivityController<EmptyWindow>> windows = new ArrayList<>();

	/** Ends a session a test started (its windows and worker too) and clears the runtime's state. */
	@After
	public void clear() throws Exception {
		// finish only requests the end; idleUntil destroys each finished window on every round
		// until the application's window list is empty.
		for (ActivityController<EmptyWindow> window : windows)
			window.get().finish();
		idleUntil(() -> CoreApplication.getInstance().g_Windows.isEmpty());
		windows.clear();
		// Aborting the main container, when there is one, lets its worker stop so the thread check
		// below can pass.
		DataContainer main = DataContainerTable.getInstance().getMain();
		if (main != null)
			main.setAborting(true);
		// enumerate fills at most these nine slots and returns how many it filled; the condition
		// walks them from the last and fails while any non-daemon thread remains in the runtime's
		// thread group.
		Thread[] threads = new Thread[9];
		idleUntil(() -> {
			for (int i = CoreApplication.getInstance().g_ThreadGroup.enumerate(threads) - 1; i >= 0; i--)
				if (!threads[i].isDaemon())
					return false;
			return true;
		});
		CoreApplication app = CoreApplication.getInstance();
		// The runtime's data is reset only after the windows and non-daemon threads are gone.
		app.ClearOldData();
	}

	/**
	 * Checks the condition before each round, at most 250 times; a round runs the main looper,
	 * destroys windows that are finishing but not yet destroyed, and sleeps 20 ms, so the wait
	 * lasts about five seconds plus idling. The test fails if the condition never held.
	 */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		boolean met = false;
		// met keeps the last evaluation, because once the limit is reached the short-circuit skips
		// a further check.
		for (int i = 0; i < 250 && !(met = condition.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ActivityController<EmptyWindow> window : windows)
				if (window.get().isFinishing() && !window.get().isDestroyed())
					window.destroy();
			Thread.sleep(20);
		}
		assertTrue(met);
	}

	/**
	 * Grants the storage permission before the activity is built when asked, so the splash screen
	 * finds it granted; setup takes the activity through create, start and resume.
	 */
	static SplashScreenActivity launch(boolean granted) {
		if (granted)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
	}

	/**
	 * Runs pending main-looper work first so a dialog it posts is already shown; the result is the
	 * latest dialog, or null if none was ever shown.
	 */
	static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads the text of a view inside the dialog, such as its title or message.
	 */
	static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the window the program opens, builds it (the host's part) and gives its intent. */
	static Intent window() throws InterruptedException {
		// One-slot array so the lambda can hand back the intent it took.
		Intent[] started = new Intent[1];
		// Each getNextStartedActivity call removes an intent from the queue, so started intents
		// without a component are consumed and skipped until one that names an activity arrives.
		idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& started[0].getComponent() != null);
		// Recording the controller lets idleUntil destroy the window once it finishes and lets
		// clear() finish it after the test.
		windows.add(Robolectric.buildActivity(EmptyWindow.class, started[0]).setup());
		return started[0];
	}

	/**
	 * Fills the URL field of the latest dialog, which must be the URL prompt, and presses its
	 * positive button.
	 */
	static void typeUrl(String typed) {
		AlertDialog prompt = dialog();
		((EditText) prompt.findViewById(R.id.UrlID)).setText(typed);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void promptAsksForTheUrlAndCancelExits() {
		// Without the permission the request stays pending, and the test answers it itself.
		SplashScreenActivity splash = launch(false);
		// the storage permission is asked for first; the prompt follows its answer
		assertEquals(200, shadowOf(splash).getLastRequestedPermission().requestCode);
		// -1 is PackageManager.PERMISSION_DENIED; the prompt appears after a denial as well.
		splash.onRequestPermissionsResult(200, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new int[] { -1 });
		AlertDialog prompt = dialog();
		assertEquals("Application URL", text(prompt, androidx.appcompat.R.id.alertTitle));
		// The URL field starts filled with the scheme only.
		assertEquals("http://", ((EditText) prompt.findViewById(R.id.UrlID)).getText().toString());
		// Kept to show that cancelling replaces the ClientManager singleton.
		ClientManager before = ClientManager.getInstance();
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Thread.currentThread().interrupt(); // ExitProgram's pause ends at once, so the process is not killed
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertNotSame(before, ClientManager.getInstance());
	}

	@Test
	public void typedUrlStartsTheMainTaskAndItsEventsLoop() throws Exception {
		launch(true);
		typeUrl(url);
		// The first window the program opens carries the form name Main in its intent.
		assertEquals("Main", window().getStringExtra("formName"));
		// The typed URL is stored under the key URL in the default shared preferences.
		assertEquals(url, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("URL", ""));
		ClientManager manager = ClientManager.getInstance();
		assertEquals("Demo", manager.getAppName());
		// The server URI is the typed base address followed by app.
		assertEquals(url + "app", manager.getServerUri().toString());
		// Task 0 of the main container is Main's task; its expression 3 evaluates to the greeting.
		Task task = DataContainerTable.getInstance().getMain().getTask(0);
		assertTrue(task.isOpen());
		assertNotNull(task.getForm());
		assertEquals("Hello, World!", task.evaluateExpression(3, null, 0, true, null, false, null));
		assertEquals(app.rtf.ClientState.EXECUTING, manager.getState());
	}

	/**
	 * The session's global params, env and cached file; Main's image shows that file, which the stand-in sends
	 * encrypted: the cache keeps it as sent, and a second run takes it from there.
	 */
	@Test
	public void mainShowsTheServersEncryptedPictureAndASecondRunTakesItFromTheCache() throws Exception {
		// The plain picture file, used to show that the bytes received differ from it.
		byte[] png = Files.readAllBytes(new File("stubs/files/orange.png").toPath());
		// Bytes of every file response, kept across both runs; only the first run downloads, so
		// index 0 is that download.
		List<byte[]> sent = new ArrayList<>();
		for (int run = 1; run <= 2; run++) {
			List<String> fileRequests = new ArrayList<>();
			// Wraps whatever channel is current in this run, passing text requests through and
			// recording byte responses whose URL contains /files?.
			RequestChannel channel = HttpManager.getInstance().getChannel();
			HttpManager.getInstance().setChannel(new RequestChannel() {
				@Override
				public String send(String url, String body, Map<String, String> headers, int timeout) throws IOException {
					return channel.send(url, body, headers, timeout);
				}

				@Override
				public byte[] sendForBytes(String url, String body, Map<String, String> headers, int timeout) throws IOException {
					byte[] bytes = channel.sendForBytes(url, body, headers, timeout);
					if (url.contains("/files?")) {
						fileRequests.add(url);
						sent.add(bytes);
					}
					return bytes;
				}
			});
			SplashScreenActivity splash = launch(true);
			typeUrl(url);
			window();
			// The control named Logo in Main's form.
			ImageView image = (ImageView) CoreApplication.getInstance().getControlByName("Logo", 0);
			// The image is set asynchronously; a drawable means the file was fetched or read from
			// the cache and then decoded.
			idleUntil(() -> image.getDrawable() != null);
			// A width of 16 shows that the encrypted bytes ended up as the decoded picture.
			assertEquals(16, image.getDrawable().getIntrinsicWidth());
			assertFalse(Arrays.equals(png, sent.get(0)));
			// The cache entry for /orange.png holds exactly the bytes as received, which differ
			// from the plain picture.
			assertArrayEquals(sent.get(0), EncryptedCache.getInstance().readEntry("/orange.png", "image/png"));
			// Only the first run asks the server for the file; the second run takes it from the
			// cache.
			assertEquals(run == 1 ? 1 : 0, fileRequests.size());
			assertEquals("company=Acme", ClientManager.getInstance().getGlobalParams());
			assertEquals("EUR", ClientManager.getInstance().getEnvironment().get("Currency"));
			// Ends the session inside the loop so the second run starts a new one; the @After
			// clear then runs again with an empty window list.
			clear();
			splash.finish();
		}
	}

	@Test
	public void tableCellLeftGoesWithItsRowAndTheStandInKeepsThatRowsValue() throws Exception {
		launch(true);
		typeUrl(url);
		window();
		EmptyWindow window = windows.get(0).get();
		// Waits for the form and for the filter to be enabled before editing.
		idleUntil(() -> window.getForm() != null && CoreApplication.getInstance().getFilter().isEnabled());
		FormBase form = FormWindowTest.form(window);
		// Control 6 is a table; its list view holds the row views.
		ListView rows = ((TableControl) ViewLookup.getInstance().findView(form.getControlAt(6))).getListView();
		EditText cell = (EditText) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
		// Focus in, new text and focus out reproduce a user's edit of the cell.
		cell.requestFocus();
		cell.setText("Kiwi");
		cell.clearFocus();
		EditText name = (EditText) ViewLookup.getInstance().findView(form.getControlAt(1));
		name.requestFocus();
		name.setText("Bob");
		name.clearFocus();
		// Waiting for the greeting from the later name edit gives the earlier cell edit time to be
		// handled.
		idleUntil(() -> ((TextView) ViewLookup.getInstance().findView(form.getControlAt(2))).getText().toString().equals("Hello, Bob!"));
		Task task = DataContainerTable.getInstance().getMain().getTask(0);
		StringBuilder values = new StringBuilder();
		for (int line = 1; line <= 3; line++) {
			form.setCurrentLine(line);
			values.append(task.evaluateExpression(6, null, 0, true, null, false, null)).append(';');
		}
		// Puts the current line back to 0 before the session is cleared.
		form.setCurrentLine(0);
		assertEquals("Apple;Kiwi;Plum;", values.toString());
	}

	@Test
	public void unreachableUrlWithoutCachedPropertiesShowsTheError() throws Exception {
		launch(true);
		// A port that freePort has just released, where nothing is expected to listen, so the
		// connection fails.
		typeUrl("http://localhost:" + freePort() + "/");
		idleUntil(() -> dialog() != null && text(dialog(), android.R.id.message).equals("Cannot access the server."));
	}

	/** Arguments without a URL ask for one; after a failed load the prompt asks again, and the next URL starts. */
	@Test
	public void urlTypedAgainAfterAFailedLoadStartsWithNoError() throws Exception {
		launch(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The server's start data with its prgname entry removed.
		String xml = new String(new URL(url).openStream().readAllBytes(), "UTF-8").replaceAll("<entry key=\"prgname\">.*</entry>", "");
		ClientManager.getInstance().startWithArgs(new String[] { xml });
		typeUrl("http://localhost:" + freePort() + "/");
		// The unreachable URL gives a message starting with Application not found; typeUrl below
		// then answers the latest dialog, which must be the prompt again.
		idleUntil(() -> text(dialog(), android.R.id.message).startsWith("Application not found"));
		typeUrl(url);
		assertEquals("Main", window().getStringExtra("formName"));
		// The latest dialog is still the prompt just answered, and it is closed, so no error
		// dialog followed the second URL.
		assertFalse(dialog().isShowing());
	}

	@Test
	public void unreachableUrlStartsFromTheCachedProperties() throws Exception {
		// Saves the server's start data in the app's private files (mode 0 is
		// Context.MODE_PRIVATE) before launch.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("URL_execution.properties", 0)) {
			out.write(new URL(url).openStream().readAllBytes());
		}
		launch(true);
		typeUrl("http://localhost:" + freePort() + "/");
		assertEquals("Main", window().getStringExtra("formName"));
		assertTrue(ClientManager.getInstance().isFallbackUsed());
	}

	@Test
	public void argumentsStartTheProgram() throws Exception {
		launch(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		String xml = new String(new URL(url).openStream().readAllBytes(), "UTF-8").replaceAll("<entry key=\"prgname\">.*</entry>", "");
		// URLEncoder writes the leading < as %3C; dropping those three characters and prefixing
		// %3c passes the document with a lowercase escape.
		String encoded = "%3c" + URLEncoder.encode(xml, "UTF-8").substring(3);
		// Extra arguments give the program name and the StartedFromStudio flag.
		ClientManager.getInstance().startWithArgs(new String[] { encoded, "prgname=Main", "StartedFromStudio" });
		assertEquals("Main", window().getStringExtra("formName"));
		assertTrue(ClientManager.isStartedFromStudio());
	}

	@Test
	public void iniFileOnExternalStorageStartsTheProgram() throws Exception {
		// An execution.properties file in the public MagicSetup folder, holding the server's start
		// data, leads to Main with no URL typed.
		File dir = Environment.getExternalStoragePublicDirectory("MagicSetup");
		dir.mkdirs();
		Files.write(new File(dir, "execution.properties").toPath(), new URL(url).openStream().readAllBytes());
		launch(true);
		assertEquals("Main", window().getStringExtra("formName"));
	}

	@Test
	public void serverErrorIsShownThenTheProgramEnds() throws Exception {
		SplashScreenActivity splash = launch(true);
		typeUrl(url);
		window();
		// The activity the application currently shows is Main's window.
		EmptyWindow main = (EmptyWindow) CoreApplication.getInstance().currentActivity;
		shadowOf(main).clickMenuItem(22); // Reports names a program the data file lacks
		// Waits until the error is actually showing with the expected message.
		idleUntil(() -> dialog() != null && dialog().isShowing() && text(dialog(), android.R.id.message).equals("Program Reports was not found."));
		assertEquals("Error", text(dialog(), androidx.appcompat.R.id.alertTitle));
		// The window stays while the error is on screen; pressing the negative button ends the
		// program, which finishes the splash screen.
		assertFalse(main.isFinishing());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(splash::isFinishing);
	}

	@Test
	public void backOnTheSplashScreenExitsAndClearsTheRuntime() throws Exception {
		SplashScreenActivity splash = launch(true);
		CoreApplication app = CoreApplication.getInstance();
		// A custom URL parameter, so the test can show that exiting empties UrlParameters.
		app.addCustomURLParameter("a", "1");
		// These singletons are kept to check that exiting replaces each of them.
		ClientManager manager = ClientManager.getInstance();
		DataContainerTable table = DataContainerTable.getInstance();
		HttpManager http = HttpManager.getInstance();
		// Set before onBackPressed for the same reason as in the prompt test.
		Thread.currentThread().interrupt();
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
		assertNotSame(manager, ClientManager.getInstance());
		assertNotSame(table, DataContainerTable.getInstance());
		assertNotSame(http, HttpManager.getInstance());
		assertEquals("", UrlParameters.getInstance().toQueryString());
	}

	@Test
	public void metaDataGivesHttpLibraryAndJavaScriptSetting() throws Exception {
		// With no meta data, the HTTP library is empty and JavaScript in web views is on.
		assertEquals("", MetaDataReader.getHttpLibrary());
		assertTrue(MetaDataReader.isWebviewJavaScriptEnabled());
		Bundle metaData = new Bundle();
		metaData.putString("HttpLibrary", "OkHttp");
		metaData.putBoolean("WebviewJavaScriptEnabled", false);
		// Replaces the package's application meta data; the later MetaDataReader calls see the new
		// values.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = metaData;
		// The library name comes back in lower case.
		assertEquals("okhttp", MetaDataReader.getHttpLibrary());
		assertTrue(!MetaDataReader.isWebviewJavaScriptEnabled());
		// A string value replaces the boolean under the same key, and JavaScript is reported on
		// again, so only a boolean false turns it off.
		metaData.putString("WebviewJavaScriptEnabled", "false");
		assertTrue(MetaDataReader.isWebviewJavaScriptEnabled());
	}

	/**
	 * Binds port 0 so the system picks a port, then closes the socket, leaving that port with no
	 * listener.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
