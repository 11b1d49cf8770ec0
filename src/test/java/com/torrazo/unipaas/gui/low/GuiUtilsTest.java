/*
 * Checks GuiUtils' conversion of units at set DPI values, the input types and IME actions it puts
 * on an MgTextBox, and when refreshFilter re-enables the application's Filter. The tests change
 * shared state (GuiUtils.dpi, the default locale and the application's filter), and the first two
 * reset theirs when done.
 */
package com.torrazo.unipaas.gui.low;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.torrazo.controls.MgTextBox;
import com.torrazo.core.CoreApplication;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuiUtilsTest {
	@Test
	public void unitsConvertAtTheDeviceDpiTruncating() {
		// The expected values match units × dpi / 96, truncated, where true picks 480 and false
		// 160: 10×480/96 = 50, 10×160/96 = 16.67 → 16, 49×96/480 = 9.8 → 9, 49×96/160 = 29.4 → 29.
		GuiUtils.dpi = new float[] { 160, 480 };
		assertEquals(50, GuiUtils.toPixels(10, true));
		assertEquals(16, GuiUtils.toPixels(10, false));
		assertEquals(10, GuiUtils.toDpUnits(50, true));
		assertEquals(9, GuiUtils.toDpUnits(49, true));
		assertEquals(29, GuiUtils.toDpUnits(49, false));
		// Clears the static DPI so later tests don't see these values.
		GuiUtils.dpi = null;
	}

	@Test
	public void keyboardTypesAndImeActionsSetTheTextBox() {
		MgTextBox box = new MgTextBox(CoreApplication.getInstance());
		String[] names = { "numeric", "url", "numberpad", "phonepad", "namephonepad", "email" };
		int[] types = { InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_CLASS_NUMBER,
				InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS };
		for (int i = 0; i < names.length; i++) {
			// Names are passed in upper case, so matching ignores case.
			GuiUtils.setKeyboardType(box, names[i].toUpperCase());
			assertEquals(names[i], types[i], box.getInputType());
		}
		// Under the US locale, ime_force_off leaves the email type as it was.
		GuiUtils.setKeyboardType(box, "ime_force_off");
		assertEquals(types[5], box.getInputType());
		GuiUtils.setPasswordMode(box);
		// Password mode adds the no-suggestions and visible-password flags to a text type.
		assertEquals(types[5] | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, box.getInputType());
		GuiUtils.setKeyboardType(box, "phonepad");
		GuiUtils.setPasswordMode(box);
		// A phone type stays unchanged in password mode.
		assertEquals(InputType.TYPE_CLASS_PHONE, box.getInputType());

		// Under the Japanese locale, ime_force_off on a new box gives text with visible password,
		// but after url it keeps the url type.
		Locale.setDefault(Locale.JAPAN);
		try {
			MgTextBox japanese = new MgTextBox(CoreApplication.getInstance());
			GuiUtils.setKeyboardType(japanese, "ime_force_off");
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, japanese.getInputType());
			GuiUtils.setKeyboardType(japanese, "url");
			GuiUtils.setKeyboardType(japanese, "ime_force_off");
			assertEquals(types[1], japanese.getInputType());
		} finally {
			// Restores the US locale even if an assert fails.
			Locale.setDefault(Locale.US);
		}

		String[] actions = { "go", "next", "previous", "search", "done" };
		int[] options = { EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_PREVIOUS,
				EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE };
		for (int i = 0; i < actions.length; i++) {
			GuiUtils.setImeAction(box, actions[i]);
			assertEquals(options[i], box.getImeOptions());
		}
		// An unknown action name falls back to DONE.
		GuiUtils.setImeAction(box, "jump");
		assertEquals(EditorInfo.IME_ACTION_DONE, box.getImeOptions());
	}

	@Test
	public void refreshFilterReenablesOnlyAnEnabledFilterThatIsNotSuspended() {
		Filter filter = new Filter();
		CoreApplication.getInstance().setFilter(filter);
		// A disabled filter is left alone and false is returned.
		assertFalse(GuiUtils.refreshFilter());
		filter.setEnabled(true);
		// An enabled filter is switched off and true is returned; it comes back on when the main
		// looper runs the posted work.
		assertTrue(GuiUtils.refreshFilter());
		assertFalse(filter.isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(filter.isEnabled());
		// A paused filter is not refreshed; resume(true) turns it back on.
		filter.pause();
		assertFalse(GuiUtils.refreshFilter());
		filter.resume(true);
		assertTrue(filter.isEnabled());
	}
}
