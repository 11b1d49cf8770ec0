package com.torrazo.unipaas.gui.low;

import android.view.View;

/** Reads and releases the control data that views carry as their tag. */
public class TagManager {
	private static TagManager instance;

	public static TagManager getInstance() {
		if (instance == null)
			instance = new TagManager();
		return instance;
	}

	/** The control data of a view, or null when it is no view or has none. */
	public ControlData getTag(Object view) {
		if (!(view instanceof View) || !(((View) view).getTag() instanceof ControlData))
			return null;
		return (ControlData) ((View) view).getTag();
	}

	/** Drops the references that a disposed view's tag holds to other views. */
	public void removeTag(View view) {
		if (view.getTag() instanceof ViewTag) {
			ViewTag tag = (ViewTag) view.getTag();
			tag.getChildMap().clear();
			tag.getTables().clear();
			tag.setMainView(null);
		}
	}
}
