package com.torrazo.unipaas.gui.low;

import android.graphics.Point;

import com.torrazo.unipaas.gui.MgValue;

/** Base of the handler of a browser control: the control, its value and the popup coordinates. */
public abstract class BaseBrowserHandler {
	protected Object control;
	protected MgValue value;

	public abstract void showPopup();

	public abstract void refreshContent();

	public abstract void release();

	/** Screen x to x within the current form. */
	protected int toClientX(Point position) {
		return position.x - formOrigin()[0];
	}

	/** Screen y to y within the current form. */
	protected int toClientY(Point position) {
		return position.y - formOrigin()[1];
	}

	private static int[] formOrigin() {
		int[] origin = new int[2];
		GuiUtils.getCurrentForm().getLocationOnScreen(origin);
		return origin;
	}
}
