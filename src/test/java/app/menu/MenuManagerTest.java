/*
 * Robolectric tests of MenuManager on the main task of a running program whose menus
 * MenuWindowTest serves. Before each test the program starts, its form gives the task, and the
 * menu bar is loaded. The program is stopped after each test. The helpers texts and file turn the
 * menu items into a text such as "Save;Open...;Exit;", so that checking, enabling, renaming,
 * finding, moving and inserting items can be compared by their text.
 */
package app.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.task.Task;

import com.torrazo.core.EmptyWindow;
import com.torrazo.core.FormWindowTest;
import com.torrazo.core.MenuWindowTest;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.management.gui.FormBase;
import com.torrazo.unipaas.management.gui.MenuBar;
import com.torrazo.unipaas.management.gui.MenuItem2;
import com.torrazo.unipaas.management.gui.SubMenu;

import engine.core.manager.AppContext;

import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The runtime's menu calls on the running program's main task (menus as MenuWindowTest serves them). */
@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest {
	final MenuWindowTest program = new MenuWindowTest();
	MenuManager menus;
	FormBase form;
	Task task;
	MenuBar bar;

	@Before
	public void start() throws Exception {
		form = FormWindowTest.form(program.start());
		task = (Task) form.getTask();
		menus = AppContext.menus();
		// Later loads for this task return this same bar.
		bar = menus.loadMenuBar(task);
	}

	@After
	public void stop() throws Exception {
		program.stop();
	}

	/**
	 * Each item's text is followed by ';', so an empty menu gives "".
	 */
	static String texts(Iterator<MenuItem2> items) {
		StringBuilder sb = new StringBuilder();
		while (items.hasNext())
			sb.append(items.next().getText()).append(';');
		return sb.toString();
	}

	String file() {
		// Entry 10 is a submenu, and file lists its items.
		return texts(((SubMenu) bar.getMenuEntry(10)).itemIterator());
	}

	@Test
	public void runtimeCallsCheckEnableRenameFindMoveAndInsertItems() throws Exception {
		assertSame(bar, menus.loadMenuBar(task));
		assertSame(bar.getMgMenu(3), menus.resolveMenu(task, 3, MenuStyle.MENU_STYLE_CONTEXT, form, true));
		// setItemChecked with false on "Exit" leaves entry 12 disabled.
		assertTrue(menus.setItemChecked(task, "Exit", false));
		assertFalse(bar.getMenuEntry(12).isEnabled());
		// Waits for the program to receive a request containing code="1050".
		program.awaitRequest("code=\"1050\"");
		menus.refreshMenuItems(task, "Sync", false);
		assertFalse(bar.getMenuEntry(33).isVisible());
		// "File" is a top-level item, so this call shows the error dialog instead of changing it.
		menus.enableItems(task, "File", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Check/UnCheck of top level menu item is not allowed",
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		assertTrue(menus.setItemCaption(task, "Open", "Open..."));
		assertEquals(3, menus.findItemIndex(task, "Options", false));
		// The path is empty until an item is selected, and after selecting entry 11 it is
		// "File;Open...".
		assertEquals("", menus.getMenuPath(task, task));
		menus.onMenuSelection(bar.getMenuEntry(11), form, false);
		assertEquals("File;Open...", menus.getMenuPath(task, task));
		assertEquals(4, menus.getMenuLocation(31, task).column);
		assertTrue(menus.moveMenuItem(task, task, 1, ""));
		assertSame(bar.getMgMenu(1), form.getMenu(MenuStyle.MENU_STYLE_PULLDOWN));
		// Inserting menu 2 at "File\" puts its items at the start of File.
		assertTrue(menus.insertMenuItem(task, task, 2, "File\\"));
		assertEquals("Save;Open...;Exit;", file());
		menus.attachMenus(task);
		assertTrue(bar.getMenuEntry(21).getMenuComponent(form, MenuStyle.MENU_STYLE_PULLDOWN) != null);
		// Selecting entry 11 opened another window, which is awaited here.
		program.awaitOrders();
	}

	@Test
	public void menuPathsPlaceInsertedItemsAfterTheirLastNameOrInsideAMenu() {
		// A path ending in an item name inserts after that item: "File\Exit" places Save after
		// Exit.
		assertTrue(menus.insertMenuItem(task, task, 2, "File\\Exit"));
		assertEquals("Open;Exit;Save;", file());
		assertTrue(menus.insertMenuItem(task, task, 2, "File"));
		assertEquals("File;Save;", texts(bar.getMgMenu(1).itemsIterator()));
		// An unknown name, an unknown item, or an empty part between two backslashes fails and
		// changes nothing.
		assertFalse(menus.insertMenuItem(task, task, 2, "Nope"));
		assertFalse(menus.insertMenuItem(task, task, 2, "File\\Nope"));
		assertFalse(menus.insertMenuItem(task, task, 2, "File\\\\Exit"));
		assertEquals("Open;Exit;Save;", file());
	}

	@Test
	public void movedItemsAttachTheirNamesakesInASubmenuAndInsertingWithoutANameMergesIntoThePulldown() {
		menus.setItemCaption(task, "Save", "Open");
		// After Save is renamed "Open", moving menu 2 into "File\" leaves "Open;Exit;".
		assertTrue(menus.moveMenuItem(task, task, 2, "File\\"));
		assertEquals("Open;Exit;", file());
		// An empty path merges the items into menu 1 without instantiating it as the form's
		// context menu.
		assertTrue(menus.insertMenuItem(task, task, 2, ""));
		assertEquals("File;Open;", texts(bar.getMgMenu(1).itemsIterator()));
		assertFalse(bar.getMgMenu(1).isInstantiated(form, MenuStyle.MENU_STYLE_CONTEXT));
	}

	@Test
	public void itemsAreFoundInTheMenusOfEveryTaskOfTheContext() throws Exception {
		menus.onMenuSelection(bar.getMenuEntry(11), form, false);
		// Selecting entry 11 opens the orders task, and renaming through the main task also
		// changes the orders bar.
		Task orders = (Task) FormWindowTest.form(program.awaitOrders()).getTask();
		assertTrue(menus.setItemCaption(task, "Print", "Print all"));
		assertEquals("Print all", menus.loadMenuBar(orders).getMenuEntry(1).getText());
	}

	@Test
	public void enablingByNameSkipsEventsOutsideTheirCodeRangeAndLeavesASubmenusItemsTheirOwnState() {
		// "Sync" leaves entry 33 enabled, while "File" disables entry 10 but not its items 11 and
		// 12.
		menus.setItemChecked(task, "Sync", false);
		assertTrue(bar.getMenuEntry(33).isEnabled());
		menus.setItemChecked(task, "File", false);
		assertFalse(bar.getMenuEntry(10).isEnabled());
		assertTrue(bar.getMenuEntry(11).isEnabled());
		assertTrue(bar.getMenuEntry(12).isEnabled());
	}
}
