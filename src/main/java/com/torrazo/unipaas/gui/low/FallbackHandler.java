package com.torrazo.unipaas.gui.low;

/** The handler that other handlers fall back on: the default processing. */
public class FallbackHandler {
	private FallbackHandler() {
	}

	public static DefaultHandler getInstance() {
		return DefaultHandler.getInstance();
	}
}
