package com.torrazo.unipaas.gui;

// Result codes of a lookup; b() gives the code.
public enum g0 {
	NOT_FOUND(-1);

	private final int value;

	g0(int value) {
		this.value = value;
	}

	public int b() {
		return value;
	}
}
