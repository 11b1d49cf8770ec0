package com.torrazo.unipaas.gui;

/** Extra options for creating an edit control. */
public enum ControlFlag {
	NONE
}
