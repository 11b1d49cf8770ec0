/*
 * Runs LocationProvider.showMessageBox on a worker thread for each of six button sets and for each
 * button in a set. The worker blocks while the main looper shows the runtime's dialog; the test
 * checks the labels, presses one button and compares the code the worker returns. "Yes" is given
 * the translation "Ja" first, so the sets that contain it show Ja.
 */
package com.torrazo.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import app.client.ClientManager;
import app.menu.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {
	/**
	 * Android's dialog button slots, in the order the labels fill them when a dialog has three
	 * buttons.
	 */
	static final int[] SLOTS = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE };

	@Test
	public void eachButtonSetShowsTranslatedLabelsAndWakesTheWorkerWithThePressedButtonsCode() throws Exception {
		CoreApplication app = CoreApplication.getInstance();
		app.StartProgram = true;
		app.currentActivity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ClientManager.getInstance().getRequestStore().addTranslation("Yes", "Ja");
		String[][] labels = { { "OK" }, { "OK", "Cancel" }, { "Abort", "Retry", "Ignore" }, { "Ja", "No", "Cancel" },
				{ "Ja", "No" }, { "Retry", "Cancel" } };
		int[][] codes = { { 1 }, { 1, 2 }, { 3, 4, 5 }, { 6, 7, 2 }, { 6, 7 }, { 4, 2 } };
		for (int set = 0; set < labels.length; set++) {
			for (int pressed = 0; pressed < labels[set].length; pressed++) {
				// set runs from 0 to 5, so it never reaches bit 32, and the two parts combine
				// without overlap.
				int style = set | 32;
				int[] result = { -1 };
				Thread worker = new Thread(() -> result[0] = LocationProvider.showMessageBox(null, "Title", "Text", style));
				worker.start();
				// The worker posts the dialog to the main looper, so the loop idles the looper
				// until the runtime sets currentDialog.
				while (app.currentDialog == null) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(5);
				}
				int count = labels[set].length;
				Button button = null;
				for (int i = 0; i < count; i++) {
					// One label goes to the positive slot. Two labels go to negative, then
					// positive (i*2 gives slots 0 and 2). Three labels fill negative, neutral and
					// positive in order.
					Button slot = app.currentDialog.getButton(SLOTS[count == 1 ? 2 : count == 2 ? i * 2 : i]);
					assertEquals(labels[set][i], slot.getText().toString());
					if (i == pressed)
						button = slot;
				}
				button.performClick();
				// The worker stays blocked until the main looper handles the press, so the loop
				// idles the looper until showMessageBox returns.
				while (worker.isAlive()) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(5);
				}
				// For example, set 2 with Retry pressed (index 1) must return 4.
				assertEquals(codes[set][pressed], result[0]);
			}
		}
	}
}
