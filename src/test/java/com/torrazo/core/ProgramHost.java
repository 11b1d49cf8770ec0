/*
 * Base for tests that run program Main with server answers from the subclass. start clears the
 * runtime and sends the HTTP channel's GETs (null body) to fetch. It decodes each post, records it
 * in requests and passes it to answer, then starts the client with fixed arguments. await is the
 * host's loop, run until a condition holds, and stop runs after each test to finish the windows,
 * abort the main container and wait for the runtime's threads to end.
 */
package com.torrazo.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import app.client.ClientManager;
import app.client.http.HttpManager;
import app.task.DataContainerTable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs program Main as the README's example starts it, with the server's answers given by the
 * test, and does the host's part: builds the windows the program starts, keeps the other intents
 * it launches and destroys the windows it finishes.
 */
public abstract class ProgramHost {
	/**
	 * The channel appends from the runtime's threads while tests read, so both sides synchronize
	 * on this list.
	 */
	public final List<String> requests = new ArrayList<>();
	/**
	 * Index 0 is the first window Main opens, and later windows follow in the order their intents
	 * arrive.
	 */
	public final List<ActivityController<EmptyWindow>> windows = new ArrayList<>();
	public final List<Intent> launched = new ArrayList<>();
	public CoreApplication app;
	/**
	 * When true, each window intent gets the isNavigationDrawer extra before its activity is
	 * built.
	 */
	boolean drawer;

	/** The server's answer to a GET of url (the session's start, a menu table). */
	abstract String fetch(String url);

	/** The server's answer to the commands the runtime posts (decoded). */
	abstract String answer(String request);

	public EmptyWindow start() throws Exception {
		app = CoreApplication.getInstance();
		app.ClearOldData();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		app.StartProgram = true;
		app.currentActivity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		app.SetMainAct((SplashScreenActivity) app.currentActivity);
		HttpManager.getInstance().setChannel((url, body, headers, timeout) -> {
			if (body == null)
				return fetch(url);
			// The regex strips opening and closing xml tags, attributes included, leaving only the
			// Base64 text to decode as UTF-8.
			String request = new String(Base64.getDecoder().decode(body.replaceAll("</?xml[^>]*>", "")), StandardCharsets.UTF_8);
			synchronized (requests) {
				requests.add(request);
			}
			return answer(request);
		});
		ClientManager.getInstance().startWithArgs(new String[] { "appname=Demo", "prgname=Main", "server=stand-in",
				"protocol=http", "requester=req" });
		// Main's first window counts as ready only once its form is set and the runtime's filter
		// is enabled.
		await(() -> windows.size() > 0 && windows.get(0).get().getForm() != null && app.getFilter().isEnabled());
		return windows.get(0).get();
	}

	public void await(BooleanSupplier done) throws Exception {
		// 500 rounds with a 10 ms sleep each, so about five seconds plus idling time before the
		// test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// At most one started intent is taken per round. EmptyWindow intents become built
			// activities, and any other intent is kept in launched.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(EmptyWindow.class.getName()))
				windows.add(Robolectric.buildActivity(EmptyWindow.class, drawer ? next.putExtra("isNavigationDrawer", true) : next).setup());
			else if (next != null)
				launched.add(next);
			// ActivityController runs a lifecycle step only when asked, so a window the runtime
			// finished is destroyed here.
			for (ActivityController<EmptyWindow> window : windows)
				if (window.get().isFinishing() && !window.get().isDestroyed())
					window.destroy();
			if (done.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	public void awaitRequest(String part) throws Exception {
		await(() -> {
			synchronized (requests) {
				return requests.stream().anyMatch(request -> request.contains(part));
			}
		});
	}

	@After
	public void stop() throws Exception {
		// app is null when the test never called start, and then there is nothing to end.
		if (app == null)
			return;
		for (ActivityController<EmptyWindow> window : windows)
			if (!window.get().isDestroyed())
				window.get().finish();
		// The windows must close first. Only then is the main container set to abort, and the loop
		// waits for the runtime's thread group to empty.
		await(() -> app.g_Windows.isEmpty());
		DataContainerTable.getInstance().getMain().setAborting(true);
		await(() -> app.g_ThreadGroup.activeCount() == 0);
		app.ClearOldData();
	}
}
