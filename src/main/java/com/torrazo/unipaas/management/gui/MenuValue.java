package com.torrazo.unipaas.management.gui;

/**
 * A menu entry found by name, and whether it belongs to the menu shown on the form.
 */
public class MenuValue {
	public final MenuItem2 menuEntry;
	public final boolean isPulldown;

	public MenuValue(MenuItem2 menuEntry, boolean isPulldown) {
		this.menuEntry = menuEntry;
		this.isPulldown = isPulldown;
	}
}
