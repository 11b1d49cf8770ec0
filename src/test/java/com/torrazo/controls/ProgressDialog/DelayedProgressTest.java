/*
 * Checks that both progress dialogs stay hidden until their delay runs out on the main looper's
 * clock, and that cancelling the pending show before then keeps them hidden for good.
 */
package com.torrazo.controls.ProgressDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import com.torrazo.core.EmptyWindow;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayedProgressTest {
	private EmptyWindow window;

	@Before
	public void setUp() {
		window = Robolectric.buildActivity(EmptyWindow.class).setup().get();
	}

	private static void advance(long millis) {
		// Moves the main looper's clock forward by millis and runs each task that falls due, which
		// is how a delayed show comes to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Hidden for the whole delay, shown when it ends. */
	private static void assertShowsAfter(Dialog dialog, long delay) {
		// With a delay of 500 the dialog is still hidden at 499 ms and showing at 500, so the show
		// lands exactly on the delay.
		advance(delay - 1);
		assertFalse(dialog.isShowing());
		advance(1);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void bothDialogsShowOnlyAfterTheirDelay() {
		assertShowsAfter(new SpinnerProgressDialog(window, 500, "Wait", "Loading"), 500);
		assertShowsAfter(new TransparentProgressDialog(window, 800), 800);
	}

	@Test
	public void cancelBeforeTheDelayKeepsThemHidden() {
		SpinnerProgressDialog spinner = new SpinnerProgressDialog(window, 500, "Wait", "Loading");
		TransparentProgressDialog transparent = new TransparentProgressDialog(window, 500);
		advance(200);
		spinner.cancelDelayedShow();
		transparent.cancelDelayedShow();
		// A second cancel is allowed and changes nothing.
		transparent.cancelDelayedShow();
		advance(1000);
		assertFalse(spinner.isShowing());
		assertFalse(transparent.isShowing());
	}
}
