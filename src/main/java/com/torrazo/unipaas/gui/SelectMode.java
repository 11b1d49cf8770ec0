package com.torrazo.unipaas.gui;

// List box selection mode (property 288).
public enum SelectMode {
	SINGLE(1), MULTIPLE(2);

	private final int value;

	SelectMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
