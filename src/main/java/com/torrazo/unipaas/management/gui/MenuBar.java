package com.torrazo.unipaas.management.gui;

import engine.core.manager.data.tasks.TaskContext;

import com.torrazo.unipaas.gui.MenuEntry.MenuType;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The menus of a task, read from its menu table:
 * <pre>
 * &lt;menus&gt;
 *   &lt;menu id="1" name="Main" internalCode="0"&gt;
 *     &lt;entry type="MENU" id="10" name="File" text="File"&gt;
 *       &lt;entry type="PROGRAM" id="11" name="Open" text="Open" programName="P1"&gt;&lt;arg&gt;x&lt;/arg&gt;&lt;/entry&gt;
 *       &lt;entry type="SEPARATOR"/&gt;
 *       &lt;entry type="INTERNAL_EVENT" id="12" text="Exit" eventCode="221"/&gt;
 *     &lt;/entry&gt;
 *   &lt;/menu&gt;
 * &lt;/menus&gt;
 * </pre>
 * An entry's type is a MenuType name; its other attributes are those of MenuEntry.setAttribute,
 * "name", "eventCode" and the public fields of its item class. An event item is disabled by its
 * eventCode unless it has enabled="true".
 */
public class MenuBar {
	private final ArrayList<MgMenu> menus = new ArrayList<MgMenu>();

	public MenuBar(byte[] menuTable) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(menuTable)).getDocumentElement();
		for (Element menuElement : children(root, "menu")) {
			MgMenu menu = new MgMenu(toInt(menuElement.getAttribute("id")), menuElement.getAttribute("name"),
					toInt(menuElement.getAttribute("internalCode")));
			for (Element entry : children(menuElement, "entry"))
				menu.addItem(readEntry(entry, menu));
			menu.refreshPositions(true);
			menus.add(menu);
		}
	}

	private static int toInt(String value) {
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	private static ArrayList<Element> children(Element parent, String tag) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(tag))
				list.add((Element)node);
		}
		return list;
	}

	private static ArrayList<String> args(Element entry) {
		ArrayList<String> list = new ArrayList<String>();
		for (Element arg : children(entry, "arg"))
			list.add(arg.getTextContent());
		return list;
	}

	private static MenuItem2 readEntry(Element element, MgMenu menu) {
		MenuType type = MenuType.valueOf(element.getAttribute("type"));
		MenuItem2 item;
		switch (type) {
		case MENU:
			item = new SubMenu(menu);
			break;
		case PROGRAM:
			item = new ProgramMenuItem(menu);
			((ProgramMenuItem)item).args = args(element);
			break;
		case OSCOMMAND:
			item = new OsCommandMenuItem(menu);
			break;
		case INTERNAL_EVENT:
		case USER_EVENT:
			item = new InternalEventMenuItem(menu);
			item.setType(type);
			((InternalEventMenuItem)item).argNames = args(element);
			// set before the other attributes, as setting it disables the item
			if (element.hasAttribute("eventCode"))
				((InternalEventMenuItem)item).setEventCode(toInt(element.getAttribute("eventCode")));
			break;
		default:
			item = new MenuItem2(type, menu);
		}
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.item(i).getNodeName();
			String value = attributes.item(i).getNodeValue();
			if (!name.equals("type") && !name.equals("eventCode") && !item.setAttribute(name, value)
					&& !setItemAttribute(item, name, value))
				throw new IllegalArgumentException("Unknown menu entry attribute " + name);
		}
		if (item instanceof SubMenu) {
			for (Element child : children(element, "entry"))
				((SubMenu)item).addItem(readEntry(child, menu));
		}
		return item;
	}

	private static boolean setItemAttribute(MenuItem2 item, String name, String value) {
		if (name.equals("name")) {
			item.setName(value);
		} else if (item instanceof ProgramMenuItem) {
			ProgramMenuItem program = (ProgramMenuItem)item;
			if (name.equals("path")) program.path = value;
			else if (name.equals("flags")) program.flags = toInt(value);
			else if (name.equals("title")) program.title = value;
			else if (name.equals("quoteChar")) program.quoteChar = value.charAt(0);
			else if (name.equals("separator")) program.separator = value.charAt(0);
			else if (name.equals("programName")) program.programName = value;
			else if (name.equals("height")) program.height = toInt(value);
			else if (name.equals("width")) program.width = toInt(value);
			else if (name.equals("isModal")) program.isModal = Boolean.parseBoolean(value);
			else if (name.equals("lineNumber")) program.lineNumber = toInt(value);
			else if (name.equals("columnNumber")) program.columnNumber = toInt(value);
			else if (name.equals("timeout")) program.timeout = toInt(value);
			else return false;
		} else if (item instanceof OsCommandMenuItem) {
			OsCommandMenuItem command = (OsCommandMenuItem)item;
			if (name.equals("commandLine")) command.commandLine = value;
			else if (name.equals("workingDir")) command.workingDir = value;
			else if (name.equals("commandId")) command.commandId = toInt(value);
			else if (name.equals("waitForExit")) command.waitForExit = Boolean.valueOf(value);
			else return false;
		} else if (item instanceof InternalEventMenuItem) {
			InternalEventMenuItem event = (InternalEventMenuItem)item;
			if (name.equals("eventType")) event.eventType = toInt(value);
			else if (name.equals("argName")) event.argName = value;
			else if (name.equals("description")) event.description = value;
			else if (name.equals("title")) event.title = value;
			else if (name.equals("ownerId")) event.ownerId = toInt(value);
			else if (name.equals("count")) event.count = toInt(value);
			else return false;
		} else {
			return false;
		}
		return true;
	}

	public Iterator<MgMenu> menusIterator() {
		return menus.iterator();
	}

	public MgMenu getMgMenu(int menuId) {
		for (MgMenu menu : menus) {
			if (menu.getId() == menuId)
				return menu;
		}
		return null;
	}

	/**
	 * The entry with the id in any menu of the bar, or null.
	 */
	public MenuItem2 getMenuEntry(int id) {
		for (MgMenu menu : menus) {
			MenuItem2 found = findEntry(menu.itemsIterator(), id);
			if (found != null)
				return found;
		}
		return null;
	}

	private static MenuItem2 findEntry(Iterator<MenuItem2> items, int id) {
		while (items.hasNext()) {
			MenuItem2 item = items.next();
			if (item.getId() == id)
				return item;
			if (item instanceof SubMenu) {
				MenuItem2 found = findEntry(((SubMenu)item).items.iterator(), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The entries with the name in all menus of the bar, each marked as pulldown when its menu is
	 * the root menu given.
	 */
	public ArrayList<MenuValue> getMenuEntriesWithName(String name, MgMenu rootMenu) {
		ArrayList<MenuValue> found = new ArrayList<MenuValue>();
		for (MgMenu menu : menus)
			collectByName(menu.itemsIterator(), name, menu == rootMenu, found);
		return found;
	}

	private static void collectByName(Iterator<MenuItem2> items, String name, boolean isPulldown, ArrayList<MenuValue> found) {
		while (items.hasNext()) {
			MenuItem2 item = items.next();
			if (name.equals(item.getName()))
				found.add(new MenuValue(item, isPulldown));
			if (item instanceof SubMenu)
				collectByName(((SubMenu)item).items.iterator(), name, isPulldown, found);
		}
	}

	/**
	 * The position (from 1) in the bar of the menu with the name, 0 when there is none.
	 */
	public int getMenuIndex(String name, boolean isToEnableEventItems) {
		for (int i = 0; i < menus.size(); i++) {
			if (name.equals(menus.get(i).getName()))
				return i + 1;
		}
		return 0;
	}

	/**
	 * Enables or disables the internal event items of all menus as the form's task has their events.
	 */
	public void refreshMenuActions(ControlForm form) {
		TaskContext task = form.getTask();
		for (MgMenu menu : menus)
			refreshActions(menu.itemsIterator(), task);
	}

	private static void refreshActions(Iterator<MenuItem2> items, TaskContext task) {
		while (items.hasNext()) {
			MenuItem2 item = items.next();
			if (item.getType() == MenuType.INTERNAL_EVENT)
				item.setEnabled(task.getActionManager().isEnabled(((InternalEventMenuItem)item).getEventCode()), true, true);
			if (item instanceof SubMenu)
				refreshActions(((SubMenu)item).items.iterator(), task);
		}
	}
}
