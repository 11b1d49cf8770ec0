package com.torrazo.unipaas.gui;

// Short name of ControlKind (which implements it).
public interface m {
	ControlKind CTRL_TYPE_TEXT = ControlKind.CTRL_TYPE_TEXT;
}
