package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.gui.MenuStyle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Children are kept in items in display order. addItem and insertItem set each child's parent to
 * this submenu.
 */
public class SubMenu extends MenuItem2 {
	public ArrayList<MenuItem2> items;


	public SubMenu(MgMenu menu) {
		super(MenuType.MENU, menu);
		this.items = new ArrayList<MenuItem2>();
	}

	public void addItem(MenuItem2 item) {
		item.setParent(this);
		this.items.add(item);
	}
	
	public void refreshPositions(boolean recurse) {
		// Visible items are numbered from 1 over visible siblings only. For example, visible,
		// hidden, visible gives 1, unset, 2. Items that already have a position keep it.
		Iterator iter = itemIterator();
		int position = 0;
		while (iter.hasNext()) {
			MenuItem2 item = (MenuItem2) iter.next();
			if (item.isVisible()) { 
				position++;
				item.initPosition(position); 
			}
			else item.initPosition(-1);
			
			if (recurse)
				if(item.getType() == MenuType.MENU)
					((SubMenu)item).refreshPositions(recurse); 
		}
	}

	/**
	 * @return - an items iterator 
	 */
	public Iterator itemIterator() {
		return items.iterator();
	}
	
	/**
	 * insert an item on a specified position on the menu
	 * @param item
	 */
	public void insertItem(MenuItem2 item, int index) {
		item.setParent(this);
		this.items.add(index, item);
	}

	/**
	 * Adds the item at the position to the submenu's pulldown menu on the form.
	 */
	public void attachItemAt(int position, ControlForm form) {
		items.get(position).addToMenu(getMenuComponent(form, MenuStyle.MENU_STYLE_PULLDOWN),
				MenuStyle.MENU_STYLE_PULLDOWN, form, true);
	}

	/**
	 * remove an item from a specified position in the menu
	 * @param position
	 */
	public void removeItemAt(int position, ControlForm form) {

		// The item is detached from the UI first and then removed from the list.
		MenuItem2 item = this.items.get(position);
		item.removeFromMenu(form, MenuStyle.MENU_STYLE_PULLDOWN);
		this.items.remove(position);		
	}
}
