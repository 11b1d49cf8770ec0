package com.torrazo.unipaas.management.gui;

// Short names of a menu entry of a control's context menu (MgMenu.a(r0) lists them).
public interface j {
	boolean isEnabled();

	default boolean g() {
		return isEnabled();
	}
}
