/*
 * Checks MgRadioPanel as a segmented control: items become ToggleButtons tagged with their index,
 * at most one segment is checked, disabled segments take gray text, and the horizontal and
 * vertical alignments combine into one gravity. Each test hosts the panel in a FrameLayout of a
 * Robolectric activity and runs the main looper after setItems before reading the segments.
 */
package com.torrazo.richclient.SegmentedControl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.magic.java.elemnts.ContentAlignmentEnum.ContentAlignment;
import com.magic.java.elemnts.Font;
import com.torrazo.core.R;
import com.torrazo.unipaas.gui.low.ViewTag;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MgRadioPanelTest {
	/**
	 * Checked state of each child, in child order.
	 */
	static boolean[] checked(MgRadioPanel panel) {
		boolean[] states = new boolean[panel.getChildCount()];
		for (int i = 0; i < states.length; i++)
			states[i] = ((ToggleButton) panel.getChildAt(i)).isChecked();
		return states;
	}

	@Test
	public void itemsBecomeSegmentsAndExactlyTheSelectedOneIsChecked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		MgRadioPanel panel = new MgRadioPanel(activity, false);
		parent.addView(panel);
		activity.setContentView(parent);
		// Selecting before any item exists leaves the index at 0.
		panel.setSelectedSegmentIndex(1);
		assertEquals(0, panel.getSelectedSegmentIndex());
		panel.setFont(new Font(Typeface.DEFAULT, 12));
		panel.setItems(new ArrayList<>(Arrays.asList("S", "M", "L")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, panel.getChildCount());
		ToggleButton large = (ToggleButton) panel.getChildAt(2);
		assertEquals("L", large.getText().toString());
		// Each segment's ViewTag records its index.
		assertEquals(2, ((ViewTag) large.getTag()).segmentIndex);

		panel.setSelectedSegmentIndex(1);
		assertArrayEquals(new boolean[] { false, true, false }, checked(panel));
		// Clicking a segment selects it; clicking it again keeps it checked instead of turning it
		// off.
		large.performClick();
		assertEquals(2, panel.getSelectedSegmentIndex());
		large.performClick();
		assertArrayEquals(new boolean[] { false, false, true }, checked(panel));
		// -1 unchecks every segment.
		panel.setSelectedSegmentIndex(-1);
		assertArrayEquals(new boolean[3], checked(panel));

		// A null item list rebuilds the segments: there are still three children, but they are new
		// views.
		panel.setItems(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, panel.getChildCount());
		assertNotSame(large, panel.getChildAt(2));
		panel.setEnableRadioButtons(false);
		assertFalse(panel.getChildAt(0).isEnabled());
		// With radio buttons disabled and a null text color, the segments' text is gray.
		panel.setEnabled(false);
		panel.setTextColor(null);
		assertEquals(Color.GRAY, ((ToggleButton) panel.getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void segmentsTakeTheHorizontalAndTheVerticalAlignmentTogether() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MgRadioPanel panel = new MgRadioPanel(activity, false);
		FrameLayout parent = new FrameLayout(activity);
		parent.addView(panel);
		activity.setContentView(parent);
		panel.setFont(new Font(Typeface.DEFAULT, 12));
		// MIDDLE_RIGHT supplies the horizontal part and BOTTOM_CENTER the vertical part; together
		// they give BOTTOM_RIGHT, which is also stored in the button's ContentAlignment tag.
		panel.setHorizontalContentAlignment(ContentAlignment.MIDDLE_RIGHT);
		panel.setVerticalContentAlignment(ContentAlignment.BOTTOM_CENTER);
		panel.setItems(new ArrayList<>(Arrays.asList("S")));
		shadowOf(Looper.getMainLooper()).idle();
		ToggleButton button = (ToggleButton) panel.getChildAt(0);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, button.getGravity());
		assertEquals(ContentAlignment.BOTTOM_RIGHT, button.getTag(R.id.ContentAlignment));
	}
}
