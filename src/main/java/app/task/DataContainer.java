package app.task;

import app.client.ClientManager;
import app.client.CommandsTable;
import app.client.data.ResponseAttributes;
import app.client.remote.ApplicationException;
import app.menu.LocationProvider;
import app.util.xml.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tasks of one session container (index 0 is the main one), the commands waiting for the
 * server and the parsing of the server's responses into them.
 */
public class DataContainer {
	private final int id;
	private final DataContainer parent;
	private final boolean modal;
	private final ArrayList<Task> tasks = new ArrayList<>();
	private final CommandsTable commandsTable = new CommandsTable();
	private final ResponseAttributes attributes = new ResponseAttributes();
	private volatile boolean aborting;

	public DataContainer(int id, DataContainer parent, boolean modal) {
		this.id = id;
		this.parent = parent;
		this.modal = modal;
	}

	public int getId() {
		return id;
	}

	public DataContainer getParent() {
		return parent;
	}

	public boolean isModal() {
		return modal;
	}

	public boolean isAborting() {
		return aborting;
	}

	public void setAborting(boolean value) {
		aborting = value;
	}

	public synchronized int getTasksCount() {
		return tasks.size();
	}

	public synchronized Task getTask(int index) {
		return index >= 0 && index < tasks.size() ? tasks.get(index) : null;
	}

	public Task getFirstTask() {
		return getTask(0);
	}

	public synchronized void addTask(Task task) {
		tasks.add(task);
	}

	public synchronized void removeTask(Task task) {
		tasks.remove(task);
	}

	public synchronized Task getTaskByIndex(int taskIndex) {
		for (Task task : tasks)
			if (task.getTaskIndex() == taskIndex)
				return task;
		return null;
	}

	/** The first task of the component that is not started yet, else the first one of it. */
	public synchronized Task getTaskByCtl(int ctlIdx) {
		Task first = null;
		for (Task task : tasks) {
			if (task.getCtlIdx() != ctlIdx)
				continue;
			if (!task.isOpen() && !task.isClosing())
				return task;
			if (first == null)
				first = task;
		}
		return first;
	}

	public synchronized int getMaxCtlIdx() {
		int max = 0;
		for (Task task : tasks)
			max = Math.max(max, task.getCtlIdx());
		return max;
	}

	/** True while a task the server sent is waiting to be started. */
	public synchronized boolean hasTasksToStart() {
		for (Task task : tasks)
			if (!task.isOpen() && !task.isClosing())
				return true;
		return false;
	}

	public CommandsTable getCommandsTable() {
		return commandsTable;
	}

	public ResponseAttributes getAttributes() {
		return attributes;
	}

	/**
	 * Reads the response at the reader's index: &lt;xml ctxgroup=".."&gt;, &lt;task&gt; elements (one of a
	 * known task updates it), &lt;close task=".."/&gt;, &lt;abort/&gt;, &lt;error val=".."/&gt; (thrown as
	 * an ApplicationException), &lt;device request=".." path=".."/&gt; (run on the device; its value goes
	 * back as an event of the current event's control) and the tags ClientManager parses (taskURL,
	 * value, globalparams, env, cachedFile). Unknown tags are skipped.
	 */
	public void fillData(MessageType msgType) {
		ClientManager manager = ClientManager.getInstance();
		XmlParser reader = manager.getResponseReader();
		String tag;
		while ((tag = reader.getNextTag()) != null) {
			switch (tag) {
			case "xml": {
				String ctxGroup = reader.readAttributes().get("ctxgroup");
				if (ctxGroup != null)
					manager.setCtxGroupId(Long.parseLong(ctxGroup));
				break;
			}
			case "taskURL":
				manager.parseTaskInfo();
				break;
			case "value":
				manager.parseValueTag();
				break;
			case "globalparams":
				manager.parseGlobalParams();
				break;
			case "env":
				manager.parseEnvTag();
				break;
			case "cachedFile":
				manager.parseCachedFile();
				break;
			case "task": {
				int start = reader.getCurrIndex();
				Task known = getTaskByIndex(XmlParser.toInt(reader.readAttributes().get("id")));
				reader.setCurrIndex(start);
				if (known != null) {
					known.fillData(reader);
					known.refreshForm();
					break;
				}
				Task task = new Task(this);
				task.fillData(reader);
				Task parentTask = task.getParentIndex() >= 0 ? getTaskByIndex(task.getParentIndex()) : null;
				if (parentTask != null)
					parentTask.attachChild(task, false);
				addTask(task);
				break;
			}
			case "device": {
				HashMap<String, String> attrs = reader.readAttributes();
				manager.getProcessor().addDeviceValue(LocationProvider.requestDevice(attrs.get("request"), attrs.get("path")));
				break;
			}
			case "error":
				throw new ApplicationException(reader.readAttributes().get("val"), ApplicationException.ERR_SERVER);
			case "close": {
				HashMap<String, String> attrs = reader.readAttributes();
				Task task = getTaskByIndex(XmlParser.toInt(attrs.get("task")));
				if (task != null)
					task.setClosing(true);
				break;
			}
			case "abort":
				reader.moveToEndOfTag();
				for (int i = 0; i < getTasksCount(); i++)
					getTask(i).setClosing(true);
				setAborting(true);
				break;
			default:
				reader.moveToEndOfTag();
				break;
			}
		}
	}

	/** Stops the tasks the server closed; closing the first task ends the container. */
	public void updateTasks() {
		for (int i = getTasksCount() - 1; i >= 0; i--) {
			Task task = getTask(i);
			if (task != null && task.isClosing()) {
				task.stop();
				if (i == 0)
					setAborting(true);
				removeTask(task);
			}
		}
	}
}
