package com.torrazo.core;

import static com.torrazo.core.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import app.task.DataContainer;
import app.task.DataContainerTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A program's run against the application server stand-in: a called program, a second launch. */
@RunWith(RobolectricTestRunner.class)
public class ProgramRunTest extends StandIn {
	static void click(EmptyWindow window, int control) {
		((View) FormWindowTest.view(window, control)).performClick();
	}

	@Test
	public void closingACalledProgramLeavesItsCallerCurrent() throws Exception {
		EmptyWindow main = startMain();
		shadowOf(main).clickMenuItem(31);
		EmptyWindow orders = form();
		assertEquals("Orders", orders.getTitle().toString());
		click(orders, 1);
		idleUntil(orders::isFinishing);
		DataContainer container = DataContainerTable.getInstance().getMain();
		assertFalse(container.isAborting());
		assertTrue(container.getTask(0).isOpen());
		assertEquals(1, container.getTasksCount());
		assertFalse(main.isFinishing());
		assertSame(main, CoreApplication.getInstance().currentActivity);
	}

	/** Orders' picture is one the app bundles (test assets: cache/seal.png); the stand-in has no such file to send. */
	@Test
	public void bundledPictureIsReadFromTheCacheWithNoRequest() throws Exception {
		shadowOf(startMain()).clickMenuItem(31);
		ImageView seal = FormWindowTest.view(form(), 2);
		idleUntil(() -> seal.getDrawable() != null);
		assertEquals(12, seal.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void secondLaunchAfterTheProgramEndedShowsOnlyThePromptAndStartsMain() throws Exception {
		SplashScreenActivity splash = launch(true);
		typeUrl(url);
		click(form(), 9);
		idleUntil(splash::isFinishing);
		launch(true);
		typeUrl(url);
		EmptyWindow main = form();
		assertEquals("Main", main.getTitle().toString());
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		click(main, 9); // its events reach the server: Close ends the program again
		idleUntil(CoreApplication.getInstance().MainAct::isFinishing);
	}
}
