/*
 * Starts the program through ProgramHost with a task whose form XML holds controls of many kinds.
 * The tests check the Android views built for those controls, the requests that user actions send,
 * and how server answers, keys, rotation, closing and table cells are handled. fetch returns MAIN
 * for every URL, while answer replies to later requests from the answers map. ProgramHost's
 * requests list and awaitRequest let a test wait for what was sent.
 */
package com.torrazo.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;

import app.FocusManager;
import app.task.Task;
import app.ui.tree.TreeNode;

import com.torrazo.controls.*;
import com.torrazo.richclient.SegmentedControl.MgRadioPanel;
import com.torrazo.unipaas.gui.low.*;
import com.torrazo.unipaas.management.gui.FormBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's form windows, started as the README's example starts the program. */
@RunWith(RobolectricTestRunner.class)
public class FormWindowTest extends ProgramHost {
	/**
	 * Builds one control element. attrs is pasted right after type=" and must close that quote
	 * itself, and props are read in id and value pairs. For example, c("B\"", "19", "Close") gives
	 * a B control with prop 19 set to Close. An odd number of props throws.
	 */
	static String c(String attrs, String... props) {
		StringBuilder sb = new StringBuilder("<control type=\"").append(attrs).append('>');
		for (int i = 0; i < props.length; i += 2)
			sb.append("<prop id=\"").append(props[i]).append("\" val=\"").append(props[i + 1]).append("\"/>");
		return sb.append("</control>").toString();
	}

	/**
	 * Emits one expression-10 value per line, Row 1 to Row count, and these fill the table column
	 * bound to expression 10.
	 */
	static String rows(int count) {
		StringBuilder sb = new StringBuilder();
		for (int line = 1; line <= count; line++)
			sb.append("<exp id=\"10\" line=\"").append(line).append("\" val=\"Row ").append(line).append("\"/>");
		return sb.toString();
	}

	static final String A30 = " datatype=\"A\" picture=\"30\"";
	/**
	 * Controls are numbered in their order here, from 0 for the first label to 22 for the X
	 * control, and container attributes refer to those numbers. For example, 9 sits in group 8, 11
	 * and 12 are on the two pages of tab 10, and 17 and 18 are in table 16.
	 */
	static final String CONTROLS = "<form title=\"Orders\" color=\"#336699\" titlecolor=\"#FFFFFF\">"
			+ c("L\"", "19", "Name", "21", "10", "22", "12", "23", "80", "24", "20")
			+ c("E\" exp=\"1\"" + A30, "21", "100", "22", "10", "23", "120", "24", "24")
			+ c("B\"", "19", "Close", "51", "1")
			+ c("C\" exp=\"3\"" + A30, "51", "1", "19", "Box")
			+ c("C\" exp=\"4\"" + A30, "51", "3")
			+ c("C\" exp=\"4\"" + A30, "51", "4")
			+ c("D\" exp=\"5\"" + A30, "45", "R,G,B")
			+ c("I\"")
			+ c("G\"", "21", "10", "22", "100", "23", "200", "24", "60")
			+ c("L\" container=\"8\"", "19", "Inside")
			+ c("T\" exp=\"6\"" + A30, "45", "1,2", "303", "General,More")
			+ c("E\" container=\"10\" exp=\"1\"" + A30, "2", "1")
			+ c("L\" container=\"10\"", "2", "2", "19", "Page two")
			+ c("S\"")
			+ c("W\" exp=\"7\"" + A30)
			+ c("R\" exp=\"8\"" + A30, "45", "S,M,L")
			+ c("U\"", "80", "20", "23", "200", "24", "100")
			+ c("O\" container=\"16\"", "2", "1", "23", "60")
			+ c("E\" container=\"16\" exp=\"10\"" + A30, "2", "1", "23", "60", "24", "20")
			+ c("E\" exp=\"9\"" + A30)
			+ c("E\" exp=\"11\"" + A30, "53", "0", "23", "80", "24", "24")
			+ c("E\" exp=\"12\"" + A30, "52", "1", "23", "80", "24", "24")
			+ c("X\"", "314", "1", "74", "1")
			+ "</form>";
	/**
	 * Main's data holds the expression values the controls show on load: Ann for the edit, G for
	 * the combo with items R,G,B, M for the radio, and 30 table rows.
	 */
	static final String MAIN = "<xml ctxgroup=\"7\"><task id=\"1\" ctl=\"0\" name=\"Main\"><exp id=\"1\" val=\"Ann\"/>"
			+ "<exp id=\"3\" val=\"1\"/><exp id=\"5\" val=\"G\"/><exp id=\"6\" val=\"2\"/><exp id=\"7\" val=\"about:blank\"/>"
			+ "<exp id=\"8\" val=\"M\"/><exp id=\"9\" val=\"Hello Ann\"/><exp id=\"11\" val=\"A-1\"/><exp id=\"12\" val=\"\"/>" + rows(30) + CONTROLS + "</task></xml>";

	/**
	 * Maps a request substring to its reply. HashMap gives matches in no set order, so two keys
	 * should not both match one request.
	 */
	final Map<String, String> answers = new HashMap<>();

	@Override
	String fetch(String url) {
		return MAIN;
	}

	@Override
	String answer(String request) {
		for (Map.Entry<String, String> answer : answers.entrySet())
			if (request.contains(answer.getKey()))
				return answer.getValue();
		return "<xml></xml>";
	}

	public static FormBase form(EmptyWindow window) {
		// The form view's tag leads back to the FormBase the runtime built the view from.
		return (FormBase) ((ViewTag) window.getForm().getTag()).getFormContext();
	}

	static <T> T view(EmptyWindow window, int control) {
		// Maps a control's position in the form to the Android view made for it. The cast is
		// unchecked, so a wrong T only fails where the result is used.
		return (T) ViewLookup.getInstance().findView(form(window).getControlAt(control));
	}

	@Test
	public void mainTaskOpensAsWindowWithTitleColoursAndControls() throws Exception {
		EmptyWindow window = start();
		assertEquals("Orders", window.getSupportActionBar().getTitle().toString());
		// The form colour #336699 gives 0xFF28517A. Its channels 51, 102 and 153, each times 0.8
		// and truncated, give 40, 81 and 122.
		assertEquals(0xFF28517A, window.getWindow().getStatusBarColor());
		assertEquals("Name", this.<TextView>view(window, 0).getText().toString());
		RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) this.<View>view(window, 0).getLayoutParams();
		// The first label's prop 22 of 12 becomes its top margin and its prop 23 of 80 becomes its
		// width, each converted with GuiUtils.toPixels.
		assertEquals(GuiUtils.toPixels(12, true), placed.topMargin);
		assertEquals(GuiUtils.toPixels(80, false), placed.width);
		assertEquals("Ann", this.<MgTextBox>view(window, 1).getText().toString());
		assertEquals("Close", this.<Button>view(window, 2).getText().toString());
		assertTrue(this.<CheckBox>view(window, 3).isChecked());
		assertTrue(view(window, 4) instanceof Switch);
		assertTrue(view(window, 5) instanceof ToggleButton);
		// Expression 5 holds G, the second of R,G,B, hence position 1. The tab likewise opens on
		// its second page for value 2 of its items 1,2.
		assertEquals(1, this.<Spinner>view(window, 6).getSelectedItemPosition());
		assertTrue(view(window, 7) instanceof ImageView);
		assertSame(view(window, 8), this.<View>view(window, 9).getParent());
		MgTabControl tab = view(window, 10);
		assertEquals("More", tab.getViewPager().getAdapter().getPageTitle(1));
		assertSame(tab.getTabPages().get(0), this.<View>view(window, 11).getParent());
		assertSame(tab.getTabPages().get(1), this.<View>view(window, 12).getParent());
		assertEquals(1, tab.getViewPager().getCurrentItem());
		assertTrue(view(window, 13) instanceof Subform);
		assertEquals("about:blank", shadowOf(this.<MgWebBrowser>view(window, 14)).getLastLoadedUrl());
		MgRadioPanel radio = view(window, 15);
		assertEquals(1, radio.getSelectedSegmentIndex());
		assertTrue(((ToggleButton) radio.getChildAt(1)).isChecked());
		TableControl table = view(window, 16);
		assertEquals(30, table.getItemsCount());
		assertNotNull(ViewLookup.getInstance().findView(form(window).getControlAt(17)));
		assertEquals("Row 2", ((TextView) ((ViewGroup) table.getListView().getChildAt(1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void controlsKnowTheirContainerAndAnEditHasNoItems() throws Exception {
		FormBase form = form(start());
		// Label 9 counts as inside group 8, its container, but not inside tab 10.
		assertTrue(form.getControlAt(9).isContainedIn(form.getControlAt(8)));
		assertFalse(form.getControlAt(9).isContainedIn(form.getControlAt(10)));
		assertEquals(0, form.getControlAt(1).getItems(true).length);
	}

	@Test
	public void userEventsGoToTheServerAndItsAnswerUpdatesTheForm() throws Exception {
		// Leaving the edit with Bob sends the first keyed request. Its reply rebuilds the task
		// with new expression values, so control 19 shows Hello Bob. Clicking Close later gets a
		// reply that closes task 1.
		answers.put("code=\"1053\" ctl=\"1\" value=\"Bob\"", "<xml><task id=\"1\"><exp id=\"1\" val=\"Bob\"/><exp id=\"9\" val=\"Hello Bob\"/>" + CONTROLS + "</task></xml>");
		answers.put("code=\"1052\" ctl=\"2\"", "<xml><close task=\"1\"/></xml>");
		EmptyWindow window = start();
		MgTextBox edit = view(window, 1);
		edit.requestFocus();
		edit.setText("Bob");
		edit.clearFocus();
		await(() -> this.<TextView>view(window, 19).getText().toString().equals("Hello Bob"));
		this.<View>view(window, 3).performClick();
		// The checkbox started checked from expression 3, so a click sends value 0.
		awaitRequest("code=\"1052\" ctl=\"3\" value=\"0\"");
		this.<Spinner>view(window, 6).setSelection(2);
		awaitRequest("code=\"1052\" ctl=\"6\" value=\"B\"");
		this.<MgRadioPanel>view(window, 15).getChildAt(2).performClick();
		awaitRequest("code=\"1052\" ctl=\"15\" value=\"L\"");
		// Opening the tab on its page from the data sent no request for control 10.
		assertFalse(requests.stream().anyMatch(request -> request.contains("ctl=\"10\"")));
		this.<View>view(window, 2).performClick();
		await(() -> window.isDestroyed());
	}

	@Test
	public void tappingATabTitleRaisesAClick() throws Exception {
		EmptyWindow window = start();
		MgTabControl tab = view(window, 10);
		((ViewGroup) tab.getViewPager().getChildAt(0)).getChildAt(0).performClick();
		awaitRequest("code=\"1052\" ctl=\"10\" value=\"1\"");
	}

	@Test
	public void readOnlyEditTakesNoFocusWhileAnEditShowingAnExpDoes() throws Exception {
		EmptyWindow window = start();
		// Control 20 shows expression 11 with prop 53 of 0 and refuses focus, while control 1
		// accepts it.
		assertFalse(this.<MgTextBox>view(window, 20).requestFocus());
		assertTrue(this.<MgTextBox>view(window, 1).requestFocus());
	}

	@Test
	public void nodesOfEqualPriorityAndPlaceCompareEqualARichEditInEditModeIsWritableAndAnUnboundEditTakesNull() throws Exception {
		EmptyWindow window = start();
		TreeNode rich = (TreeNode) form(window).getControlAt(22), edit = (TreeNode) form(window).getControlAt(1);
		assertEquals(0, rich.compareTo(rich));
		rich.applyEditMode(true);
		assertFalse(((Task) rich.getTask()).getVisual().isReadOnly());
		assertTrue(edit.validateAndSetValue("Bob", true));
		assertTrue(edit.validateAndSetValue(null, true));
	}

	@Test
	public void mandatoryEditLeftEmptyShowsItsMessageAndSendsNothing() throws Exception {
		EmptyWindow window = start();
		// Control 21 has prop 52 of 1, so leaving it empty pops the mandatory message instead of
		// sending a value.
		MgTextBox edit = view(window, 21);
		edit.requestFocus();
		edit.clearFocus();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Field is mandatory", ((TextView) app.currentDialog.findViewById(android.R.id.message)).getText().toString());
		app.currentDialog.dismiss();
		edit.requestFocus();
		edit.setText("Ann");
		edit.clearFocus();
		awaitRequest("ctl=\"21\" value=\"Ann\"");
		edit.requestFocus();
		edit.setText("");
		edit.clearFocus();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Field is mandatory", ((TextView) app.currentDialog.findViewById(android.R.id.message)).getText().toString());
		// Of the three times focus leaves the edit, only the one with Ann sends a request, and the
		// message stops both empty ones.
		assertEquals(1, requests.stream().filter(request -> request.contains("ctl=\"21\"")).count());
	}

	@Test
	public void backEscapeAndFunctionKeysQueueKeyboardEventsAndBackClosesAnOpenDrawerFirst() throws Exception {
		// With drawer set, the form is placed inside a DrawerLayout, as the assertion after start
		// checks.
		drawer = true;
		EmptyWindow window = start();
		DrawerLayout layout = window.getNavigationDrawer();
		assertSame(window.getForm().getParent(), layout);
		View panel = new View(window);
		layout.addView(panel, new DrawerLayout.LayoutParams(100, -1, Gravity.LEFT));
		layout.openDrawer(Gravity.LEFT, false);
		assertTrue(layout.isDrawerOpen(Gravity.LEFT));
		// Back with the drawer open is consumed and returns true.
		assertTrue(window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		layout.closeDrawer(Gravity.LEFT, false);
		window.onKeyDown(KeyEvent.KEYCODE_ESCAPE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
		for (int key = 0; key < 12; key++)
			window.onKeyDown(KeyEvent.KEYCODE_F1 + key, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1 + key));
		shadowOf(window).setCurrentFocus(view(window, 1));
		// Enter is sent on key up while the edit has focus, which gives a key 13 request.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		awaitRequest("key=\"13\"");
		for (int key : new int[] { 27, 112, 117, 123 })
			awaitRequest("code=\"2003\" key=\"" + key + "\"");
		// Back and escape were both pressed, yet only one request carries key 27.
		assertEquals(1, requests.stream().filter(request -> request.contains("key=\"27\"")).count());
	}

	@Test
	public void rotationReplacesThePausedWindowResumesAndFinishingDisposesIt() throws Exception {
		EmptyWindow window = start();
		Task task = (Task) form(window).getTask();
		View label = view(window, 0);
		label.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
		// The label was shrunk to 1 by 1 pixels. The configuration change lays it out again at its
		// form width of 80 and marks the task for refresh.
		window.onConfigurationChanged(new Configuration(window.getResources().getConfiguration()));
		assertEquals(GuiUtils.toPixels(80, false), label.getLayoutParams().width);
		assertTrue(task.needsRefresh());
		// windows.get(0) drives the window's lifecycle: pausing disables the application's filter
		// and resuming enables it again.
		windows.get(0).pause();
		assertFalse(app.getFilter().isEnabled());
		windows.get(0).resume();
		assertTrue(app.getFilter().isEnabled());
		MyForm form = window.getForm();
		TableControl table = view(window, 16);
		window.finish();
		// Finishing hands the current activity back to the parent window and tears down the form.
		// Views are emptied, tags and lookups are dropped, table rows are cleared and the task's
		// visual is closed.
		assertSame(window.parentActivity, app.currentActivity);
		assertEquals(0, form.getChildCount());
		assertNull(label.getTag());
		assertNull(ViewLookup.getInstance().getInfo(form));
		assertNull(ViewLookup.getInstance().getInfo(label));
		assertEquals(0, table.getItemsCount());
		assertFalse(task.getVisual().isOpen());
	}

	@Test
	public void tableRowsScrollReorderIsHandledAndCellsConvertCoordinates() throws Exception {
		EmptyWindow window = start();
		TableControl table = view(window, 16);
		table.getListView().setSelection(20);
		await(() -> table.getListView().getFirstVisiblePosition() > 0);
		MgTextBox edit = view(window, 1);
		edit.setText("Zed");
		FocusManager.setFocused((TreeNode) form(window).getControlAt(1));
		// Before a reorder, the focused edit's text is written into its control, so the raw value
		// is Zed although no focus change happened.
		Events.dispatch(Event.BEFORE_REORDER, table, null);
		assertEquals("Zed", form(window).getControlAt(1).getRawValue());
		Events.dispatch(Event.REORDER_ENDED, table, null);
		TableLayout layout = BaseViewFactory.getTableLayout(table);
		layout.addColumnField(new ColumnField(window), 30);
		layout.setOffsetX(10);
		// width and height are the table column's 60 and the row's 20, in pixels. The cell's
		// absolute left is one column width plus x, its top is one row height plus y, and
		// toRelativeX undoes that left shift.
		TableCellLayout cell = new TableCellLayout(layout, null, 3);
		int width = GuiUtils.toPixels(60, false), height = GuiUtils.toPixels(20, true);
		assertEquals(1, cell.getLine());
		assertEquals(1, cell.getColumn());
		assertEquals(width + 5, cell.toAbsoluteLeft(5));
		assertEquals(height + 2, cell.toAbsoluteTop(2));
		assertEquals(5, cell.toRelativeX(width + 5));
		assertSame(table.getItem(1), cell.getRow());
	}

	@Test
	public void formEventHandlerHandlesClosingPlacementAndResizeOfTheCurrentForm() throws Exception {
		EmptyWindow window = start();
		FormEventHandler handler = FormEventHandler.getInstance();
		handler.handleEvent(Event.CLOSING, window.getForm(), null);
		awaitRequest("code=\"1051\"");
		Subform subform = view(window, 13);
		((ViewTag) subform.getTag()).setListItem(null);
		// With no list item on its tag, a placement layout for the subform is marked pending.
		handler.handleEvent(Event.PLACEMENT_LAYOUT, subform, null);
		assertTrue(subform.pendingLayout);
		MyForm other = new MyForm(window);
		ViewRegistry.getInstance().register(other);
		// other is looked up under the window's own FormBase, but it is not the window's current
		// form.
		ViewLookup.getInstance().register(other, new ViewInfo(form(window), 0, form(window), null));
		Task task = (Task) form(window).getTask();
		task.refreshDisplay();
		// RESIZE_END marks the task for refresh when it comes from the window's own form and not
		// when it comes from other. The refreshDisplay just before clears the flag, so the
		// difference shows.
		handler.handleEvent(Event.RESIZE_END, other, null);
		assertFalse(task.needsRefresh());
		handler.handleEvent(Event.RESIZE_END, window.getForm(), null);
		assertTrue(task.needsRefresh());
		((ViewTag) other.getTag()).setListItem(null);
		handler.handleEvent(Event.PLACEMENT_LAYOUT, other, null);
		Object[] placed = new Object[1];
		((ViewTag) other.getTag()).setListItem((view, arg) -> placed[0] = view);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertSame(other, placed[0]);
	}
}
