package com.torrazo.unipaas.gui;

/** The states that a button image list has an image for. */
public enum ButtonImageState {
	NORMAL,
	CHECKED,
	DISABLED
}
