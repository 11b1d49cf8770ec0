/*
 * Checks MenuItem2 position numbering, state updates, text refresh and toolbar placement on the
 * menus of the program that MenuWindowTest runs. Before each test the program starts, its form's
 * task is taken and the menu bar is loaded for that task; after each test the program stops.
 */
package com.torrazo.unipaas.management.gui;

import static org.junit.Assert.*;

import app.task.Task;

import com.torrazo.core.FormWindowTest;
import com.torrazo.core.MenuWindowTest;
import com.torrazo.unipaas.gui.MenuEntry;
import com.torrazo.unipaas.gui.MenuStyle;

import engine.core.manager.AppContext;

import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Item rules on the running program's menus (as MenuWindowTest serves them). */
@RunWith(RobolectricTestRunner.class)
public class MenuItem2Test {
	/**
	 * Starts and stops the program whose menus are checked.
	 */
	final MenuWindowTest program = new MenuWindowTest();
	FormBase form;
	Task task;
	MenuBar bar;

	@Before
	public void start() throws Exception {
		form = FormWindowTest.form(program.start());
		task = (Task) form.getTask();
		bar = AppContext.menus().loadMenuBar(task);
	}

	@After
	public void stop() throws Exception {
		program.stop();
	}

	@Test
	public void visibleItemsAreNumberedFromOneAndAShownItemTakesTheNextNumberInItsMenu() {
		// Items of menu 3 in order: visible ones are numbered 1 to 5, and the hidden one has -1.
		StringBuilder positions = new StringBuilder();
		for (Iterator<MenuItem2> items = bar.getMgMenu(3).itemsIterator(); items.hasNext();)
			positions.append(items.next().getPosition()).append(' ');
		assertEquals("1 2 3 4 5 -1 ", positions.toString());
		// Showing entry 35 gives it 6, the next number in its menu.
		bar.getMenuEntry(35).updateStateInMenu(true, false, true, task, null);
		assertEquals(6, bar.getMenuEntry(35).getPosition());
		MenuItem2 open = bar.getMenuEntry(11);
		// Entry 11 is hidden, its position set to -1, then shown again, and it takes position 1.
		open.updateStateInMenu(false, false, true, task, null);
		open.setPosition(-1);
		open.updateStateInMenu(true, false, true, task, null);
		assertEquals(1, open.getPosition());
		assertNotNull(open.getMenuComponent(form, MenuStyle.MENU_STYLE_PULLDOWN));
	}

	@Test
	public void aTaskWithoutAFormAndNoCurrentTaskChangesOnlyTheItemsState() {
		// With the task closing and a new task that has no form, only the item's own state
		// changes, and it becomes invisible.
		task.setClosing(true);
		MenuItem2 open = bar.getMenuEntry(11);
		open.updateState(false, false, true, new Task(null));
		assertFalse(open.isVisible());
	}

	@Test
	public void textsAreExpandedOnRefreshAndToolbarItemsGoOnTheFormsToolbar() {
		MenuItem2 exit = bar.getMenuEntry(12);
		// setText with false leaves the display text as Exit until the next refreshText, which
		// expands %user% to Ann.
		exit.refreshText();
		exit.setText("Bye %user%", false);
		assertEquals("Exit", exit.getDisplayText());
		exit.refreshText();
		assertEquals("Bye Ann", exit.getDisplayText());
		// There is no toolbar component until the form's toolbar menu is set and the menus are
		// attached.
		assertNull(exit.getMenuComponent(form, MenuStyle.MENU_STYLE_TOOLBAR));
		form.setMenu(MenuStyle.MENU_STYLE_TOOLBAR, bar.getMgMenu(3));
		AppContext.menus().attachMenus(task);
		assertNotNull(exit.getMenuComponent(form, MenuStyle.MENU_STYLE_TOOLBAR));
		// Entry 11 gets no toolbar component.
		assertNull(bar.getMenuEntry(11).getMenuComponent(form, MenuStyle.MENU_STYLE_TOOLBAR));
		assertTrue(bar.getMgMenu(1).needsToolbarRedraw(form, 1, MenuEntry.MenuType.INTERNAL_EVENT));
	}
}
