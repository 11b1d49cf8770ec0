/*
 * Declares the form queries as abstract methods that a subclass must supply. Each short-named
 * alias forwards to one of them. The aliases that return p cast the ControlBase they get, so every
 * control they return must be a p; otherwise a ClassCastException is thrown.
 */
package com.torrazo.unipaas.management.gui;

import engine.core.manager.data.tasks.TaskContext;

// Short names of FormBase (which extends it).
public abstract class q extends ControlForm {

	protected q(TaskContext task) {
		super(task);
	}

	public abstract boolean hasParent();

	public abstract ControlBase getParent();

	public abstract ControlBase getTableControl();

	public abstract TaskContext getContext();

	public abstract int indexOf(ControlBase control);

	public abstract boolean isInitialized();

	public abstract int getControlCount();

	public abstract ControlBase getControlAt(int index);

	public abstract ControlBase getControl(String name);

	public boolean F0() {
		return hasParent();
	}

	/**
	 * The cast requires the parent control to be a p.
	 */
	public p g0() {
		return (p) getParent();
	}

	public p T() {
		return (p) getTableControl();
	}

	public TaskContext j0() {
		return getContext();
	}

	/**
	 * Passes the control through as a ControlBase, so the index counts in the same list that
	 * getControlAt uses.
	 */
	public int d(p control) {
		return indexOf(control);
	}

	public boolean a() {
		return isInitialized();
	}

	public int R() {
		return getControlCount();
	}

	public p i(int index) {
		return (p) getControlAt(index);
	}
}
