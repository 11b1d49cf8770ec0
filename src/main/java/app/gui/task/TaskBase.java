package app.gui.task;

import com.torrazo.unipaas.management.gui.q;

/** What the GUI sees of a task: its form and the control focused in it. */
public abstract class TaskBase {
	private Object focusedControl;

	public abstract q getForm();

	public Object getFocusedControl() {
		return focusedControl;
	}

	public void setFocusedControl(Object control) {
		focusedControl = control;
	}
}
