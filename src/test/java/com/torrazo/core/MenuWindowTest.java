/*
 * Checks the menus a form window builds from a menu table the test serves. ProgramHost.start runs
 * program Main, and fetch answers it: MENUS for URLs ending in /menus/Main, a one-entry table for
 * /menus/Orders, and the task XML MAIN for anything else. answer gives the Orders task only to
 * posted commands that name program Orders. The tests check which entries each kind of menu shows,
 * what choosing an entry posts or launches, and that finishing the window drops the menu instances
 * kept for its form. contextMenu opens a view's context menu, and the texts helpers turn a menu
 * into a semicolon-joined title string for comparing.
 */
package com.torrazo.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import app.task.Task;

import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.gui.low.ViewLookup;
import com.torrazo.unipaas.management.gui.FormBase;
import com.torrazo.unipaas.management.gui.MenuBar;

import engine.core.manager.AppContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The menus of the program's windows, started as the README's example starts the program. */
@RunWith(RobolectricTestRunner.class)
public class MenuWindowTest extends ProgramHost {
	/**
	 * Through MAIN's form attributes, menu 1 is the pulldown, menu 2 the action bar, and menu 3
	 * both the context menu and the drawer menu. The expected texts leave out the separator and
	 * entries 34 and 35. Sync has no eventCode of its own, so choosing it posts menu 3's
	 * internalCode 240.
	 */
	static final String MENUS = "<menus><menu id=\"1\" name=\"Main\"><entry type=\"MENU\" id=\"10\" name=\"File\" text=\"File\">"
			+ "<entry type=\"PROGRAM\" id=\"11\" name=\"Open\" text=\"Open\" programName=\"Orders\"/>"
			+ "<entry type=\"INTERNAL_EVENT\" id=\"12\" name=\"Exit\" text=\"Exit\" eventCode=\"221\" enabled=\"true\"" +
			" imageType=\"MENU_IMAGE_BOTH\" imageNumber=\"1\" toolbarIndex=\"2\"/></entry></menu>"
			+ "<menu id=\"2\" name=\"Bar\"><entry type=\"INTERNAL_EVENT\" id=\"21\" name=\"Save\" text=\"Save\" eventCode=\"230\""
			+ " enabled=\"true\" image=\"save.png\"/></menu><menu id=\"3\" name=\"Options\" internalCode=\"240\">"
			+ "<entry type=\"PROGRAM\" id=\"31\" name=\"Orders\" text=\"Orders\" programName=\"Orders\" columnNumber=\"4\"/>"
			+ "<entry type=\"OSCOMMAND\" id=\"32\" name=\"Text\" text=\"Text\" commandLine=\"sms:555\"/><entry type=\"SEPARATOR\"/>"
			+ "<entry type=\"INTERNAL_EVENT\" id=\"33\" name=\"Sync\" text=\"Sync\"/>"
			+ "<entry type=\"INTERNAL_EVENT\" id=\"34\" name=\"Off\" text=\"Off\" eventCode=\"250\"/>"
			+ "<entry type=\"INTERNAL_EVENT\" id=\"35\" name=\"Hidden\" text=\"Hidden\" visible=\"false\"/></menu></menus>";
	/**
	 * The task's menus attribute is the URL that fetch answers with MENUS. The single type L
	 * control becomes control 0 of the form, and the first test long-presses it.
	 */
	static final String MAIN = "<xml ctxgroup=\"7\"><env val=\"user=Ann\"/><task id=\"1\" name=\"Main\" menus=\"/menus/Main\"><form title=\"Main\""
			+ " pulldown=\"1\" action_bar=\"2\" context=\"3\" navigation_drawer=\"3\"><control type=\"L\">"
			+ "<prop id=\"19\" val=\"Name\"/><prop id=\"442\" val=\"3\"/></control></form></task></xml>";
	/**
	 * Given only when a posted command names program Orders, which happens after entry 31 is
	 * chosen. Its menus URL gets the one-entry table.
	 */
	static final String ORDERS = "<xml><task id=\"2\" name=\"Orders\" menus=\"/menus/Orders\"><form title=\"Orders\"/></task></xml>";

	@Override
	String fetch(String url) {
		// The /menus/Main check comes first, and every other URL falls through to MAIN, including
		// the session's first GET.
		return url.endsWith("/menus/Main") ? MENUS : url.endsWith("/menus/Orders")
				? "<menus><menu id=\"1\" name=\"O\"><entry type=\"OSCOMMAND\" id=\"1\" name=\"Print\"/></menu></menus>" : MAIN;
	}

	@Override
	String answer(String request) {
		// Every other posted command, for example the event codes 230 and 240, gets an empty xml
		// reply.
		return request.contains("program=\"Orders\"") ? ORDERS : "<xml></xml>";
	}

	/** Waits for the window of the program started from a menu. */
	public EmptyWindow awaitOrders() throws Exception {
		// ProgramHost.await builds windows in start order, so index 1 is the window Orders opens.
		// Its form is set only after the runtime fills it.
		await(() -> windows.size() == 2 && windows.get(1).get().getForm() != null);
		return windows.get(1).get();
	}

	static String texts(Menu menu) {
		StringBuilder sb = new StringBuilder();
		// One title per item in menu order, each followed by ';'. An empty menu gives "".
		for (int i = 0; i < menu.size(); i++)
			sb.append(menu.getItem(i).getTitle()).append(';');
		return sb.toString();
	}

	static ListView contextMenu(View view) {
		// The dialog is posted to the main looper, so idling it is what shows the dialog. The
		// latest dialog is then cast to an AlertDialog whose list holds the entries.
		view.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	static String texts(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each adapter item is appended through its toString, which is why the list matches the
		// same format as the Menu overload.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(list.getAdapter().getItem(i)).append(';');
		return sb.toString();
	}

	@Test
	public void actionBarOptionsContextAndDrawerMenusShowTheVisibleEnabledItems() throws Exception {
		EmptyWindow window = start();
		// The runtime's menu bar for this form's task gives entry 21's image path. The test writes
		// a 100x50 PNG there, then invalidates the options menu so it is rebuilt with the picture.
		File icon = new File(AppContext.menus().loadMenuBar(FormWindowTest.form(window).getTask()).getMenuEntry(21).getImageFile());
		icon.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(icon)) {
			Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		window.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Save;Orders;Text;Sync;", texts(window.optionsMenu));
		int height = window.getSupportActionBar().getHeight();
		assertTrue(height > 0);
		// The icon's width equals the action bar's height. So the 100x50 picture is not shown at
		// its own size.
		assertEquals(height, window.optionsMenu.findItem(21).getIcon().getIntrinsicWidth());
		// Control 0 is the type L control, and the lookup gives its Android view for the long
		// press.
		View label = (View) ViewLookup.getInstance().findView(FormWindowTest.form(window).getControlAt(0));
		assertEquals("Orders;Text;Sync;", texts(contextMenu(label)));
		// Child 1 of the navigation drawer is the list that shows menu 3.
		assertEquals("Orders;Text;Sync;", texts((ListView) window.getNavigationDrawer().getChildAt(1)));
	}

	@Test
	public void chosenItemsRunTheirProgramCommandLineOrEventCode() throws Exception {
		EmptyWindow window = start();
		// Entry 21 is Save in menu 2, so its eventCode 230 is posted.
		shadowOf(window).clickMenuItem(21);
		awaitRequest("code=\"230\"");
		ListView drawer = (ListView) window.getNavigationDrawer().getChildAt(1);
		// Drawer position 2 is Sync, id 33. It has no eventCode, so the request carries menu 3's
		// internalCode 240.
		drawer.performItemClick(null, 2, 33);
		awaitRequest("code=\"240\"");
		ListView context = contextMenu(window.getForm());
		// Context position 1 is Text, id 32, an OSCOMMAND. Its commandLine becomes the data of an
		// intent that await keeps in launched.
		context.performItemClick(null, 1, 32);
		await(() -> !launched.isEmpty());
		assertEquals("sms:555", launched.get(0).getDataString());
		// Entry 31 makes the runtime post a command naming Orders. answer then returns ORDERS,
		// which opens the second window.
		shadowOf(window).clickMenuItem(31);
		assertEquals("Orders", awaitOrders().getTitle().toString());
		assertEquals(31, ((Task) FormWindowTest.form(window).getTask()).getLastClickedMenuUid());
	}

	@Test
	public void finishingTheWindowDestroysItsMenusInstances() throws Exception {
		EmptyWindow window = start();
		FormBase form = FormWindowTest.form(window);
		MenuBar bar = AppContext.menus().loadMenuBar(form.getTask());
		// Context and pulldown menu instances are kept per form and per menu style, and both exist
		// once the window shows.
		assertTrue(bar.getMgMenu(3).isInstantiated(form, MenuStyle.MENU_STYLE_CONTEXT));
		assertNotNull(bar.getMenuEntry(11).getMenuComponent(form, MenuStyle.MENU_STYLE_PULLDOWN));
		// The checks below run right after finish, before await could destroy the activity. So the
		// instances go as soon as the window finishes.
		window.finish();
		assertFalse(bar.getMgMenu(3).isInstantiated(form, MenuStyle.MENU_STYLE_CONTEXT));
		assertFalse(bar.getMgMenu(3).isInstantiated(form, MenuStyle.MENU_STYLE_NAVIGATION_DRAWER));
		assertFalse(bar.getMgMenu(1).isInstantiated(form, MenuStyle.MENU_STYLE_PULLDOWN));
		assertNull(bar.getMenuEntry(11).getMenuComponent(form, MenuStyle.MENU_STYLE_PULLDOWN));
		assertNull(bar.getMenuEntry(31).getMenuComponent(form, MenuStyle.MENU_STYLE_CONTEXT));
	}
}
