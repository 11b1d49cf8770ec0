package app.menu;

import app.menu.task.MenuLocation;
import engine.core.manager.data.tasks.TaskContext;
import app.rtf.CommandIds;
import app.rtf.Logger;
import app.ui.tree.ViewBase;

import com.magic.java.elemnts.Ref;
import com.magic.java.elemnts.StringUtils;
import com.torrazo.unipaas.gui.MenuEntry;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.management.gui.ControlForm;
import com.torrazo.unipaas.management.gui.InternalEventMenuItem;
import com.torrazo.unipaas.management.gui.MenuBar;
import com.torrazo.unipaas.management.gui.MenuItem2;
import com.torrazo.unipaas.management.gui.MenuValue;
import com.torrazo.unipaas.management.gui.MgMenu;
import com.torrazo.unipaas.management.gui.OsCommandMenuItem;
import com.torrazo.unipaas.management.gui.ProgramMenuItem;
import com.torrazo.unipaas.management.gui.SubMenu;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class MenuManager {

	/**
	 * Holds the uid of the last selected menu entry, set in onMenuSelection.
	 */
	private int              _level;
	private Hashtable menuBars = new Hashtable(); 

	public void init() {
	}

	// Handles the selection of a menu entry according to its kind.
	public void onMenuSelection(MenuEntry menuEntry, ViewBase activeForm, boolean fromMdi) {
		try {
			TaskContext taskContext = ((ControlForm)activeForm).getTask();
			// The uid is recorded before dispatch, so getMenuPath can find this entry even if the
			// handler throws.
			taskContext.getForm().lastClickedMenuUid = menuEntry.getId();
			setLevel(menuEntry.getId());
			if (menuEntry instanceof ProgramMenuItem) {
				ErrorReporter.onProgramMenuSelection(taskContext.getContextId(), (ProgramMenuItem)menuEntry, activeForm, fromMdi);
			} else if (menuEntry instanceof OsCommandMenuItem) {
				ErrorReporter.onOsCommandMenuSelection(taskContext.getContextId(), (OsCommandMenuItem)menuEntry, activeForm);
			} else if (menuEntry instanceof InternalEventMenuItem) {
				int menuEventCode = ((InternalEventMenuItem)menuEntry).getMenu().getInternalCode();
				int itemEventCode = ((InternalEventMenuItem)menuEntry).getEventCode();
				// the code defined on the item takes precedence over the one of its menu
				int eventCode = itemEventCode > 0 ? itemEventCode : menuEventCode;
				ErrorReporter.onEventMenuSelection(taskContext.getContextId(), (InternalEventMenuItem)menuEntry, activeForm, eventCode);
			}
		} catch (Exception e) {
			ErrorReporter.writeErrorToLog(e.getMessage() + ":" + e.toString());
		}
	}

	public MenuBar loadMenuBar(TaskContext taskContext) {
		MenuBar menuBar = null;
		String menusKey;

		if (taskContext == null) {
			return null;
		}

		// Bars are cached per menus key, so tasks with the same key share one MenuBar instance.
		menusKey = taskContext.getMenusKey();
		if (menusKey == null) {
			return null;
		}

		// check if the menu has already been created
		menuBar = (MenuBar)menuBars.get(menusKey);

		// if not then create it and cache it
		if (menuBar == null) {
			try {
				byte[] menuTable;
				menuTable = taskContext.getMenusContent();

				menuBar = new MenuBar(menuTable);

				// initialize each menu of the menu bar
				int mdiMenuId = taskContext.getMdiMenuId();
				Iterator menus = menuBar.menusIterator();
				while (menus.hasNext()) {
					MgMenu menu = (MgMenu)menus.next();
					menu.setLoaded(true);
					menu.setMdiMenuId(mdiMenuId);
				}

				// The bar is cached only after every menu has been initialised. If building
				// throws, nothing is cached and the next call tries again.
				menuBars.put(menusKey, menuBar);
			} catch (Exception e) {
				ErrorReporter.writeErrorToLog(e.getMessage() + ":" + e.toString());
			}
		}
		return menuBar;
	}

	// Enables or disables the items found by the menu path in the menu bars of all tasks.
	public boolean setItemChecked(TaskContext taskContext, String menuPath, boolean enabled) {
		MgMenu rootMenu;
		boolean isEvent;

		// Get the current root menu.
		rootMenu = getActiveMenu(taskContext);

		ArrayList menuItems = collectMenuItems(taskContext.getContextId(), menuPath, rootMenu);
		// If we find an item/s,
		isEvent = false;
		if (menuItems != null) {
			for (Iterator itemIter = menuItems.iterator(); itemIter.hasNext();) {
				MenuValue menuItem = (MenuValue)itemIter.next();
				MenuItem2 item = menuItem.menuEntry;
				if (item.getType() == MenuEntry.MenuType.INTERNAL_EVENT)
					isEvent = true;
				item.setEnabledForName(enabled, true, true, menuPath, menuItem.isPulldown);
			}

			// One MENU_EVENTS_CHANGED event is queued after the loop, however many event items
			// changed.
			if (isEvent)
					RuntimeManager.addInternalEvent(taskContext, CommandIds.MENU_EVENTS_CHANGED, false);
		}

		return true;
	}

	// Attach the valid menus to the current window.
	public void attachMenus(TaskContext taskContext) {
		ControlForm mainMgWindow = taskContext.getMainForm();
		if (mainMgWindow == null)
			return;

		ControlForm rootWindow = null;
		// For a subform, the menus come from the form holding it, or from that form's MDI frame
		// when it is an MDI child. Otherwise the MDI frame is used, and the top-most form is the
		// last fallback.
		if (mainMgWindow.isSubForm()) {
			rootWindow = mainMgWindow.getSubFormCtrl().getForm();
			if (rootWindow.isMdiChild())
				rootWindow = rootWindow.getMdiFrame();
		} else {
			rootWindow = mainMgWindow.getMdiFrame();
		}

		// If root window isn't an MDI window use this main window to set the menu
		if (rootWindow == null)
			rootWindow = mainMgWindow.getTopMostForm();

		// no window to attach the menus to
		if (rootWindow == null)
			return;

		// Attach the pulldown, context and toolbar menus of the root window.
		MenuStyle[] menuTypes = new MenuStyle[]{MenuStyle.MENU_STYLE_PULLDOWN, MenuStyle.MENU_STYLE_CONTEXT, MenuStyle.MENU_STYLE_TOOLBAR};
		for (int i = 0; i < menuTypes.length; i++) {
			MenuStyle menuType = menuTypes[i];
			MgMenu menuToAttach = rootWindow.getMenuByStyle(menuType);
			if (menuToAttach != null)
				menuToAttach.applyToForm(taskContext.getMainForm(), menuType);
		}
	}

	// Get the root menu for the current window.
	private MgMenu getRootMenu(TaskContext taskContext) {
		MgMenu rootMenu = null;
		ControlForm mdiWindow = null;

		ControlForm windowForm = taskContext.getForm();
		if (windowForm != null)
			mdiWindow = windowForm.getMdiFrame();

		if (mdiWindow != null)
			windowForm = mdiWindow;

		if (windowForm != null)
			rootMenu = windowForm.getMdiMenu();

		return rootMenu;
	}

	// Resolve the menu by its id, instantiating it for the form if requested.
	public MgMenu resolveMenu(TaskContext taskContext, int menuId, MenuStyle menuType, ControlForm controlForm, boolean setItem) {
		MgMenu menu = null;
		if (taskContext.hasMenus()) {
			MenuBar menuBar = loadMenuBar(taskContext);
			if (menuBar != null) {
				menu = menuBar.getMgMenu(menuId);
				if (setItem && menu != null) {
					if (!menu.isInstantiated(controlForm, menuType)) {
						// A context menu with no children resolves to null, so no empty context
						// menu is instantiated.
						if (menuType == MenuStyle.MENU_STYLE_CONTEXT) {
							if (menu.hasChildren())
								menu.getInstantiatedMenu(controlForm, menuType);
							else
								menu = null;
						} else {
							menu.getInstantiatedMenu(controlForm, menuType);
						}
					}
				}
			}
		}
		return menu;
	}

	// Shows or hides the items found by the menu path in the menu bars of all tasks.
	public boolean refreshMenuItems(TaskContext taskContext, String menuPath, boolean visible) {
		MgMenu rootMenu;
		boolean optionsItem = false;
		boolean refreshOptions = false;

		rootMenu = getActiveMenu(taskContext);

		ArrayList menuItems = collectMenuItems(taskContext.getContextId(), menuPath, rootMenu);
		// If we find an item/s,
		if (menuItems != null) {
			for (Iterator itemIter = menuItems.iterator(); itemIter.hasNext();) {
				MenuValue menuItem = (MenuValue)itemIter.next();
				MenuItem2 item = menuItem.menuEntry;
				optionsItem = menuItem.isPulldown;
				if (optionsItem)
					refreshOptions = true;
				item.updateStateInMenu(visible, false, optionsItem, taskContext, null);
			}
		}

		if (visible) {
			// refresh the menus of the first task of the context
			if (refreshOptions) {
				// Actions are refreshed on the menu bar of the context's first task (index 0),
				// against the MDI frame or, without one, the task's own form.
				MenuBar menuBar = loadMenuBar(RuntimeManager.getTaskRegistry().getTask(taskContext.getContextId(), 0));
				ControlForm windowForm = taskContext.getForm();
				ControlForm mdiWindow = windowForm.getMdiFrame();
				if (mdiWindow == null)
					mdiWindow = windowForm;
				menuBar.refreshMenuActions(mdiWindow);
			}
		}

		return true;
	}

	public int getLevel() {
		return _level;
	}

	// Checks or unchecks a checkable item.
	public boolean enableItems(TaskContext taskContext, String menuPath, boolean checked) {
		MgMenu rootMenu;

		rootMenu = getActiveMenu(taskContext);

		ArrayList menuItems = collectMenuItems(taskContext.getContextId(), menuPath, rootMenu);
		if (menuItems != null) {
			for (Iterator itemIter = menuItems.iterator(); itemIter.hasNext();) {
				MenuValue menuItem = (MenuValue)itemIter.next();
				menuItem.menuEntry.setChecked(checked, menuItem.isPulldown);
			}
		}

		// Items at the top level of the current menu cannot be checked.
		if (rootMenu != null) {
			if(containsItem(rootMenu, menuPath)) {
				RuntimeManager.displayError(taskContext, "Check/UnCheck of top level menu item is not allowed", false);
			}
		}

		return true;
	}

	public void setLevel(int level) {
		this._level = level;
	}

	// Sets the text of an item. The specified item is searched for in this task, or
	// in all the other tasks.
	public boolean setItemCaption(TaskContext taskContext, String menuPath, String itemCaption) {
		MgMenu rootMenu;
		boolean isFound = false;

		// Get the current root menu.
		rootMenu = getActiveMenu(taskContext);

		ArrayList menuItems = collectMenuItems(taskContext.getContextId(), menuPath, rootMenu);
		if (menuItems != null) {
			for (Iterator menuIter = menuItems.iterator(); menuIter.hasNext();) {
				Object itemObj = menuIter.next();
				MenuValue menuItem = null;

				// An element may be a single MenuValue or a list of them. From a list, only its
				// last MenuValue is used.
				if (itemObj instanceof MenuValue) {
					menuItem = (MenuValue)itemObj;
				} else if (itemObj instanceof ArrayList) {
					Iterator menuIterSub = ((ArrayList)itemObj).iterator();
					while ((menuIterSub != null) && (menuIterSub.hasNext())) {
						Object itemMenuObj = menuIterSub.next();
						if (itemMenuObj instanceof MenuValue) {
							menuItem = (MenuValue)itemMenuObj;
						}
					}
				} else
					return false;

				if (menuItem == null)
					Logger.getInstance().error("This is an Error no menu value MenuManager:466"); 

				menuItem.menuEntry.setText(itemCaption, menuItem.isPulldown);

				isFound = true;
			}
		}

		return isFound;
	}

	// add a menu from another task to the task's menu.
	public boolean moveMenuItem(TaskContext taskContext, TaskContext holdTaskContext, int holdMenuId, String menuName) {
		// destination found by the menu path
		Object menuToAdd = null;
		// root menu of the current window
		MgMenu menuBeingAdded = null;
		// menu to be moved from another task
		MgMenu menuRemove = null;
		MenuBar menuBar;
		ControlForm mdiForm = null;
		boolean isFound = true;

		menuBar = loadMenuBar(taskContext);
		menuRemove = menuBar.getMgMenu(holdMenuId);

		if (holdTaskContext.getMainForm() != null)
			mdiForm = holdTaskContext.getMainForm().getTopMostForm();

		// Get the current root menu.
		menuBeingAdded = getRootMenu(holdTaskContext);

		if ((menuRemove != null) && (menuBeingAdded != null)) {
			// Without a menu name the items are attached to the root menu, else to the
			// menu found by the path.
			if (StringUtils.isNullOrEmpty(menuName)) {
				// Moving a menu onto itself has nothing to merge. Setting the number to 0 and then
				// back makes the form attach the same menu again.
				if (menuRemove == menuBeingAdded) {
					// Reset the menu number and set it again so the menu gets attached.
					int mdiMenuId = mdiForm.getMenuNumber();
					mdiForm.setMenuNumber(0, true);
					mdiForm.setMenuNumber(mdiMenuId, false);
				} else {
					attachItems(0, menuRemove, menuBeingAdded, mdiForm);
				}
			} else if (menuName.indexOf("\\\\") < 0) {
				int insIndex = 0;
				String menuNameTrim = StringUtils.trim(menuName, new Character[] { ' ' });
				Ref menuToAddRef = new Ref<>(null);
				Ref menuIndexRef = new Ref<>(insIndex);
				isFound = locateMenu(menuBeingAdded, menuNameTrim, menuToAddRef, menuIndexRef);
				menuToAdd = menuToAddRef.value;
				insIndex = (Integer)menuIndexRef.value;

				if (isFound)
					attachItems(insIndex, menuRemove, menuToAdd, mdiForm);
			} else {
				isFound = false;
			}
		} else
			isFound = false;

		if (isFound && menuBeingAdded != null) {
			menuBeingAdded.refreshMenu(mdiForm);
		}

		return isFound;
	}

	// Returns the index of the item found by its text, 0 if there is no menu bar.
	public int findItemIndex(TaskContext taskContext, String menuPath, boolean isToEnableEventItems) {
		int mdiPos = 0;

		MenuBar menuBar = loadMenuBar(taskContext);
		if (menuBar != null)
			mdiPos = menuBar.getMenuIndex(menuPath, isToEnableEventItems);

		return mdiPos;
	}

	// Enables an event menu item.
	private void enableEventItem(MenuItem2 menuItem, TaskContext taskContext) {
		// This only ever enables an item, when its event is enabled for the task. It never
		// disables one.
		if (menuItem.getType() == MenuEntry.MenuType.INTERNAL_EVENT) {
			if (taskContext.getActionManager().isEnabled(((InternalEventMenuItem)menuItem).getEventCode()))
				menuItem.setEnabled(true, false, false);
		}
	}

	public boolean insertMenuItem(TaskContext taskContext, TaskContext holdTaskContext, int holdMenuId, String menuName) {
		MgMenu menuBeingAdded = null;
		MgMenu menuRemove = null;
		MenuBar menuBar = null;
		ControlForm mdiForm = null;
		Boolean isFound = Boolean.FALSE;

		menuBar = loadMenuBar(taskContext);
		menuRemove = menuBar.getMgMenu(holdMenuId);

		Iterator itemIterator;

		menuBeingAdded = getRootMenu(holdTaskContext);
		if (holdTaskContext.getMainForm() != null)
			mdiForm = holdTaskContext.getMainForm().getTopMostForm();

		if (menuRemove != null) {
			// Inserting is skipped when the form shows no menu yet (number 0) or already shows the
			// menu being inserted.
			if ((menuBeingAdded != null) && (mdiForm.getMenuNumber() > 0)
					&& (holdMenuId != mdiForm.getMenuNumber())) {
				// Items are taken from the object returned by createCopy, not from menuRemove
				// itself.
				MgMenu mgMenuComponentOrg = (MgMenu)menuRemove.createCopy();
				MgMenu mgMenuComponentBeingAdded = mdiForm.getMdiMenu();

				MenuItem2 menuItem = null;
				boolean isMdiMenu = mdiForm.isMdiMenu(mgMenuComponentBeingAdded);

				// Without a menu name the items are added to the root menu, else to the menu found by the path.
				if (StringUtils.isNullOrEmpty(menuName)) {
					if (menuBeingAdded.getInstantiatedMenu(mdiForm, MenuStyle.MENU_STYLE_PULLDOWN) == null) {
						mdiForm.setMenuNumber(holdMenuId, true);
						isFound = Boolean.TRUE;
					} else if (!StringUtils.isNullOrEmpty(mgMenuComponentOrg.getName())) {
						// Move all the items of the original menu to the menu of the form.
						for (itemIterator = mgMenuComponentOrg.itemsIterator(); itemIterator.hasNext();) {
							menuItem = (MenuItem2)itemIterator.next();

							// Add the item to the new menu and set its menu to match that menu.
							mgMenuComponentBeingAdded.addItem(menuItem);
							menuItem.applyMenu(mgMenuComponentBeingAdded);
							menuItem.setPosition(-1);

							refreshItem(menuItem, isMdiMenu, holdTaskContext);
							enableEventItem(menuItem, holdTaskContext);
						}

						isFound = Boolean.TRUE;
					}
				} else // a menu name containing "\\" can't be used
				if ((menuName.indexOf("\\\\") < 0)
						&& (!StringUtils.isNullOrEmpty(mgMenuComponentOrg.getName()))) {
					int insIndex = 0;
					String menuNameTrim = StringUtils.trim(menuName, new Character[] { ' ' });

					Ref menuToAddRef = new Ref<>(null);
					Ref menuIndexRef = new Ref<>(insIndex);

					isFound = locateMenu(mgMenuComponentBeingAdded, menuNameTrim, menuToAddRef, menuIndexRef);
					Object destMenu = menuToAddRef.value;
					insIndex = (Integer)menuIndexRef.value;

					if (isFound) {
						itemIterator = mgMenuComponentOrg.itemsIterator();

						// check if we add to a menu (MgMenu) or to a sub menu (SubMenu)
						if (destMenu.getClass() == MgMenu.class) {
							while (itemIterator.hasNext()) {
								menuItem = (MenuItem2)itemIterator.next();

								// Add the item to the new menu and set its menu to match that menu.
								mgMenuComponentBeingAdded.insertItem(menuItem, insIndex++);
								menuItem.applyMenu(mgMenuComponentBeingAdded);
								menuItem.setPosition(-1);

								refreshItem(menuItem, isMdiMenu, holdTaskContext);
								enableEventItem(menuItem, holdTaskContext);
							}
						} else {
							while (itemIterator.hasNext()) {
								menuItem = (MenuItem2)itemIterator.next();

								// Take the menu and the parent of the found sub menu.
								menuItem.applyMenu(((MenuItem2)destMenu).getMenu());
								menuItem.setParent(((MenuItem2)destMenu).getParent());
								menuItem.setPosition(-1);
								((SubMenu)destMenu).insertItem(menuItem, insIndex++);

								refreshItem(menuItem, isMdiMenu, holdTaskContext);
								enableEventItem(menuItem, holdTaskContext);
							}
						}

					}
				}
			} else if ((mdiForm != null) && mdiForm.getMenuNumber() == 0) {
				// no menu is shown yet - show the inserted one
				mdiForm.setMenuNumber(holdMenuId, true);
				isFound = Boolean.TRUE;
			}
		}

		if (isFound && menuBar != null) {
			menuBar.refreshMenuActions(mdiForm);
		}

		return isFound;
	}

	/**
	 * Only enabled items are refreshed. Disabled items keep their state.
	 */
	private static void refreshItem(MenuItem2 menuItem, boolean isMdiMenu, TaskContext taskContext) {
		if (menuItem.isEnabled()) {
			menuItem.setState(false, true, false, null);
			menuItem.updateStateInMenu(true, false, isMdiMenu, taskContext, null);
		}
	}

	// Finds the menu addressed by the path and the index in it at which items are inserted.
	// A path ending with "\" addresses the inside of the last menu of the path.
	private static Boolean locateMenu(Object currentMenuObj, String menuPath, Ref<Object> subMenuItemRef, Ref<Integer> menuIndexRef) {
		Boolean isFound = Boolean.FALSE;
		Boolean attachMenuName;
		if (menuPath.endsWith("\\"))
			attachMenuName = Boolean.TRUE;
		else
			attachMenuName = isFound;

		// The regex "\\\\" matches one literal backslash, unlike the indexOf checks in the
		// callers, which look for two backslashes in a row.
		String[] menuNames = menuPath.split("\\\\");
		int len = menuNames.length;
		MenuItem2 menuItem = null;
		Boolean itemFound = isFound;
		Object prevMenuComponent = null;
		int currentIndex = 0;

		// Handle each menu name.
		for (int index = 0; index < len; index++) {
			String menuName = menuNames[index];
			if (StringUtils.isNullOrEmpty(menuName))
				break;

			Iterator itemIterator;
			if (currentMenuObj.getClass() == MgMenu.class) {
				itemIterator = ((MgMenu)currentMenuObj).itemsIterator();
			} else if (currentMenuObj.getClass() == SubMenu.class) {
				itemIterator = ((SubMenu)currentMenuObj).itemIterator();
			} else {
				currentIndex = 0;
				break;
			}

			// currentIndex counts the items before the match at this level. If Recent is the third
			// item, it ends at 2, and the increment below makes the insert index 3, right after
			// it.
			currentIndex = 0;
			itemFound = Boolean.FALSE;
			while (itemIterator.hasNext()) {
				menuItem = (MenuItem2)itemIterator.next();
				if (menuItem.getName() == null) {
					itemFound = Boolean.FALSE;
					currentIndex++;
					continue;
				}
				if (!menuItem.getName().equals(menuName)) {
					currentIndex++;
					continue;
				}
				itemFound = Boolean.TRUE;
				prevMenuComponent = currentMenuObj;
				currentMenuObj = menuItem;
				break;
			}

			if (!itemFound)
				break;
		}

		if (itemFound) {
			if (menuItem.getType() == MenuEntry.MenuType.MENU) {
				if (attachMenuName) {
					menuIndexRef.value = 0;
					subMenuItemRef.value = currentMenuObj;
				} else {
					// insert after the found menu, in its parent
					currentIndex++;
					menuIndexRef.value = currentIndex;
					subMenuItemRef.value = prevMenuComponent;
				}
				isFound = Boolean.TRUE;
			} else if (!attachMenuName) {
				currentIndex++;
				menuIndexRef.value = currentIndex;
				subMenuItemRef.value = prevMenuComponent;
				isFound = Boolean.TRUE;
			}
		}

		return isFound;
	}

	/**
	 * Returns the path of the last clicked menu entry, the texts of the entries
	 * separated by ';'.
	*/
	public String getMenuPath(TaskContext taskContext, TaskContext holdTaskContext) {
		MenuBar menuBar = loadMenuBar(taskContext);
		int holdMdiMenuId = holdTaskContext.getLastClickedMenuUid();
		// A uid of 0 means nothing was clicked in the held task, so the MDI frame's last click is
		// used instead, when there is a frame.
		if (holdMdiMenuId == 0 && holdTaskContext.getMainForm().getMdiFrame() != null)
			holdMdiMenuId = holdTaskContext.getMainForm().getMdiFrame().lastClickedMenuUid;

		MenuItem2 currentMenuItem;
		String path = "";

		if (menuBar != null && holdMdiMenuId != 0) {
			currentMenuItem = menuBar.getMenuEntry(holdMdiMenuId);
			if (currentMenuItem != null) {
				path = buildPath(currentMenuItem); // returns the path ending with ;
			}
			if (path.length() > 0)
				path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	// Builds the path of the entry from its parents, each text followed by ';'.
	private static String buildPath(Object menuItem) {
		MenuEntry currentMenuItem;
		String path = "";

		if (menuItem != null) {
			currentMenuItem = (MenuItem2)menuItem;
			MenuItem2 parentMenuItem = (MenuItem2)currentMenuItem.getParent();
			if (parentMenuItem != null) {
				// Recursing first puts the root text leftmost. A parent "File" and the entry
				// "Open" give "File;Open;".
				path = buildPath(parentMenuItem);
			}
			path += currentMenuItem.getText();
			path += ';';
		}
		return path;
	}

	/**
	 * Collects the items matching the menu path in the menu bars of all tasks
	 * of the context, the items of every menu bar in one list.
	 */	
	private ArrayList collectMenuItems(long rtId, String menuPath, MgMenu rootMenu) {

		// If we were give a path with spaces in front and at the end, trim those spaces.
		String menuPathTrim = menuPath.trim();
		ArrayList allMenuItems = new ArrayList();

		// Scan all menubars till no more are found.
		TaskContext taskContext = RuntimeManager.getTaskRegistry().getTask(rtId, 0);
		// Tasks are read by index from 0 until getTask returns null, so a gap in the indices ends
		// the scan early.
		for (int taskIdx = 1; taskContext != null; ++taskIdx) {
			MenuBar menuBar = loadMenuBar(taskContext);
			if (menuBar != null) {
				// Gather the information about the menus for this task bar.
				ArrayList menuItems = menuBar.getMenuEntriesWithName(menuPathTrim, rootMenu);

				// Add those results to the general result list.
				if (menuItems != null)
					allMenuItems.addAll(menuItems);
			}

			taskContext = RuntimeManager.getTaskRegistry().getTask(rtId, taskIdx);
		}
		// Never null. Each element is a MenuValue found in a task's menu bar, and an empty list
		// means nothing matched.
		return allMenuItems;
	}

	// Searches for an item with the specified name in the specified menu.
	// Returns true if it was found, otherwise false.
	private boolean containsItem(MgMenu menu, String szName) {
		boolean found = false;
		// Only the direct items of the menu are compared, not those of its submenus. Items without
		// a name never match.
		for (Iterator itemIterator = menu.itemsIterator(); !found && itemIterator.hasNext();) {
			MenuItem2 currentMenuItem = (MenuItem2)itemIterator.next();
			String name = currentMenuItem.getName();
			if (name != null && StringUtils.compare(name, szName) == 0)
				found = true;
		}
		return found;
	}

	// get the current root menu, in case window is mdi window reuturn it (and not
	// the parent)
	private MgMenu getActiveMenu(TaskContext taskContext) {
		MgMenu rootMenu = null;
		ControlForm mdiWindow = null;
		ControlForm windowForm = taskContext.getForm();
		if (windowForm != null)
			mdiWindow = windowForm.getMdiFrame();

		if (mdiWindow != null)
			windowForm = mdiWindow;

		if (windowForm != null)
			rootMenu = windowForm.getCurrentMenu();
		return rootMenu;
	}

	// Handles the item at the given position of an MgMenu or a SubMenu for the form.
	private void attachItem(int position, Object menu, ControlForm display) {
		if (menu.getClass() == MgMenu.class)
			((MgMenu)menu).attachItemAt(position, display);
		else
			// SubMenu
			((SubMenu)menu).attachItemAt(position, display);
	}

	/**
	 * Attaches the items of the menu that match items of the destination menu,
	 * which is an MgMenu or a SubMenu.
	 */
	private void attachItems(int position, MgMenu menu, Object destMenu, ControlForm display) {
		// For each menu item pointed by the original menu,
		for (Iterator menuItemIterator = menu.itemsIterator(); menuItemIterator.hasNext();) {
			MenuItem2 currentMenuItem = (MenuItem2)menuItemIterator.next();
			String name = currentMenuItem.getText();

			// Get iterator to search the item in the destination menu.
			Iterator currentMenuIterator = (destMenu instanceof MgMenu) ? ((MgMenu)destMenu).itemsIterator()
					: ((SubMenu)destMenu).itemIterator();

			attachMatchingItem(position, currentMenuIterator, name, destMenu, display);
		}
	}

	/**
	* Assumes iterator has only elements of type MenuItem2.
	* Skips the items before the position and attaches the first item whose text matches.
	*/
	private boolean attachMatchingItem(int position, Iterator iterateMenuItems, String menuName, Object menu,
			ControlForm display) {
		boolean found = false;
		// The first position items are skipped unchecked, so the iterator must hold at least that
		// many. Iterator.next throws NoSuchElementException otherwise.
		for (int i = 0; i < position; i++) {
			iterateMenuItems.next();
		}
		while (!found && iterateMenuItems.hasNext()) {
			MenuItem2 currentMenuItem = (MenuItem2)iterateMenuItems.next();
			String currentName = currentMenuItem.getText();

			if (currentName != null && StringUtils.compare(currentName, menuName) == 0) {
				attachItem(position, menu, display);

				found = true;
				continue;
			}

			// position tracks the index of the current item. With position 1 and a match on the
			// third item, item 0 is skipped, the second item raises position to 2, and the match
			// is attached at 2.
			position++;
		}
		return found;
	}
	
	public MenuLocation getMenuLocation(int menuNumber, TaskContext taskContext) {
		MenuBar menuBar = loadMenuBar(taskContext);
		// The entry for menuNumber must be a ProgramMenuItem, or the cast throws.
		ProgramMenuItem menu = (ProgramMenuItem) menuBar.getMenuEntry(menuNumber);
		return new MenuLocation(menu.flags, menu.columnNumber, menu.lineNumber, true);
	}
}
