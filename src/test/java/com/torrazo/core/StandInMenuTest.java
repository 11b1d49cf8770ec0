/*
 * Checks Main's menus from the server that StandIn starts for the class. Before each test,
 * startMain opens Main's window and keeps the main container's first task. The tests change
 * entries through MenuManager by entry name and read the result in the options menu, drawer and
 * context menu. They also check an entry's menu location and that a long press on the form opens
 * its context menu.
 */
package com.torrazo.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.CheckedTextView;
import android.widget.ListView;

import app.menu.MenuManager;
import app.task.DataContainerTable;
import app.task.Task;

import com.torrazo.unipaas.management.gui.MenuItem2;

import engine.core.manager.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menus of the stand-in's program Main (stubs/app.xml), started as StartTest starts it. */
@RunWith(RobolectricTestRunner.class)
public class StandInMenuTest extends StandIn {
	EmptyWindow window;
	Task task;
	/**
	 * Taken when the test object is built, before start runs. The tests pass task to every call.
	 */
	MenuManager menus = AppContext.menus();

	@Before
	public void start() throws Exception {
		window = startMain();
		task = DataContainerTable.getInstance().getMain().getTask(0);
	}

	@Test
	public void checkedItemShowsCheckedInTheOptionsContextAndDrawerMenus() throws Exception {
		// "Orders" is in the pulldown menu too, so checking it makes the window's menus anew
		menus.enableItems(task, "Orders", true);
		// The rebuild of the menus is posted to the main looper, so idling it is needed before the
		// items are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(window.optionsMenu.findItem(31).isChecked());
		assertFalse(window.optionsMenu.findItem(32).isChecked());
		ListView drawer = (ListView) window.getNavigationDrawer().getChildAt(1);
		// Drawer rows 0 and 1 are entries 31 and 32. getView builds each row, and the row's
		// CheckedTextView shows the check.
		assertTrue(((CheckedTextView) drawer.getAdapter().getView(0, null, drawer)).isChecked());
		assertFalse(((CheckedTextView) drawer.getAdapter().getView(1, null, drawer)).isChecked());
		ListView context = MenuWindowTest.contextMenu(window.getForm());
		assertTrue(((MenuItem) context.getAdapter().getItem(0)).isChecked());
		assertFalse(((MenuItem) context.getAdapter().getItem(1)).isChecked());
	}

	@Test
	public void programItemDisabledByNameIsEnabledAgainAndRunsItsProgram() throws Exception {
		MenuItem2 orders = menus.loadMenuBar(task).getMenuEntry(31);
		// In this test, setItemChecked with false leaves entry 31 disabled and true enables it
		// again.
		menus.setItemChecked(task, "Orders", false);
		assertFalse(orders.isEnabled());
		menus.setItemChecked(task, "Orders", true);
		assertTrue(orders.isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(window).clickMenuItem(31);
		// Choosing entry 31 runs program Orders, whose window request carries formName Orders.
		assertEquals("Orders", StartTest.window().getStringExtra("formName"));
	}

	@Test
	public void locationOfAProgramItemGivesItsLine() {
		assertEquals(2, menus.getMenuLocation(31, task).line);
	}

	@Test
	public void longPressOnTheFormOpensItsContextMenuWithNoError() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Errors from opening the menu are printed rather than thrown, so the test captures
		// System.err and restores it in finally even when opening fails.
		System.setErr(new PrintStream(printed, true));
		ListView context;
		try {
			context = MenuWindowTest.contextMenu(window.getForm());
		} finally {
			System.setErr(err);
		}
		assertFalse(printed.toString(), printed.toString().contains("Exception"));
		// The context menu lists six entries in this order, each followed by ';'.
		assertEquals("Orders;Text us;Sync;Device;Controls;Views;", MenuWindowTest.texts(context));
	}
}
