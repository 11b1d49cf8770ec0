package com.torrazo.unipaas.gui;

/**
 * Window mode in which an OS command menu item starts its program.
 */
public enum ShowMode {
	SHOW_NORMAL
}
