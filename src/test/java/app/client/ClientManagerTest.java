/*
 * Robolectric tests of ClientManager. Each test starts after the splash activity is set up, and
 * afterwards the pending main-looper work runs and old data is cleared. Arguments become execution
 * properties, read through copyExecProps. The tests cover argument forms, timeouts in seconds with
 * defaults, log mode letters, where the server URL is taken from, the check for missing parameters
 * with the requester path, and task info filled from a taskURL response.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.client.data.ResponseAttributes;
import app.rtf.Logger.LogLevel;
import app.task.DataContainer;
import app.task.DataContainerTable;
import app.task.MessageType;
import app.task.Task;

import com.torrazo.core.CoreApplication;
import com.torrazo.core.SplashScreenActivity;
import com.torrazo.core.StandIn;
import com.torrazo.core.StartTest;

import java.io.File;
import java.nio.file.Files;
import java.util.NoSuchElementException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the start rests on: arguments, properties, timeouts, log modes, URL precedence, task info. */
@RunWith(RobolectricTestRunner.class)
public class ClientManagerTest extends StandIn {
	/**
	 * A Java XML properties document with only appname "A". Tests make variants by replacing "A<"
	 * with another letter.
	 */
	private static final String PROPS = "<?xml version=\"1.0\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
			+ "<properties><entry key=\"appname\">A</entry></properties>";
	private ClientManager manager;

	/** The splash screen (storage permission not granted) is the runtime's main activity. */
	@Before
	public void launch() {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		manager = ClientManager.getInstance();
	}

	@After
	public void clear() {
		// Pending main-looper work runs before the data is cleared.
		shadowOf(Looper.getMainLooper()).idle();
		CoreApplication.getInstance().ClearOldData();
	}

	private String property(String key) {
		return manager.copyExecProps().getProperty(key);
	}

	@Test
	public void parseArgumentsBranches() throws Exception {
		// name=value pairs alone load nothing to connect with
		assertFalse(manager.parseArguments(new String[] { "appname=B", "a=", "b=c=d", "StartedFromStudio" }));
		// "a=" stores an empty string, "b=c=d" stores nothing under b, and a bare
		// StartedFromStudio sets the static flag.
		assertEquals("B", manager.getAppName());
		assertEquals("", property("a"));
		assertNull(property("b"));
		assertTrue(ClientManager.isStartedFromStudio());
		// invalid XML and a missing /ini= file are skipped
		assertFalse(manager.parseArguments(new String[] { "<properties>", "/ini=/nowhere.properties|StartedFromStudio" }));
		// A whole properties document passed as an argument makes parseArguments return true.
		assertTrue(manager.parseArguments(new String[] { PROPS }));
		assertEquals("A", property("appname"));
		// A leading "%3c" is read as '<', so the percent-encoded document sets appname to "C".
		assertTrue(manager.parseArguments(new String[] { "%3c" + PROPS.substring(1).replace("A<", "C<") }));
		assertEquals("C", property("appname"));
		// "/ini=" names a file that holds the properties document, which here sets "D".
		File ini = File.createTempFile("execution", ".properties");
		Files.write(ini.toPath(), PROPS.replace("A<", "D<").getBytes("UTF-8"));
		assertTrue(manager.parseArguments(new String[] { "/ini=" + ini }));
		assertEquals("D", property("appname"));
	}

	@Test
	public void timeoutsAreSecondsWithDefaults() {
		// The defaults are 30000 ms and 2000 ms. Zero or negative values keep the defaults, and
		// positive values are seconds times 1000: 45 gives 45000 and 5 gives 5000.
		assertEquals(30000, manager.getFirstRequestTimeout());
		assertEquals(2000, manager.getUrlTimeout());
		manager.parseArguments(new String[] { "FirstHTTPRequestTimeout=0", "URLRetrievalTimeout=-1" });
		assertEquals(30000, manager.getFirstRequestTimeout());
		assertEquals(2000, manager.getUrlTimeout());
		manager.parseArguments(new String[] { "FirstHTTPRequestTimeout=45", "URLRetrievalTimeout=5" });
		assertEquals(45000, manager.getFirstRequestTimeout());
		assertEquals(5000, manager.getUrlTimeout());
		manager.parseArguments(new String[] { "URLRetrievalTimeout=x" });
		// A non-numeric value is accepted by parseArguments and only fails when the timeout is
		// read.
		try {
			manager.getUrlTimeout();
			throw new AssertionError();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void parseModeReadsTheLevelsPrefix() {
		// "SERVER#" maps to SERVER_MESSAGES and "SERVER" to SERVER. "Support" and "Q" map to
		// SUPPORT, G to GUI, D to DEVELOPMENT and B to BASIC. "X" and null map to NONE.
		assertEquals(LogLevel.SERVER_MESSAGES, manager.parseMode("SERVER#"));
		assertEquals(LogLevel.SERVER, manager.parseMode("SERVER"));
		assertEquals(LogLevel.SUPPORT, manager.parseMode("Support"));
		assertEquals(LogLevel.SUPPORT, manager.parseMode("Q"));
		assertEquals(LogLevel.GUI, manager.parseMode("G"));
		assertEquals(LogLevel.DEVELOPMENT, manager.parseMode("D"));
		assertEquals(LogLevel.BASIC, manager.parseMode("B"));
		assertEquals(LogLevel.NONE, manager.parseMode("X"));
		assertEquals(LogLevel.NONE, manager.parseMode(null));
	}

	/** Properties that lack a required one are completed from the first URL found. */
	@Test
	public void urlIsTakenFromPropertiesThenLaunchUriThenSettings() {
		// With read storage granted and no URL anywhere, a start with PROPS asks the user for the
		// URL.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		manager.startWithArgs(new String[] { PROPS });
		shadowOf(Looper.getMainLooper()).idle();
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("Please enter the application URL:", message.getText().toString());
		// A URL saved under "URL" in the default preferences is used next.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("URL", "http://localhost:1/saved").commit();
		manager.startWithArgs(new String[] { PROPS });
		assertEquals("http://localhost:1/saved", CommandsProcessorManager.getCommandsProcessor().getUrl());
		// The URL parameter of the launch URI takes precedence over the saved one.
		CoreApplication.getInstance().applicationURL = Uri.parse("torrazo://start?URL=http://localhost:1/launch");
		manager.startWithArgs(new String[] { PROPS });
		assertEquals("http://localhost:1/launch", CommandsProcessorManager.getCommandsProcessor().getUrl());
		// A url property passed in the arguments takes precedence over both.
		manager.startWithArgs(new String[] { PROPS, "url=http://localhost:1/props" });
		assertEquals("http://localhost:1/props", CommandsProcessorManager.getCommandsProcessor().getUrl());
	}

	@Test
	public void missingParamsAndRequesterPath() {
		// The leading and trailing slashes of the requester are removed: "/app/x/" gives "app/x".
		manager.parseArguments(new String[] { "appname=A", "prgname=P", "server=s", "protocol=http", "requester=/app/x/" });
		assertFalse(manager.hasMissingParams());
		assertEquals("app/x", manager.getRequesterPath());
		// After clearState, "/" gives an empty requester path and an empty server counts as
		// missing.
		manager.parseArguments(new String[] { "requester=/", "server=" });
		manager.clearState();
		assertEquals("", manager.getRequesterPath());
		assertTrue(manager.hasMissingParams());
	}

	/** Task info: the task file from the server, its "[:" places filled with the values in order. */
	@Test
	public void taskInfoFillsTheTaskFileWithTheEscapedValues() {
		Uri server = Uri.parse(StartTest.url);
		// The task file is fetched from the test server's host.
		manager.parseArguments(new String[] { "protocol=http", "server=" + server.getAuthority() });
		// Container 0 becomes the main container that the task is read from.
		DataContainerTable.getInstance().add(new DataContainer(0, null, false), 0, true);
		// The first character of values is not part of the first value ('x' here, '|' below).
		// Values are split on ';', and a backslash escapes: "a\;b" gives "a;b", "c\\d" gives
		// "c\d", and ";;" gives an empty value.
		manager.processResponse("<xml><taskURL url=\"/task/Main\" values=\"xa\\;b;c\\\\d;;4;5;6;7;8;9\"></taskURL></xml>", 0,
				MessageType.INITIAL, new ResponseAttributes());
		DataContainer main = DataContainerTable.getInstance().getMain();
		Task task = main.getTask(0);
		assertEquals("Main", task.getName());
		assertEquals("a;b", task.evaluateExpression(1, null, 0, true, null, false, null));
		assertEquals("c\\d", task.evaluateExpression(2, null, 0, true, null, false, null));
		assertEquals("", task.evaluateExpression(3, null, 0, true, null, false, null));
		// the same task again takes the new values
		manager.processResponse("<xml><taskURL url=\"/task/Main\" values=\"|1;2;3;4;5;6;7;8;9\"></taskURL></xml>", 0,
				MessageType.NORMAL, new ResponseAttributes());
		// The same task object is reused, with no second task added, and it takes the new values.
		assertSame(task, main.getTask(0));
		assertEquals(1, main.getTasksCount());
		assertEquals("3", task.evaluateExpression(3, null, 0, true, null, false, null));
		// Too few values, two here, make processing throw NoSuchElementException.
		try {
			manager.processResponse("<xml><taskURL url=\"/task/Main\" values=\"|1;2\"></taskURL></xml>", 0, MessageType.NORMAL,
					new ResponseAttributes());
			throw new AssertionError();
		} catch (NoSuchElementException expected) {
		}
	}
}
