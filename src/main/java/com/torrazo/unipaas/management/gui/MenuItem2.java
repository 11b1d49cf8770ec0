package com.torrazo.unipaas.management.gui;

import app.menu.ErrorReporter;
import app.menu.LocationProvider;
import engine.core.manager.data.tasks.TaskContext;
import app.rtf.MiscUtils;
import app.cache.CacheHelper;

import com.magic.java.elemnts.BoolHolder;
import com.magic.java.elemnts.StringUtils;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.MenuEntry;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.gui.low.GuiComponent;

import java.util.Collection;
import java.util.Iterator;

/**
 * Menu entry that belongs to an MgMenu and may sit inside a SubMenu. Its position stays -1 until
 * it is first assigned.
 */
public class MenuItem2 extends MenuEntry implements Cloneable {
	
	private String name;
	private MgMenu menu;
	private int position;



	/**
	 * class constructor
	 * @param type		menu item type
	 */
	public MenuItem2(MenuType type, MgMenu menu)  {
		setType(type);
		setMenu(menu);
		// -1 marks the position as unset, so the first initPosition call is the one that takes
		// effect.
		position = -1;
	}
	
	/**
	 * Refreshes the item positions of the parent submenu, or of the whole menu
	 * if the item has no parent submenu.
	 */
	private void refreshSiblingPositions() {
		// Only a parent of type MENU is renumbered. Any other parent, or none, renumbers the whole
		// menu, and nested submenus are not renumbered.
		if (getParent() != null && getParent().getType() == MenuType.MENU)
			((SubMenu)getParent()).refreshPositions(false);
		else
			menu.refreshPositions(false);
	}

	/**
	 * check if item need to be shown on the toolbar
	 */
	private boolean hasToolbarImage() {
		// Submenus never go on the toolbar. Other items need a toolbar or both image type, plus an
		// image file or an image number above 0.
		return(
			getType() != MenuType.MENU &&
			(getImageType() == ImageType.MENU_IMAGE_TOOLBAR || getImageType() == ImageType.MENU_IMAGE_BOTH) &&
			(getImageFile() != null || getImageNumber() > 0)
		);
	}

	/**
	 * Set text to the menu item.<br>
	 * Parameter updateNow specifies if the menu should be reloaded with the
	 * changed text.
	 *
	 * @param text
	 * @param updateNow
	 */
	public void setText(String text, boolean updateNow) {
		// The raw text is always stored. Without updateNow the displayed text and components keep
		// the old value until refreshText runs.
		this.text = text;
		if (updateNow) {
			setDisplayText(ErrorReporter.expandText(text));
			dispatchPropertyToItems(getComponents(false), ControlType.PROP_SET_TEXT, getDisplayText());
		}
	}

	/**
	 * Sets the menu of this item and of all its sub items.
	 * @param menu - The Application Menu
	 */
	public void applyMenu(MgMenu menu) {
		this.setMenu(menu);
		// Every nested item gets the same menu, and each child is re-linked to this submenu as its
		// parent.
		if (this instanceof SubMenu) {
			for (int i = 0; i < ((SubMenu) this).items.size(); i++) {
				((SubMenu) this).items.get(i).applyMenu(menu);
				((SubMenu) this).items.get(i).setParent(this);
			}
		}
	}

	/**
	 * Sets the menu item name.
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Set the position, unless it was already set. Position 1 means that the item is the first visible item.
	 * @param position
	 */
	public void initPosition(int position) {
		// Only an unset position is written. Once set, later calls are ignored and only
		// setPosition can change it.
		if (this.position == -1)
			setPosition(position);
	}
	
	/**
	 * set position
	 */
	public void setPosition(int position ) {
		this.position = position;
	}
	
	public Object copy() throws Exception {
		MenuItem2 out;
		try {
			out = (MenuItem2)this.clone();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new Exception(e.getCause());
		}
		super.onCloned();
		return out;
	}

	/**
	 * returns the menu item name.
	 */
	public String getName() {return name;}
	
	/**
	 * Returns the menu item position. Position 1 means that the item is the first visible item.
	 */
	public int getPosition() {return position;}
	
	public MgMenu getMenu() {return menu;}
	
	/**
	 * Re-evaluates the item's text and, if it changed, sends PROP_SET_TEXT
	 * in order to refresh items with a dynamic text.
	 */
	public void refreshText() {
		// Items without text are skipped. Components get PROP_SET_TEXT only when the expanded text
		// differs from the displayed one.
		if (text != null) {
			String newText = ErrorReporter.expandText(text);		
			if (!newText.equals(getDisplayText())) {		// if text changed
				setDisplayText(newText);
				Collection<GuiComponent> compList = getComponents(false);
				if (compList.size() > 0)
					dispatchPropertyToItems(compList, ControlType.PROP_SET_TEXT, getDisplayText());
			}
		}
	}

	/**
	 * Returns if the MenuItem is at the index position and have to be display on the toolbar.
	 *
	 * @param index
	 * @return
	 */
	private boolean matchesPosition(int index){
		// An item counts as a toolbar match only when it is visible, has a toolbar image and its
		// toolbar index equals the given one.
		return(getToolbarIndex() == index && hasToolbarImage() && isVisible());
	}
	
	/**
	 * Dispatches a logical component event to the specified components
	 *
	 * @param componentsList
	 * @param cmd
	 * @param arg
	 */
	private void dispatchProperty(Collection<GuiComponent> componentsList, ControlType cmd, Object arg){
		if (componentsList != null) {
			for (GuiComponent comp : componentsList) {
                // Each command is flushed at once, so components receive it one at a time in list
                // order.
                LocationProvider.addCommand(cmd, comp, this, arg);
                LocationProvider.flush();
            }
		}
	}

	public void setMenu(MgMenu menu) {
		this.menu = menu;
	}
	

	/**
	 * set the item as checked
	 */
	public void setChecked(boolean state, boolean updateUI){
		// The stored flag always changes. The UI gets the new state only when updateUI is true.
		itemState.setChecked(state);
		
		if (updateUI) 
			dispatchProperty(getComponents(true), ControlType.PROP_SET_CHECKED, state);
	}
	

	/**
	 * Updates the visibility of the item and adds it to or removes it from the menu.
	 * @param enabled
	 * @param hidden
	 * @param update
	 * @param task
	 */
	public void updateState(boolean enabled, boolean hidden, boolean update, TaskContext task) {			
		updateStateInMenu( enabled,  hidden,  update,  task,  null) ;
		
	}

	
	public void updateStateInMenu(boolean enabled, boolean hidden, boolean update, TaskContext task,
			ControlForm form) {
		boolean wasVisible;

		// The old visibility decides below whether the item is added or removed. Only an actual
		// change does UI work.
		wasVisible = itemState.isVisible();  
		itemState.setVisible(enabled);

		// With update false or hidden true, only the visibility flag changes.
		if (!update) return;

		if (hidden) return;

		// Without a usable task, the current task is used, if there is one.
		if(task==null || task.hasNoForm())
		{
			TaskContext eventTask=ErrorReporter.getCurrentTask();
			if(eventTask !=null) task=eventTask;
		}

		// Without a form, the task's form is used, or its top-most form if there is one
		if (form == null) {	
			// With no form given, a task is required, either passed in or current, or this call
			// fails. A task without a form leaves no menu on screen to change.
			form = task.getForm();
			ControlForm topForm = form != null ? form.getTopMostForm() : null;
			if (topForm != null) form = topForm;
		}

		// Positions are refreshed before the item is added or removed.
		if (!wasVisible && enabled) {
			refreshSiblingPositions();
			if (getParent() != null ) {						// item inside a submenu
				if (update && form != null) {
					// An item inside a submenu is added under its parent's pulldown component for
					// this form. A top-level item is added to the menu itself.
					Object subMenu = getParent().getMenuComponent(form, MenuStyle.MENU_STYLE_PULLDOWN);  
					addToMenu(subMenu,	MenuStyle.MENU_STYLE_PULLDOWN, form, true);
				}
			} else {															// top-level item
				if (update && form != null)
					addToMenu(menu, MenuStyle.MENU_STYLE_PULLDOWN, form, true);
			}
		} else if (wasVisible && !enabled) {
			refreshSiblingPositions();
			if (update && form != null)
				removeFromMenu(form, MenuStyle.MENU_STYLE_PULLDOWN);
		}

	}

	/**
	 * Enables or disables the current menu item and its sub items.
	 *
	 * @param state			A Boolean
	 * @param apply			A Boolean.
	 * @param refresh		fRefresh
	 */
	public void setEnabled(boolean state, boolean apply, boolean refresh) {
		// With no event name, every item is updated and the UI is notified.
		setEnabledForName(state,  apply,  refresh, null /*eventName*/, true /*all*/);
	}
	
	public void setEnabledForName(boolean state, boolean apply, boolean refresh, String eventName, boolean all) {
		applyEnabled(state,  apply,  refresh,  eventName, false, all);
	}	
	
	/**
	 * 
	 * @param state
	 * @param apply
	 * @param refresh
	 * @param eventName
	 * @param ancestorMatched		true if the item matches the event name, or no name check is needed
	 * @param all
	 */
	public void applyEnabled(boolean state, boolean apply, boolean refresh, String eventName, boolean ancestorMatched, boolean all) {
		// update the enable property of the submenu's items
		if (apply) {
			if (getType() == MenuType.MENU) {		
				boolean recurseApply;
				// Children are updated without a name check when no name is given, when an
				// ancestor already matched, or when this submenu's name equals eventName.
				if (ancestorMatched || eventName == null)
					recurseApply = true;
				else
					recurseApply = (this.name != null && this.name.compareTo(eventName) == 0);
				for (int i=0; i < ((SubMenu)this).items.size(); i++)				
					((SubMenu)this).items.get(i).applyEnabled(state, apply, refresh /*apply*/, eventName, recurseApply, all);
			}	
			
			// on refresh, internal events outside this code range are left unchanged
			if (refresh && this instanceof InternalEventMenuItem) {
				// Returning here also skips the forced disabling and the state update below.
				if (((InternalEventMenuItem)this).getType() == MenuType.INTERNAL_EVENT &&
						(((InternalEventMenuItem)this).getEventCode() < 0xDB ||
						  ((InternalEventMenuItem)this).getEventCode() > 0xEE))
					return;
			}

			// Forced disabled regardless of the requested state, and only when apply is set.
			// USER_EVENT items must be InternalEventMenuItem instances or the cast fails.
			if (getType() == MenuType.PROGRAM) {
				if (((ProgramMenuItem)this).height <= 0) 
					state = false;
			} else if (getType() == MenuType.INTERNAL_EVENT) {
				if (((InternalEventMenuItem)this).getEventCode() == 0)
					state = false;
			} else if (getType() == MenuType.USER_EVENT) {
				if (((InternalEventMenuItem)this).count == 0)
					state = false;
			}
		}

		boolean nameMatches;
		// Submenus always match. A named item matches only on exact equality, so a null name never
		// matches a given eventName.
		if (getType() != MenuType.MENU && eventName != null)
			// for a menu item, only the item specified by name is updated
			nameMatches = (name != null && name.compareTo(eventName) == 0);
		else
			nameMatches = true;
		
		// Under a matching ancestor the item's own enabled flag is left unchanged and only the UI
		// is updated. Enabling is capped by that flag, so an item disabled on its own stays
		// disabled on screen.
		if (ancestorMatched) {
			if (all) {
				Collection<GuiComponent> compList = findComponents(null, true, true, true);		
				if (!state || itemState.isEnabled() )
					dispatchProperty(compList, ControlType.PROP_SET_ENABLE, state);
				else
					dispatchProperty(compList, ControlType.PROP_SET_ENABLE, false);
			}
		} else if (nameMatches) {
			// The stored flag changes. The UI follows only when all is true.
			itemState.setEnabled(state);
			if (all)
				dispatchProperty(getComponents(true), ControlType.PROP_SET_ENABLE, state);
		}
	}

	
	/**
	 * Sends a logical event to the components of the specified list.
	 * @param cmd - command type
	 * @param compList - logical component list
	 * @param arg
	 */
	private void dispatchPropertyToItems(Collection<GuiComponent> compList, ControlType cmd, Object arg){
		if (compList != null) {
			for (GuiComponent comp : compList) {
				// Null entries are never dispatched.
				if (comp != null) {
	                LocationProvider.addCommand(cmd, comp, this, arg);
	                LocationProvider.flush();
				}
				else
					MiscUtils.setEnabled(false);
            }
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// sending logical events commands
	// ///////////////////////////////////////////////////////////////////////////

	public void addToMenu(Object menu, MenuStyle menuStyle, ControlForm form, boolean recurse) {
		
		// A hidden item is skipped together with its whole subtree.
		if (!isVisible())
			return;
		
		boolean fContextMenu = false;
		
		// Pulldown or toolbar requests are dropped when the form has neither. Context menus are
		// always built.
		if (menuStyle != MenuStyle.MENU_STYLE_CONTEXT) {
			if (!form.hasPulldownMenu() && !form.hasToolbar())
				return;
		}
		
		MenuStyle itemStyle = menuStyle;
		// On a form with a toolbar but no pulldown, this item's component is created in toolbar
		// style. Children still receive the original style.
		if (menuStyle == MenuStyle.MENU_STYLE_PULLDOWN && !form.hasPulldownMenu()) {
			itemStyle = MenuStyle.MENU_STYLE_TOOLBAR;
		}
		if (menuStyle == MenuStyle.MENU_STYLE_CONTEXT || (menuStyle == MenuStyle.MENU_STYLE_PULLDOWN && form.hasPulldownMenu()))
			fContextMenu = true;
		
		GuiComponent menuArg = createComponent(form, itemStyle);
		
		// Paths starting with "@" or already under the cache directory are kept. Other non-empty
		// paths are resolved against the form's image base and stored back.
		if (!StringUtils.isNullOrEmpty(getImageFile()) && !getImageFile().startsWith("@") && !getImageFile().startsWith(CacheHelper.getCacheDir()))
			setImageFile(ErrorReporter.resolveImagePath(getImageFile(), form.getImageBase()));
		
		boolean fAddedToToolbar = false;
		// Toolbar buttons are added only for pulldown requests on forms with a toolbar, and never
		// for separators.
		if (getType() != MenuType.SEPARATOR && menuStyle == MenuStyle.MENU_STYLE_PULLDOWN && form.hasToolbar())
			fAddedToToolbar = addToolbarItem(form, recurse);

		// Children are added under the component just created for this item.
		if (this instanceof SubMenu)
			for (int i=0; i < ((SubMenu)this).items.size(); i++)
				((SubMenu)this).items.get(i).addToMenu(menuArg, menuStyle, form, recurse);
		
		if (this instanceof InternalEventMenuItem) {
			if (fContextMenu)
				this.menu.setCurrentItem((InternalEventMenuItem)this);

			if (fAddedToToolbar)
				this.menu.setToolbarItem((InternalEventMenuItem)this);
		}
		
		if (accelerator != null) 	// the item has an accelerator
			this.menu.addAccelerator(this);
	}


	public void removeFromMenu(ControlForm form, MenuStyle menuStyle) {
		
		// Children are detached before their parent, the reverse of the order used by addToMenu.
		if (this instanceof SubMenu)
			for (int i=0; i < ((SubMenu)this).items.size(); i++)
				((SubMenu)this).items.get(i).removeFromMenu(form, menuStyle);
		
		onDetach(form, menuStyle);
		
		if (menuStyle == MenuStyle.MENU_STYLE_PULLDOWN && form.hasToolbar())
			refreshToolbar(form, true, false);	
	}


	// called when the item is removed from the menu; does nothing by default
	public void onDetach(ControlForm form, MenuStyle menuStyle) {
	}

	
	/**
	 * count the number of toolbar items before the item specified
	 */
	private int countItemsBefore(ControlForm form, int position,
			MenuItem2 itemToAdd) {
		// Walks the form's pulldown menu in order. The found flag is carried between top-level
		// items so counting stops at itemToAdd.
		boolean found = false;
		int count = 0;
		for (Iterator<MenuItem2> i = form.getMenu(MenuStyle.MENU_STYLE_PULLDOWN).itemsIterator(); i.hasNext(); ) {
			MenuItem2 item = i.next();
			BoolHolder<Boolean> foundRef = new BoolHolder<Boolean>(found);
			count += item.countItemsUntil(form, position, itemToAdd, foundRef);
			found = foundRef.value;
			if (found)
				break;
		}
		
		return count;
	}
	
	
	/**
	 * count the number of toolbar items (recursively) before the item specified.
	 * the value found is returned via the found reference parameter.
	 */
	private int countItemsUntil(ControlForm form, int position, MenuItem2 upToItem, BoolHolder<Boolean> found) {
		boolean isFound = found.value;
		int count = 0;
		// Reaching the target sets the shared flag, which stops every loop further up the
		// recursion.
		if (this == upToItem) {
			found.value = true;
			return 0;
		}
		if (this instanceof SubMenu) {

			for (int i=0; i < ((SubMenu)this).items.size(); i++) {
				count += ((SubMenu)this).items.get(i).countItemsUntil(form, position, upToItem, found);
				if (found.value)
					break;
			}
		} else {
			if (matchesPosition(position)) {
				// A match counts if it sits in another submenu, or earlier in the same one, going
				// by position.
				if (getParent()!=upToItem.getParent() || getPosition() < upToItem.getPosition())
					count++;
				 else
					 MiscUtils.setEnabled(false);
			}
		}
		return count;
	}	
	
	/**
	 * Add item to the toolbar.
	 *
	 * @param form
	 * @param recurse
	 *            whether the toolbar items before this one are counted
	 * @return true if an item was added
	 */
	public boolean addToolbarItem(ControlForm form, boolean recurse) {
		boolean fAdded = false;

		boolean fRedrawToolbar;
		if (hasToolbarImage() || getType() == MenuType.SEPARATOR) {

			createComponent(form, MenuStyle.MENU_STYLE_TOOLBAR);
			
			menu.prepareToolbar(form);
			
			// Checked before the item is added to the toolbar.
			fRedrawToolbar = menu.needsToolbarRedraw(form, getToolbarIndex(), getType());

            if (recurse) {
				countItemsBefore(form, getToolbarIndex(), this);
            }

            menu.addToolbarItem(form, getToolbarIndex(), getType());

            if (fRedrawToolbar) {
            	menu.redrawToolbar(form, getToolbarIndex(), getType());
            }
                   
			fAdded = true;
		}
		return fAdded;
	}

	/**
	 * Calls Form method that refreshes specified button on the toolbar.
	 *
	 * @param form
	 * @param enable
	 * @param redraw
	 */
	public void refreshToolbar(ControlForm form, boolean enable, boolean redraw) {
		// Redraw forces a refresh even for items with no toolbar image.
		if (hasToolbarImage() || redraw)
			form.refreshToolbarButton(getToolbarIndex(), enable);
	}
}
