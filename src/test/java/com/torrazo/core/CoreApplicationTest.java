/*
 * Exercises CoreApplication's calls from the host side. The tests find form controls by name, send
 * user and external events carrying custom URL parameters and headers, take a location fix, write
 * the numbered log and try the device helpers. The first two tests drive a full session or a local
 * HTTP server and shut them down in finally blocks.
 */
package com.torrazo.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import app.client.ClientManager;
import app.client.http.HttpManager;
import app.common.RequestChannel;
import app.runtime.client.http.UrlParameters;
import app.runtime.client.remote.RequestHeaders;
import com.sun.net.httpserver.HttpServer;
import com.torrazo.unipaas.gui.MgValue;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreApplicationTest {
	private CoreApplication app;

	@Before
	public void setUp() {
		app = CoreApplication.getInstance();
	}

	@Test
	public void appCallsReachTheFormAndTheServer() throws Exception {
		StartTest.startStandIn();
		List<String> sent = Collections.synchronizedList(new ArrayList<>());
		try {
			StartTest.launch(true);
			StartTest.typeUrl(StartTest.url);
			// Robolectric does not start activities by itself, so the window the launch asked for
			// is built here from that intent.
			Robolectric.buildActivity(EmptyWindow.class, StartTest.window()).setup(); // the host's part
			int form = ClientManager.getInstance().getCurrentTask().getFormNumber();
			StartTest.idleUntil(() -> app.getControlByName("Name", form) != null);
			assertEquals("World", ((TextView) app.getControlByName("Name", form)).getText().toString());
			assertNull(app.getControlByName("Nope", form));
			assertNull(app.getControlByName("Name", form + 1));
			RequestChannel channel = HttpManager.getInstance().getChannel();
			// Wraps the live channel so every request still goes through, while the POSTs are also
			// recorded.
			HttpManager.getInstance().setChannel((url, body, headers, timeout) -> {
				if (body != null) { // a POST of commands: what the URL adds after reqid, the headers, the commands
					// The body is Base64 text inside xml tags, so stripping those tags leaves the
					// encoded commands, which are decoded here as UTF-8.
					String commands = new String(Base64.getDecoder().decode(body.replaceAll("</?xml[^>]*>", "")), "UTF-8");
					sent.add(url.replaceAll(".*reqid=\\d+", "") + headers + commands);
				}
				return channel.send(url, body, headers, timeout);
			});
			app.addCustomURLParameter("lang", "en");
			app.addCustomHeaderToRequest("X-Tenant", "acme");
			app.invokeUserEvent("Refresh", "a", "b");
			app.invokeExternalEvent("Ping");
			// Each event goes out in a POST of its own, in the order the events were raised.
			StartTest.idleUntil(() -> sent.size() == 2);
			// The recorded string starts with the custom parameter after reqid and then the header
			// map's text, so both reach this request.
			assertTrue(sent.get(0), sent.get(0).matches("&lang=en\\{X-Tenant=acme\\}.*<command type=\"event\" task=\"\\d+\" code=\"0\" "
					+ "user=\"Refresh\"><arg val=\"a\"/><arg val=\"b\"/></command>.*"));
			assertTrue(sent.get(1), sent.get(1).contains("code=\"0\" external=\"Ping\"/>"));
		} finally {
			new StartTest().clear();
			StartTest.stopStandIn();
		}
	}

	@Test
	public void customParametersAndHeadersGoOnTheWireEmptyOnesAreIgnored() throws Exception {
		List<String> seen = new ArrayList<>();
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			seen.add(ex.getRequestURI().getRawQuery() + " " + ex.getRequestHeaders().getFirst("X-Tenant") + " "
					+ ex.getRequestHeaders().containsKey("X-None"));
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		try {
			app.addCustomURLParameter("lang", "en us");
			// The empty name, the null value and the empty header value are all left off the wire,
			// as the expected query and the false for X-None show.
			app.addCustomURLParameter("", "x");
			app.addCustomURLParameter("skip", null);
			app.addCustomHeaderToRequest("X-Tenant", "acme");
			app.addCustomHeaderToRequest("X-None", "");
			app.createOkHttpClient(); // as the splash screen does
			String url = "http://localhost:" + server.getAddress().getPort() + "/req?a=1";
			assertEquals("ok", HttpManager.getInstance().send(url, "<r/>"));
			// The URL's own a=1 stays first, and the space in "en us" is form-encoded as a plus.
			assertEquals("[a=1&lang=en+us acme false]", seen.toString());
		} finally {
			server.stop(0);
			UrlParameters.reset();
			RequestHeaders.reset();
		}
	}

	@Test
	public void locationListenerTakesOneFixAndWakesTheWaiter() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The listener writes its fix into whatever MgValue g_mg_value holds, so the test keeps a
		// reference to read the fix back.
		MgValue value = app.g_mg_value = new MgValue();
		app.g_locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, app.locationListener);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		EmptyWindowTest.answerWaiter(app.g_LocationMutex, () -> {
			shadowOf(app.g_locManager).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
		});
		assertEquals(51.5, value.location.getLatitude(), 0);
		Location later = new Location(fix);
		later.setLatitude(10);
		// A second fix leaves the latitude at 51.5, so only the first fix is taken.
		shadowOf(app.g_locManager).simulateLocation(later);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(51.5, value.location.getLatitude(), 0);
	}

	@Test
	public void writeLogNumbersOnlyTheLinesWritten() throws Exception {
		File log = new File(Environment.getExternalStoragePublicDirectory("MagicSetup"), "Magic_LogFile.txt");
		// With a directory at the log's path the first write fails, and the numbering below still
		// starts at 0.
		log.mkdirs(); // a folder in its place: the write fails
		app.WriteLog("lost ", "line");
		log.delete();
		app.WriteLog("Start ", "run");
		app.WriteLog("Error: ", "x");
		assertEquals("0)Start run\r\n1)Error: x\r\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void deviceHelpers() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// This is 3 GiB plus 1 MiB less one byte. 3221225472 / 1048576 = 3072 and the remainder is
		// dropped, so FreeRam reports whole megabytes rounded down.
		memory.availMem = 3221225472L + 1048575L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(3072, app.FreeRam());
		// Each frame becomes class, method, a colon, the line and "In file" with the file name,
		// and null is printed as it is. The frames are joined with nothing between them.
		assertEquals("a.B run:42 In file B.javac.D <init>:-1 In file null", CoreApplication.StackTraceToString(
				new StackTraceElement("a.B", "run", "B.java", 42), new StackTraceElement("c.D", "<init>", null, -1)));
		// An unknown user-defined function answers an empty string.
		assertEquals("", app.userDefinedFunction("F"));
		assertNull(app.getControlByName("Name", 0)); // no task runs
	}
}
