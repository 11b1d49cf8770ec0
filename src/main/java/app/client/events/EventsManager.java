package app.client.events;

import app.client.ClientManager;
import app.client.CommandsProcessor;
import app.client.CommandsProcessorManager;
import app.client.GuiController;
import app.client.commands.types.CommandFactory;
import app.gui.task.TaskBase;
import app.rtf.CommandIds;
import app.task.DataContainer;
import app.task.Direction;
import app.task.Task;
import app.ui.tree.TreeNode;

import com.torrazo.unipaas.gui.KeyModifier;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.ControlForm;
import com.torrazo.unipaas.management.gui.p;

import engine.core.manager.data.tasks.TaskContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The runtime's events: the GUI queues them, the worker's events loop takes them and sends each
 * to its task's processor (the server answers with the changes to make).
 */
public class EventsManager {
	private final LinkedBlockingQueue<RuntimeEvent> queue = new LinkedBlockingQueue<>();
	private final Stack<Object[]> execStack = new Stack<>();
	private volatile boolean exiting;
	private volatile boolean stopExecution;
	private EventScope eventScope = EventScope.TASK;
	private RuntimeEvent currentEvent;
	private int requestId;

	/** Runs until the container aborts or the server sent tasks to start. */
	public void runEventsLoop(DataContainer container) {
		while (!exiting && !container.isAborting() && !container.hasTasksToStart())
			takeAndHandle();
	}

	/** Runs for a task started without interaction, until it ends or new tasks are to start. */
	public void runEventsLoop(DataContainer container, Task task) {
		while (!exiting && !container.isAborting() && task.isOpen() && !container.hasTasksToStart())
			takeAndHandle();
	}

	private void takeAndHandle() {
		try {
			RuntimeEvent event = queue.poll(100, TimeUnit.MILLISECONDS);
			if (event != null)
				handleEvent(event);
		} catch (InterruptedException e) {
			exiting = true;
		}
	}

	/** Ends the events loop; closeWindows also closes the program's windows. */
	public void exitLoop(boolean closeWindows) {
		exiting = true;
		queue.clear();
		if (closeWindows)
			GuiController.getInstance().abort();
	}

	private void handleEvent(RuntimeEvent event) {
		Task task = event.getTask();
		if (task == null || !task.isOpen() || !task.getActionManager().isEnabled(event.getCode()))
			return;
		currentEvent = event;
		try {
			task.getContainer().getCommandsTable().add(CommandFactory.createEventCommand(event));
			CommandsProcessorManager.getCommandsProcessor(task).execute(CommandsProcessor.SendingInstruction.TASKS_AND_COMMANDS);
		} finally {
			currentEvent = null;
		}
	}

	public void handleInternalEvent(Task task, int code, boolean force) {
		if (force || !stopExecution)
			handleEvent(new RuntimeEvent(task, null, code, 0, null, null));
	}

	public void raiseInternalEvent(Task task, int code) {
		queue.add(new RuntimeEvent(task, null, code, 0, null, null));
	}

	public void addInternalEvent(TaskContext task, int code) {
		raiseInternalEvent((Task) task, code);
	}

	/** Queues the request to run the program (a menu's program item) for the task. */
	public void addProgramEvent(Task task, String program, String[] args) {
		queue.add(RuntimeEvent.forProgram(task, program, args));
	}

	/** True while the current task's window is to be refreshed whole, changed values or not. */
	public boolean isForcedRefresh() {
		Task task = ClientManager.getInstance().getCurrentTask();
		return task != null && task.needsRefresh();
	}

	/** Queues the internal event code for the node's task. */
	public void dispatch(TreeNode node, int code) {
		queue.add(new RuntimeEvent((Task) node.getTaskContext(), node, code, 0, null, null));
	}

	/** Queues a key pressed on a form (or on ctrl in it) as event code for the form's task. */
	public void addKeyboardEvent(ControlForm form, ControlBase ctrl, KeyModifier modifier, int keyCode, int start, int end,
			String text, String imeText, boolean isActChar, String suggestedValue, int code) {
		queue.add(new RuntimeEvent((Task) form.getTask(), ctrl, code, keyCode, modifier, text));
	}

	/**
	 * Queues the user's use of a control (code, with the control's new value or null) for its task;
	 * line is the table row (from 1) of the control's view, 0 for none.
	 */
	public void addControlEvent(ControlBase ctrl, int code, String value, int line) {
		RuntimeEvent event = new RuntimeEvent((Task) ctrl.getTaskContext(), ctrl, code, 0, null, value);
		event.line = line;
		queue.add(event);
	}

	/** Queues the value of a device request the server made while handling the current event, for its control. */
	public void addDeviceValue(String value) {
		queue.add(new RuntimeEvent(currentEvent.getTask(), currentEvent.getControl(), CommandIds.DEVICE_VALUE, 0, null, value));
	}

	/** Queues an event raised by app code for the current task (see RuntimeEvent). */
	public void addExternalEvent(String userEvent, String[] args) {
		queue.add(new RuntimeEvent(ClientManager.getInstance().getDefaultTask(), userEvent, args));
	}

	/** Adds the nodes met going forward from one node to another (both excluded). */
	public void collectNodes(ArrayList<p> nodes, TreeNode from, TreeNode to) {
		HashSet<TreeNode> seen = new HashSet<>();
		for (TreeNode node = from.getNextNode(Direction.FORE); node != null && node != to && seen.add(node);
				node = node.getNextNode(Direction.FORE))
			nodes.add(node);
	}

	/** Tells the started task's processor that it runs, after its window opened. */
	public void handleTaskStart(boolean canDisplay, Task task) {
		if (canDisplay)
			task.getVisual().setActivated(true);
	}

	/** Sends the container's pending commands. */
	public void processRequest(DataContainer container, long timeout) {
		if (!container.getCommandsTable().isEmpty())
			CommandsProcessorManager.getCommandsProcessor().execute(CommandsProcessor.SendingInstruction.ONLY_COMMANDS);
	}

	public void refreshTask(Task task) {
		task.refreshDisplay();
	}

	public void pushExecStack() {
		execStack.push(new Object[] { currentEvent, stopExecution });
	}

	public void popExecStack() {
		Object[] state = execStack.pop();
		currentEvent = (RuntimeEvent) state[0];
		stopExecution = (Boolean) state[1];
	}

	public boolean getStopExecution() {
		return stopExecution;
	}

	public void setStopExecution(boolean value) {
		stopExecution = value;
	}

	public EventScope getEventScope() {
		return eventScope;
	}

	public void setEventScope(EventScope scope) {
		eventScope = scope;
	}

	public RuntimeEvent getCurrentEvent() {
		return currentEvent;
	}

	/** The task whose form the user is in. */
	public TaskBase getCurrentForm() {
		return ClientManager.getInstance().getDefaultTask();
	}

	public void initRequestId() {
		requestId = 0;
	}

	public int nextRequestId() {
		return ++requestId;
	}
}
