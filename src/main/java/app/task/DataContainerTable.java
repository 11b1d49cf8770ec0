package app.task;

import java.util.ArrayList;

/** The session's containers by index and which one a response or request is about. */
public class DataContainerTable {
	private static DataContainerTable instance;
	private final ArrayList<DataContainer> containers = new ArrayList<>();
	private int currentIndex;

	public static synchronized DataContainerTable getInstance() {
		if (instance == null)
			instance = new DataContainerTable();
		return instance;
	}

	/** Drops the singleton; the next session gets a new one. */
	public static synchronized void reset() {
		instance = null;
	}

	/** Puts the container at index; isMain also makes it the current one. */
	public synchronized void add(DataContainer container, int index, boolean isMain) {
		while (containers.size() <= index)
			containers.add(null);
		containers.set(index, container);
		if (isMain)
			currentIndex = index;
	}

	public synchronized DataContainer get(int index) {
		return index >= 0 && index < containers.size() ? containers.get(index) : null;
	}

	public synchronized int size() {
		return containers.size();
	}

	public DataContainer getMain() {
		return get(0);
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public DataContainer getCurrent() {
		return get(currentIndex);
	}

	/** The task of component ctlIdx in the current container (one not started yet first). */
	public Task getTask(int ctlIdx) {
		DataContainer current = getCurrent();
		return current != null ? current.getTaskByCtl(ctlIdx) : null;
	}

	/** Index of the current task: the last open task of the current container, or -1. */
	public int getCurrentTaskIndex() {
		DataContainer current = getCurrent();
		for (int i = current != null ? current.getTasksCount() - 1 : -1; i >= 0; i--) {
			Task task = current.getTask(i);
			if (task.isOpen() && !task.isClosing())
				return task.getTaskIndex();
		}
		return -1;
	}

	public void updateTasks() {
		for (int i = 0; i < size(); i++) {
			DataContainer container = get(i);
			if (container != null)
				container.updateTasks();
		}
	}

	/**
	 * Writes the current container's pending commands; withTasks adds &lt;current task=".."/&gt;
	 * naming the task the user is in.
	 */
	public void buildXml(StringBuilder sb, boolean withTasks) {
		if (withTasks)
			sb.append("<current task=\"").append(getCurrentTaskIndex()).append("\"/>");
		getCurrent().getCommandsTable().buildXml(sb);
	}
}
