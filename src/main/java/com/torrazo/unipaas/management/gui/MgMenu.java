package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.gui.MenuEntry.MenuType;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.gui.r0;
import com.torrazo.unipaas.gui.low.GuiComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * A menu of the menu table: its top-level items, and the instances built of it for each form
 * and style, with the toolbar groups of each form.
 */
public class MgMenu {
	private final int id;
	private final String name;
	private final int internalCode;
	private final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
	private final ArrayList<GuiComponent> instances = new ArrayList<GuiComponent>();
	// per form: number of toolbar buttons of each toolbar index
	private final HashMap<Object, TreeMap<Integer, Integer>> toolbars = new HashMap<Object, TreeMap<Integer, Integer>>();
	private final ArrayList<MenuItem2> accelerators = new ArrayList<MenuItem2>();
	private InternalEventMenuItem currentItem;
	private InternalEventMenuItem toolbarItem;
	private boolean loaded;
	private int mdiMenuId;

	public MgMenu(int id, String name, int internalCode) {
		this.id = id;
		this.name = name;
		this.internalCode = internalCode;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getInternalCode() {
		return internalCode;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setMdiMenuId(int mdiMenuId) {
		this.mdiMenuId = mdiMenuId;
	}

	public Iterator<MenuItem2> itemsIterator() {
		return items.iterator();
	}

	public boolean hasChildren() {
		return !items.isEmpty();
	}

	public void addItem(MenuItem2 item) {
		items.add(item);
	}

	public void insertItem(MenuItem2 item, int index) {
		items.add(index, item);
	}

	/**
	 * The entries of the menu and of its submenus whose type is the one given.
	 */
	public ArrayList<j> a(r0 type) {
		ArrayList<j> found = new ArrayList<j>();
		collectByType(items, type, found);
		return found;
	}

	private static void collectByType(ArrayList<MenuItem2> list, r0 type, ArrayList<j> found) {
		for (MenuItem2 item : list) {
			if (item.getType() == type)
				found.add(item);
			if (item instanceof SubMenu)
				collectByType(((SubMenu)item).items, type, found);
		}
	}

	/**
	 * Numbers the visible items from 1, as SubMenu.refreshPositions does.
	 */
	public void refreshPositions(boolean recurse) {
		int position = 0;
		for (MenuItem2 item : items) {
			if (item.isVisible())
				item.initPosition(++position);
			else
				item.initPosition(-1);
			if (recurse && item.getType() == MenuType.MENU)
				((SubMenu)item).refreshPositions(recurse);
		}
	}

	/**
	 * A copy of the menu holding copies of all its items.
	 */
	public Object createCopy() {
		MgMenu copy = new MgMenu(id, name, internalCode);
		for (MenuItem2 item : items)
			copy.addItem(copyItem(item));
		for (MenuItem2 item : copy.items)
			item.applyMenu(copy);
		return copy;
	}

	private static MenuItem2 copyItem(MenuItem2 item) {
		MenuItem2 copy;
		try {
			copy = (MenuItem2)item.copy();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (copy instanceof SubMenu) {
			SubMenu sub = (SubMenu)copy;
			ArrayList<MenuItem2> children = sub.items;
			sub.items = new ArrayList<MenuItem2>();
			for (MenuItem2 child : children)
				sub.addItem(copyItem(child));
		}
		return copy;
	}

	private GuiComponent findInstance(Object form, MenuStyle style) {
		for (GuiComponent comp : instances) {
			if (comp.form == form && comp.style == style)
				return comp;
		}
		return null;
	}

	public boolean isInstantiated(ControlForm form, MenuStyle style) {
		return findInstance(form, style) != null;
	}

	/**
	 * The instance of the menu on the form in the style, built with its items on first use;
	 * null for a menu without items.
	 */
	public Object getInstantiatedMenu(ControlForm form, MenuStyle style) {
		GuiComponent comp = findInstance(form, style);
		if (comp == null && hasChildren()) {
			comp = new GuiComponent(form, style);
			instances.add(comp);
			for (MenuItem2 item : items)
				item.addToMenu(comp, style, form, true);
		}
		return comp;
	}

	/**
	 * Attaches the menu to the form in the style, built anew.
	 */
	public void applyToForm(ControlForm form, MenuStyle style) {
		form.setMenu(style, this);
		destroyMenu(form, style);
		getInstantiatedMenu(form, style);
	}

	/**
	 * Builds anew every instance of the menu on the form.
	 */
	public void refreshMenu(ControlForm form) {
		for (GuiComponent comp : new ArrayList<GuiComponent>(instances)) {
			if (comp.form == form)
				applyToForm(form, comp.style);
		}
	}

	/**
	 * Drops the instances of the menu and of its items on the form in the style, in every style
	 * when it is null.
	 */
	public void destroyMenu(Object form, MenuStyle style) {
		for (int i = instances.size() - 1; i >= 0; i--) {
			GuiComponent comp = instances.get(i);
			if (comp.form == form && (style == null || comp.style == style))
				instances.remove(i);
		}
		destroyItems(items, form, style);
		if (style == null || style == MenuStyle.MENU_STYLE_TOOLBAR)
			toolbars.remove(form);
	}

	private static void destroyItems(ArrayList<MenuItem2> list, Object form, MenuStyle style) {
		for (MenuItem2 item : list) {
			item.destroyMenuInstance(form, style);
			if (item instanceof SubMenu)
				destroyItems(((SubMenu)item).items, form, style);
		}
	}

	/**
	 * Adds the item at the position to the pulldown menu of the form.
	 */
	public void attachItemAt(int position, ControlForm form) {
		items.get(position).addToMenu(getInstantiatedMenu(form, MenuStyle.MENU_STYLE_PULLDOWN),
				MenuStyle.MENU_STYLE_PULLDOWN, form, true);
	}

	public void setCurrentItem(InternalEventMenuItem item) {
		currentItem = item;
	}

	public void setToolbarItem(InternalEventMenuItem item) {
		toolbarItem = item;
	}

	public void addAccelerator(MenuItem2 item) {
		if (!accelerators.contains(item))
			accelerators.add(item);
	}

	public void prepareToolbar(ControlForm form) {
		if (!toolbars.containsKey(form))
			toolbars.put(form, new TreeMap<Integer, Integer>());
	}

	/**
	 * True when the form's toolbar has groups after the index, whose buttons the new one shifts.
	 */
	public boolean needsToolbarRedraw(ControlForm form, int index, MenuType type) {
		TreeMap<Integer, Integer> toolbar = toolbars.get(form);
		return toolbar != null && type != MenuType.SEPARATOR && toolbar.higherKey(index) != null;
	}

	public void addToolbarItem(ControlForm form, int index, MenuType type) {
		prepareToolbar(form);
		TreeMap<Integer, Integer> toolbar = toolbars.get(form);
		Integer count = toolbar.get(index);
		int buttons = count == null ? 0 : count;
		toolbar.put(index, type == MenuType.SEPARATOR ? buttons : buttons + 1);
	}

	/**
	 * Refreshes the toolbar groups of the form after the index.
	 */
	public void redrawToolbar(ControlForm form, int index, MenuType type) {
		TreeMap<Integer, Integer> toolbar = toolbars.get(form);
		if (toolbar != null) {
			for (Integer group : toolbar.tailMap(index, false).keySet())
				form.refreshToolbarButton(group, true);
		}
	}
}
