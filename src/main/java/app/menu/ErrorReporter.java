package app.menu;

import app.cache.CacheHelper;
import app.client.ClientManager;
import app.client.content.ContentRetriever;
import app.client.remote.RemoteCommandsProcessor;
import app.client.runtime.Environment;
import app.links.UriLauncher;
import app.rtf.CommandIds;
import app.rtf.Logger;
import app.task.Task;
import app.ui.tree.TreeNode;
import app.ui.tree.ViewBase;

import com.magic.java.elemnts.Ref;
import com.torrazo.unipaas.gui.ControlInfo;
import com.torrazo.unipaas.gui.MenuEntry;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.ControlForm;
import com.torrazo.unipaas.management.gui.FormBase;
import com.torrazo.unipaas.management.gui.InternalEventMenuItem;
import com.torrazo.unipaas.management.gui.MgMenu;
import com.torrazo.unipaas.management.gui.OsCommandMenuItem;
import com.torrazo.unipaas.management.gui.ProgramMenuItem;

import engine.core.gui.props.PropertyValue;
import engine.core.manager.AppContext;
import engine.core.manager.data.tasks.TaskContext;

/**
 * Reports runtime errors, through the runtime's log, and bridges the GUI layer to the runtime:
 * texts and file paths of the forms, the menus of a form, chosen menu items and window events.
 */
public final class ErrorReporter {
	private ErrorReporter() {
	}

	public static void logError(String message) {
		Logger.getInstance().writeErrorToLog(message);
	}

	public static void writeErrorToLog(String message) {
		logError(message);
	}

	public static void report(String message) {
		logError(message);
	}

	public static void report(Throwable e) {
		Logger.getInstance().logException(e);
	}

	public static void warn(String message) {
		Logger.getInstance().writeToLog(false, "%s", message);
	}

	/**
	 * Raises an event for the runtime's event loop: a user event with its arguments, or, with a
	 * null event, the external event named by the first argument.
	 */
	public static void invokeEvent(String event, String... args) {
		ClientManager.getInstance().getProcessor().addExternalEvent(event, args);
	}

	// texts and paths

	/** A literal text of a form (a button's caption) in the user's language. */
	public static String encode(String text) {
		return ClientManager.getInstance().getLanguageData().translate(text);
	}

	/** A menu item's text: translated, its %name% logical names replaced by the server's environment values. */
	public static String expandText(String text) {
		String translated = encode(text);
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int open;
		while ((open = translated.indexOf('%', start)) >= 0) {
			int close = translated.indexOf('%', open + 1);
			if (close < 0)
				break;
			String value = ClientManager.getInstance().getEnvironment().get(translated.substring(open + 1, close));
			if (value == null) {
				// not a known name: its closing mark may open the next one
				sb.append(translated, start, close);
				start = close;
			} else {
				sb.append(translated, start, open).append(value);
				start = close + 1;
			}
		}
		return sb.append(translated, start, translated.length()).toString();
	}

	/** A file name as the server gives it: trimmed, with '/' separators. */
	public static String normalizePath(String name) {
		return name.trim().replace('\\', '/');
	}

	/** The file a task names, where the client has it: a remote task's server file is its copy in the cache. */
	public static String resolvePath(String path, TaskContext task) {
		return toLocalPath(path, ((Task) task).isRemote());
	}

	/** A menu item's image file: a relative name is taken in the form's image folder, then as resolvePath does. */
	public static String resolveImagePath(String imageFile, String imageBase) {
		String path = normalizePath(imageFile);
		if (imageBase != null && imageBase.length() > 0 && !path.startsWith("/") && path.indexOf(':') < 0) {
			String base = normalizePath(imageBase);
			path = base.endsWith("/") ? base + path : base + "/" + path;
		}
		return toLocalPath(path, Environment.isRemote());
	}

	// server files come through the cached-file list (cache URL) or by their own name
	private static String toLocalPath(String path, boolean remote) {
		if (path.length() == 0 || !remote || path.startsWith(CacheHelper.getCacheDir()))
			return path;
		String url = RemoteCommandsProcessor.getInstance().getCachedFiles().get(path);
		if (url == null)
			return CacheHelper.getCacheFile(path);
		ContentRetriever.getInstance().getContent(path, true); // brings the file into the cache
		return CacheHelper.getCacheFileFromUrl(url);
	}

	public static TaskContext getCurrentTask() {
		return ClientManager.getInstance().getCurrentTask();
	}

	// the menus of a form context (the form, or a control of it)

	/** The form's pulldown menu: the one attached to it, else its menu number's menu. */
	public static MgMenu getMenu(Object context) {
		ControlForm form = formOf(context);
		return form != null ? menuOf(form, MenuStyle.MENU_STYLE_PULLDOWN, form.getMenuNumber()) : null;
	}

	/** A control's context menu, or its form's (property 442) when it has none. */
	public static MgMenu getContextMenu(Object context) {
		if (context instanceof ControlBase) {
			MgMenu menu = ((ControlBase) context).getContextMenu(true);
			if (menu != null)
				return menu;
		}
		ControlForm form = formOf(context);
		if (form == null)
			return null;
		PropertyValue menuProperty = form instanceof FormBase ? ((FormBase) form).findProperty(442) : null;
		return menuOf(form, MenuStyle.MENU_STYLE_CONTEXT, menuProperty != null ? menuProperty.getComputedInt() : 0);
	}

	/** The options menu shows the form's own context menu. */
	public static MgMenu getOptionsMenu(Object context) {
		return getContextMenu(formOf(context));
	}

	public static MgMenu getActionBarMenu(Object context) {
		return menuOf(formOf(context), MenuStyle.MENU_STYLE_ACTION_BAR, 0);
	}

	public static MgMenu getNavigationDrawerMenu(Object context) {
		return menuOf(formOf(context), MenuStyle.MENU_STYLE_NAVIGATION_DRAWER, 0);
	}

	private static ControlForm formOf(Object context) {
		return context instanceof ControlBase ? ((ControlBase) context).getForm() : (ControlForm) context;
	}

	// the menu attached to the form in the style, else the menu of that id in the task's menu table
	private static MgMenu menuOf(ControlForm form, MenuStyle style, int menuId) {
		if (form == null)
			return null;
		MgMenu menu = form.getMenu(style);
		if (menu == null && menuId > 0 && form instanceof FormBase) {
			TaskContext task = form.getTask();
			menu = AppContext.getMenu(task.getContextId(), task.getMenuSource(), menuId, style, (FormBase) form, true);
		}
		return menu;
	}

	/**
	 * Gives the task's form the menus that its form element names by menu id (attributes pulldown,
	 * context, toolbar, navigation_drawer, action_bar) and builds them on it.
	 */
	public static void attachMenus(Task task) {
		FormBase form = (FormBase) task.getForm();
		for (MenuStyle style : MenuStyle.values()) {
			String id = task.getFormAttribute(style.name().substring(11).toLowerCase());
			MgMenu menu = id == null ? null : AppContext.menus().resolveMenu(task, Integer.parseInt(id), style, form, false);
			if (menu != null && style == MenuStyle.MENU_STYLE_PULLDOWN)
				form.setMenuNumber(menu.getId(), false);
			form.setMenu(style, menu);
			if (menu != null && style.compareTo(MenuStyle.MENU_STYLE_TOOLBAR) > 0)
				menu.applyToForm(form, style);
		}
		AppContext.menus().attachMenus(task);
	}

	/** A context menu opens on a view whose control (or form) has one. */
	public static boolean shouldOpenMenu(Object target, ViewBase owner) {
		return getContextMenu(target) != null;
	}

	// chosen menu items

	public static void onMenuItemSelected(ControlInfo menuEntry, ViewBase form, boolean fromMdi) {
		AppContext.menus().onMenuSelection((MenuEntry) menuEntry, form, fromMdi);
	}

	/** The server is asked to run the item's program for the form's task; its task then starts. */
	public static void onProgramMenuSelection(long contextId, ProgramMenuItem item, ViewBase form, boolean fromMdi) {
		Task task = (Task) ((ControlForm) form).getTask();
		ClientManager.getInstance().getEventsQueue().addProgramEvent(task, item.programName,
				item.args.toArray(new String[0]));
	}

	/** The item's command line is launched on the device; a failure is logged. */
	public static void onOsCommandMenuSelection(long contextId, OsCommandMenuItem item, ViewBase form) {
		Ref<String> error = new Ref<String>(null);
		UriLauncher.launch(item.commandLine, Boolean.TRUE.equals(item.waitForExit), null, error);
		if (error.value != null)
			logError(error.value);
	}

	public static void onEventMenuSelection(long contextId, InternalEventMenuItem item, ViewBase form, int eventCode) {
		RuntimeManager.addInternalEvent(((ControlForm) form).getTask(), eventCode, false);
	}

	// window events (a view without a ViewInfo gives no form, hence no task)

	public static void onClosing(ViewBase form) {
		Task task = taskOf(form);
		if (task != null)
			RuntimeManager.addInternalEvent(task, CommandIds.CLOSE_FORM, false);
	}

	/** The task's window is gone. */
	public static void onDisposed(ViewBase form) {
		Task task = taskOf(form);
		if (task != null) {
			task.getVisual().setOpen(false);
			task.updateVisibility();
		}
	}

	/** A resized (or rotated) window is refreshed whole. */
	public static void onResizeEnd(ViewBase form) {
		Task task = taskOf(form);
		if (task != null)
			task.getVisual().setRefreshAll(true);
	}

	private static Task taskOf(ViewBase form) {
		return form != null ? (Task) ((ControlForm) form).getTask() : null;
	}

	/** Before a table's columns move, the control being edited on its form takes the text typed so far. */
	public static void onBeforeReorder(Object column, Object table, Object targetColumn, boolean before, int line) {
		ControlBase focused = AppContext.getFocusedControl();
		if (focused instanceof TreeNode && focused.getForm().getTableControl() == table)
			((TreeNode) focused).validateAndSetValue(AppContext.readControlValue(focused), true);
	}
}
