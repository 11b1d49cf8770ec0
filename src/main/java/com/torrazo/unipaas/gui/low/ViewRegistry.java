package com.torrazo.unipaas.gui.low;

import android.view.View;

/** Gives the views that the GUI layer creates the ViewTag that the handlers read. */
public class ViewRegistry {
	private static ViewRegistry instance;

	private ViewRegistry() {
	}

	public static ViewRegistry getInstance() {
		if (instance == null)
			instance = new ViewRegistry();
		return instance;
	}

	public void register(View view) {
		view.setTag(new ViewTag());
	}
}
