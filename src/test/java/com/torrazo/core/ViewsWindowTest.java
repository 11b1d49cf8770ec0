/*
 * Opens the Views task's window from Main's navigation drawer and checks how its browser, group
 * box, toggle, table column, segmented radio and subform behave and what they send to the server.
 * open() starts Main through the inherited startMain, then wraps the HTTP channel so every request
 * body is decoded into sent, which awaitSent polls for an expected event text. view(int) finds the
 * Android view of one of the window form's controls by index. The tests build the Views activity
 * from the started intent themselves, and destroyed() and clear() destroy it after it finishes,
 * before the inherited clear ends the session.
 */
package com.torrazo.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.client.http.HttpManager;
import app.common.RequestChannel;
import app.task.Task;
import app.ui.tree.TreeNode;

import com.torrazo.controls.*;
import com.torrazo.richclient.SegmentedControl.MgRadioPanel;
import com.torrazo.unipaas.gui.low.BaseViewFactory;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.ViewLookup;
import com.torrazo.unipaas.management.gui.FormBase;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The Views task of the stand-in's application (a browser, a group, a table and a subform), opened from Main's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ViewsWindowTest extends StandIn {
	/**
	 * Decoded request bodies; synchronized so the channel's recording and the polling in awaitSent
	 * can run on different threads.
	 */
	final List<String> sent = Collections.synchronizedList(new ArrayList<>());
	ActivityController<EmptyWindow> views;
	EmptyWindow window;

	/** Starts Main from the stand-in, chooses its drawer's Views entry and builds the window (the host's part). */
	void open() throws Exception {
		CoreApplication app = CoreApplication.getInstance();
		startMain();
		RequestChannel channel = HttpManager.getInstance().getChannel();
		// Requests with a body are recorded after any xml and /xml tags are removed and the rest
		// is Base64-decoded as UTF-8; every request then goes on to the earlier channel.
		HttpManager.getInstance().setChannel((url, body, headers, timeout) -> {
			if (body != null)
				sent.add(new String(Base64.getDecoder().decode(body.replaceAll("</?xml[^>]*>", "")), "UTF-8"));
			return channel.send(url, body, headers, timeout);
		});
		((ListView) ((EmptyWindow) app.currentActivity).getNavigationDrawer().getChildAt(1)).performItemClick(null, 5, 38);
		// Holds the intent of the window that the drawer's list item (child 1, position 5) opens.
		Intent[] next = new Intent[1];
		StartTest.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		views = Robolectric.buildActivity(EmptyWindow.class, next[0]).setup();
		window = views.get();
		// The window is ready once control 7, the subform, holds two child views.
		StartTest.idleUntil(() -> ((ViewGroup) view(7)).getChildCount() == 2);
	}

	<T> T view(int control) {
		// Unchecked cast to the type the caller assigns to, so a wrong control index fails with
		// ClassCastException at the caller.
		return (T) ViewLookup.getInstance().findView(FormWindowTest.form(window).getControlAt(control));
	}

	void awaitSent(String part) throws InterruptedException {
		StartTest.idleUntil(() -> sent.stream().anyMatch(request -> request.contains(part)));
	}

	/** Destroys the Views window once it finishes (the host's part); true when it is destroyed. */
	boolean destroyed() {
		// Destroys only a window that is finishing and not yet destroyed, so repeated polling
		// destroys it once.
		if (views.get().isFinishing() && !views.get().isDestroyed())
			views.destroy();
		return views.get().isDestroyed();
	}

	@After
	public void clear() throws Exception {
		// Null when a test failed before open() built the window.
		if (views != null) {
			views.get().finish();
			StartTest.idleUntil(this::destroyed);
		}
		// The inherited clear runs only after the Views window is gone.
		super.clear();
	}

	@Test
	public void backGoesBackInTheBrowserFirstAndItsJavaScriptFollowsTheMetaData() throws Exception {
		open();
		MgWebBrowser browser = view(0);
		assertTrue(browser.getSettings().getJavaScriptEnabled());
		// With history to go back to, back goes to the browser and the key is consumed.
		shadowOf(browser).setCanGoBack(true);
		assertTrue(window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(browser).getGoBackInvocations());
		// Without history, back reaches the runtime, which sends key 27 to the server exactly
		// once.
		shadowOf(browser).setCanGoBack(false);
		window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitSent("key=\"27\"");
		assertEquals(1, sent.stream().filter(request -> request.contains("key=\"27\"")).count());
		Bundle metaData = new Bundle();
		metaData.putBoolean("WebviewJavaScriptEnabled", false);
		shadowOf(window.getPackageManager()).getInternalMutablePackageInfo(window.getPackageName()).applicationInfo.metaData = metaData;
		// Browsers created after the meta data change start with JavaScript off.
		assertFalse(BaseViewFactory.createBrowser(window).getSettings().getJavaScriptEnabled());
	}

	@Test
	public void rotationKeepsTheWindowWithItsFormAndPlacesTheFormAnew() throws Exception {
		open();
		MyForm form = window.getForm();
		View button = view(8);
		// A 1×1 placeholder size, so the 80-unit width checked after rotation can only come from
		// placing the form again.
		button.setLayoutParams(new ViewGroup.MarginLayoutParams(1, 1));
		// Landscape configuration with the screen's width and height swapped.
		Configuration landscape = new Configuration(window.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		landscape.screenWidthDp = window.getResources().getConfiguration().screenHeightDp;
		landscape.screenHeightDp = window.getResources().getConfiguration().screenWidthDp;
		views.configurationChange(landscape);
		// The controller keeps the same activity and form across the change, and the button stays
		// inside the form.
		assertSame(window, views.get());
		assertSame(form, window.getForm());
		assertSame(form, button.getParent());
		assertEquals(GuiUtils.toPixels(80, false), button.getLayoutParams().width);
		// Back still sends key 27 after the rotation.
		window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitSent("key=\"27\"");
	}

	@Test
	public void subformShowsItsTaskFormInsideAndItsControlsEventsReachTheServer() throws Exception {
		open();
		Subform subform = view(7);
		// Control 7 is linked to the subform's own task; that task's form has the text box at 0
		// and the label at 1.
		FormBase part = (FormBase) ((TreeNode) FormWindowTest.form(window).getControlAt(7)).getLinkedTask().getForm();
		MgTextBox pick = (MgTextBox) ViewLookup.getInstance().findView(part.getControlAt(0));
		TextView picked = (TextView) ViewLookup.getInstance().findView(part.getControlAt(1));
		// The inner form's text box sits directly in the Subform view, 85 units wide.
		assertSame(subform, pick.getParent());
		assertEquals(GuiUtils.toPixels(85, false), pick.getLayoutParams().width);
		assertEquals("Picked Kiwi", picked.getText().toString());
		pick.requestFocus();
		pick.setText("Fig");
		pick.clearFocus();
		// Leaving the text box sends an event carrying the subform task's control and its new
		// value; the exact event text is awaited.
		awaitSent("task=\"72\" code=\"1053\" ctl=\"0\" value=\"Fig\"");
		// The server's reply updates the label.
		StartTest.idleUntil(() -> picked.getText().toString().equals("Picked Fig"));
		// Control 8 ends the window; the test waits until the window is destroyed and the
		// subform's task is closed.
		this.<View>view(8).performClick();
		StartTest.idleUntil(() -> destroyed() && !((Task) part.getTask()).isOpen());
	}

	/**
	 * Native graphics mode, so drawing produces real pixels for the caption and background checks.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void toggleGroupTableAndRadioShowWhatTheirPropertiesGive() throws Exception {
		open();
		ToggleButton toggle = view(2);
		assertEquals("Sound", toggle.getText().toString());
		// The caption stays Sound after the click.
		toggle.performClick();
		assertEquals("Sound", toggle.getText().toString());
		MgGroupBox group = view(1);
		// Draws the group box into a bitmap and looks for any non-transparent pixel in x 3 to 59
		// and y 3 to 29, where the caption is expected.
		Bitmap drawn = Bitmap.createBitmap(group.getWidth(), group.getHeight(), Bitmap.Config.ARGB_8888);
		group.draw(new Canvas(drawn));
		boolean caption = false;
		for (int x = 3; x < 60; x++)
			for (int y = 3; y < 30; y++)
				caption |= drawn.getPixel(x, y) != 0;
		assertTrue(caption);
		TableControl table = view(4);
		ColumnField title = view(5);
		// The column's title view sits inside the table's header.
		assertSame(table.getHeader(), title.getParent());
		assertTrue(title.isShown());
		assertEquals("Fruit", title.getText().toString());
		assertEquals(GuiUtils.toPixels(180, false), title.getLayoutParams().width);
		MgRadioPanel radio = view(3);
		// The second segment is selected; its background draws differently from the first, while
		// the two unselected segments draw alike.
		assertEquals(1, radio.getSelectedSegmentIndex());
		assertFalse(drawn(radio.getChildAt(0).getBackground()).sameAs(drawn(radio.getChildAt(1).getBackground())));
		assertTrue(drawn(radio.getChildAt(0).getBackground()).sameAs(drawn(radio.getChildAt(2).getBackground())));
	}

	/**
	 * Renders a drawable into a 60×60 bitmap so two backgrounds can be compared pixel by pixel
	 * with sameAs.
	 */
	static Bitmap drawn(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 60, 60);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
