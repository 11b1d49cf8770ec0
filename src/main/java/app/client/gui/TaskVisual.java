/*
 * Holds the GUI state of one task window as plain flags with getters and setters, plus a map of
 * numbered boolean attributes. Fields change only through their own setters, except
 * updateConnectionState, which sets disconnected and can also raise refreshAll. A raised
 * refreshAll stays set until setRefreshAll(false) is called.
 */
package app.client.gui;

import java.util.HashMap;

/** GUI state of a task's window: open, activated, enabled, connection state, attributes. */
public class TaskVisual {
	private boolean open;
	private boolean activated;
	private boolean connectionChanged;
	private boolean disconnected;
	private boolean refreshAll;
	/**
	 * Enabled and visible start true; every other flag starts false.
	 */
	private boolean enabled = true;
	private boolean readOnly;
	private boolean visible = true;
	/**
	 * An id that was never set reads as false through getAttribute.
	 */
	private final HashMap<Integer, Boolean> attributes = new HashMap<>();

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean value) {
		open = value;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean value) {
		activated = value;
	}

	public boolean isConnectionChanged() {
		return connectionChanged;
	}

	public void setConnectionChanged(boolean value) {
		connectionChanged = value;
	}

	/** Records the connection state the window shows; refresh asks for a repaint as well. */
	public void updateConnectionState(boolean refresh, boolean disconnected) {
		this.disconnected = disconnected;
		// With refresh false, refreshAll keeps its earlier value, so a repaint asked for by an
		// earlier call is not cancelled.
		if (refresh)
			refreshAll = true;
	}

	public boolean isDisconnected() {
		return disconnected;
	}

	public boolean isRefreshAll() {
		return refreshAll;
	}

	public void setRefreshAll(boolean value) {
		refreshAll = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean value) {
		readOnly = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean value) {
		visible = value;
	}

	public void setAttribute(int id, boolean value) {
		attributes.put(id, value);
	}

	public boolean getAttribute(int id) {
		Boolean value = attributes.get(id);
		// A missing id gives null, which reads as false instead of failing on unboxing;
		// getAttribute(5) before any setAttribute(5, ...) is false.
		return value != null && value;
	}
}
