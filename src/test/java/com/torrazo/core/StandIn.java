package com.torrazo.core;

import static com.torrazo.core.StartTest.idleUntil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests that run the stand-in's program: the stand-in starts once for the class, as StartTest starts it. */
public abstract class StandIn {
	@BeforeClass
	public static void startStandIn() throws Exception {
		StartTest.startStandIn();
	}

	@AfterClass
	public static void stopStandIn() {
		StartTest.stopStandIn();
	}

	/** Ends the session the test started and clears the runtime (StartTest's clean-up). */
	@After
	public void clear() throws Exception {
		new StartTest().clear();
	}

	/** Launches the app and types the stand-in's URL; gives Main's window once its form shows. */
	static EmptyWindow startMain() throws Exception {
		StartTest.launch(true);
		StartTest.typeUrl(StartTest.url);
		return form();
	}

	/** Builds the window the program opens and waits until its form shows; gives the window. */
	static EmptyWindow form() throws Exception {
		StartTest.window();
		EmptyWindow window = (EmptyWindow) CoreApplication.getInstance().currentActivity;
		idleUntil(() -> window.getForm() != null && CoreApplication.getInstance().getFilter().isEnabled());
		return window;
	}
}
