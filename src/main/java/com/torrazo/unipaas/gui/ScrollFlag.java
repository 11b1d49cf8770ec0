package com.torrazo.unipaas.gui;

// Scroll bar setting of an edit control (property 455).
public enum ScrollFlag {
	HORIZONTAL_SCROLL_BAR_WORD_WRAP(3);

	private final int value;

	ScrollFlag(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
