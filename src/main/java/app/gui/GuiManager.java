package app.gui;

import app.client.ClientManager;
import app.client.events.EventsManager;
import app.client.tables.TaskStore;
import app.menu.LocationProvider;
import app.rtf.CommandIds;
import app.task.DataContainerTable;
import app.task.Task;
import app.task.TaskService;
import app.ui.tree.TreeNode;
import app.util.xml.XmlParser;

import com.torrazo.core.CoreApplication;
import com.torrazo.unipaas.gui.l;

/** Entry points of the GUI layer for the runtime: its start and end, focus, errors, refresh. */
public class GuiManager {
	private static GuiManager instance;
	private static boolean initialized;
	private static boolean delayUpdate;
	private static TaskStore taskStore;
	private static EventsManager eventsManager;
	private static XmlParser responseReader;
	private static DataContainerTable dataContainerTable;
	private static boolean useXpThemes;
	private static boolean noLogFile;

	public static synchronized GuiManager getInstance() {
		if (instance == null)
			instance = new GuiManager();
		return instance;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void initialize() {
		initialized = true;
	}

	/**
	 * Ends the program once its windows are closed: the splash screen finishes too, and the next
	 * launch in this process gets a fresh ClientManager (no leftover URL loader or ended events loop).
	 */
	public static void shutdown() {
		initialized = false;
		ClientManager.resetInstance();
		final android.app.Activity main = CoreApplication.getInstance().MainAct;
		if (main != null)
			main.runOnUiThread(main::finish);
	}

	/** Closes all the windows (after a failure without a connection). */
	public static void resetWindows() {
		app.client.GuiController.getInstance().abort();
	}

	public static void setDelayUpdate(boolean value) {
		delayUpdate = value;
	}

	public static boolean isDelayUpdate() {
		return delayUpdate;
	}

	public static GuiManager getDisplayManager() {
		return getInstance();
	}

	/** Redraws the current window. */
	public void refresh() {
		final android.app.Activity activity = CoreApplication.getInstance().currentActivity;
		if (activity != null)
			activity.runOnUiThread(() -> activity.getWindow().getDecorView().invalidate());
	}

	public static void setTaskStore(TaskStore store) {
		taskStore = store;
	}

	public static void setEventsManager(EventsManager manager) {
		eventsManager = manager;
	}

	public static void setResponseReader(XmlParser reader) {
		responseReader = reader;
	}

	public static XmlParser getResponseReader() {
		return responseReader;
	}

	public static void setDataContainerTable(DataContainerTable table) {
		dataContainerTable = table;
	}

	public static void setUseXpThemes(boolean value) {
		useXpThemes = value;
	}

	public static void setNoLogFile(boolean value) {
		noLogFile = value;
	}

	/** Moves the focus to node (in its task) and shows it there. */
	public static void moveFocus(TreeNode node, int line, int start, int end) {
		Object task = node.getTaskContext();
		if (task instanceof Task)
			((Task) task).setFocusedControl(node);
		LocationProvider.dispatch(l.SET_FOCUS, node);
	}

	/** The task with the given name (a subform's task), through the registered TaskService. */
	public Object getService(String name) {
		TaskService service = (TaskService) ClientManager.getInstance().getService(TaskService.class);
		return service != null ? service.findTask(name) : null;
	}

	/** Shows the localized message of messageKey as an error box. */
	public static void showError(Object task, String messageKey, boolean isWarning) {
		ClientManager manager = ClientManager.getInstance();
		String title = manager.localize(isWarning ? CommandIds.WARNING_TITLE : CommandIds.ERROR_TITLE);
		LocationProvider.showMessageBox(null, title, manager.localize(messageKey), isWarning ? 48 : 16);
	}
}
