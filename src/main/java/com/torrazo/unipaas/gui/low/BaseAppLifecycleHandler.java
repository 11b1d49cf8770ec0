package com.torrazo.unipaas.gui.low;

/** Start state of the GUI side of the runtime: started once initialize() has run. */
public abstract class BaseAppLifecycleHandler {
	private boolean started;

	public boolean isStarted() {
		return started;
	}

	public void initialize() {
		started = true;
	}
}
