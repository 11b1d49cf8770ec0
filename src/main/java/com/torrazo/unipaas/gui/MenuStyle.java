package com.torrazo.unipaas.gui;

/**
 * The ways a menu is shown on a form.
 */
public enum MenuStyle {
	MENU_STYLE_PULLDOWN,
	MENU_STYLE_CONTEXT,
	MENU_STYLE_TOOLBAR,
	MENU_STYLE_NAVIGATION_DRAWER,
	MENU_STYLE_ACTION_BAR
}
