/*
 * Exposes eight ControlType constants as interface fields, each aliasing the same-named
 * ControlType constant, so code that implements this interface can name them unqualified.
 */
package com.torrazo.unipaas.gui;

// Short name of ControlType (which implements it).
public interface l {
	ControlType SET_ALIGNMENT = ControlType.SET_ALIGNMENT;
	ControlType CHANGE_COLOR = ControlType.CHANGE_COLOR;
	ControlType CHANGE_FONT = ControlType.CHANGE_FONT;
	ControlType BULLET = ControlType.BULLET;
	ControlType INDENT = ControlType.INDENT;
	ControlType UNINDENT = ControlType.UNINDENT;
	ControlType SET_FOCUS = ControlType.SET_FOCUS;
	ControlType PROP_SET_VISIBLE = ControlType.PROP_SET_VISIBLE;
}
