package app.client.events;

import app.task.Task;

import com.torrazo.unipaas.gui.KeyModifier;
import com.torrazo.unipaas.management.gui.ControlBase;

/**
 * An event for a task: internal event code, or a key with its modifier, on an optional control; or
 * a program to run.
 */
public class RuntimeEvent {
	private final Task task;
	private final ControlBase control;
	private final int code;
	private final int keyCode;
	private final KeyModifier modifier;
	private final String value;
	int line;
	private String userEvent;
	private String externalEvent;
	private String program;
	private String[] args = new String[0];

	public RuntimeEvent(Task task, ControlBase control, int code, int keyCode, KeyModifier modifier, String value) {
		this.task = task;
		this.control = control;
		this.code = code;
		this.keyCode = keyCode;
		this.modifier = modifier;
		this.value = value;
	}

	/** An event raised by app code: the user event with its arguments, or (userEvent null) the external event args[0]. */
	public RuntimeEvent(Task task, String userEvent, String[] args) {
		this(task, null, 0, 0, null, null);
		if (userEvent != null) {
			this.userEvent = userEvent;
			this.args = args;
		} else {
			this.externalEvent = args[0];
		}
	}

	/** A program chosen to run (a menu's program item), with its arguments. */
	public static RuntimeEvent forProgram(Task task, String program, String[] args) {
		RuntimeEvent event = new RuntimeEvent(task, null, 0, 0, null, null);
		event.program = program;
		event.args = args;
		return event;
	}

	public String getProgram() {
		return program;
	}

	public String getUserEvent() {
		return userEvent;
	}

	public String getExternalEvent() {
		return externalEvent;
	}

	public String[] getArgs() {
		return args;
	}

	public Task getTask() {
		return task;
	}

	public ControlBase getControl() {
		return control;
	}

	public int getCode() {
		return code;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public KeyModifier getModifier() {
		return modifier;
	}

	public String getValue() {
		return value;
	}

	/** The table row (from 1) of the control's view that raised the event, 0 for none. */
	public int getLine() {
		return line;
	}
}
