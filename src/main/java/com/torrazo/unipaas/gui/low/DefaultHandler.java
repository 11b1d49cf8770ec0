package com.torrazo.unipaas.gui.low;

/** The processing that every view gets after, or instead of, that of its own handler. */
public class DefaultHandler extends BaseEventHandler {
	private static DefaultHandler instance;

	private DefaultHandler() {
	}

	public static DefaultHandler getInstance() {
		if (instance == null)
			instance = new DefaultHandler();
		return instance;
	}

	@Override
	public void handleEvent(Event event, Object src, Object arg) {
		processEvent(event, src, arg, ViewLookup.getInstance().getInfo(src));
	}

	/** A disposed view is forgotten by the lookup. */
	public void processEvent(Event event, Object src, Object arg, ViewInfo viewInfo) {
		if (event == Event.DISPOSED)
			ViewLookup.getInstance().remove(src);
	}
}
