package com.torrazo.unipaas.gui.low;

import app.ui.tree.ViewBase;

/** What a native view shows: its runtime object and row, the form owning it and its container's info. */
public class ViewInfo {
	private final Object target;
	private final int line;
	private final ViewBase owner;
	private final ViewInfo container;

	public ViewInfo(Object target, int line, ViewBase owner, ViewInfo container) {
		this.target = target;
		this.line = line;
		this.owner = owner;
		this.container = container;
	}

	/** The control, form or menu that the view shows. */
	public Object getTarget() {
		return target;
	}

	/** Same as getTarget, under the name that container lookups use. */
	public Object getControl() {
		return getTarget();
	}

	public int getLine() {
		return line;
	}

	/** The form that the view belongs to (a form's own view gives the form). */
	public ViewBase getOwner() {
		return owner;
	}

	/** Same as getOwner, under the name that form handlers use. */
	public ViewBase getViewBase() {
		return getOwner();
	}

	/** The info of the view's container, or null at the top. */
	public ViewInfo getContainer() {
		return container;
	}
}
