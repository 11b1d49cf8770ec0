package com.torrazo.unipaas.gui.low;

import android.view.View;

/** A handler of the events of one kind of view. */
public abstract class BaseEventHandler {

	public abstract void handleEvent(Event event, Object src, Object arg);

	/** A resize of src: it is resized, then told that the resize has ended. */
	public void handleResize(Object src, Object arg) {
		handleEvent(Event.RESIZE, src, arg);
		handleEvent(Event.RESIZE_END, src, arg);
	}

	/** A long click opens the view's context menu; true when one was shown. */
	public boolean handleLongClick(View view) {
		return view.showContextMenu();
	}
}
