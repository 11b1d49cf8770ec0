package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.controls.FormLayout;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.TabPage;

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

	/** A view holding controls (form, subform, tab control or page) places them by its tag's list item. */
	public void register(View view) {
		ViewTag tag = new ViewTag();
		if (view instanceof FormLayout || view instanceof MgTabControl || view instanceof TabPage)
			tag.setListItem(FormPlacement.INSTANCE);
		view.setTag(tag);
	}
}
