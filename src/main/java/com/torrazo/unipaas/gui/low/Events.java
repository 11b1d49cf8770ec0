package com.torrazo.unipaas.gui.low;

/** Static entry for raising an event on a view. */
public class Events {
	public static void dispatch(Event event, Object src, Object arg) {
		GuiEventsProcessor.getInstance().handleEvent(event, src, arg);
	}
}
