package com.torrazo.unipaas.gui;

/** The state a control's background is drawn for. */
public enum ControlState {
	NORMAL, PRESSED, DISABLED
}
