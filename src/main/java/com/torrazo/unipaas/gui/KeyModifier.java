package com.torrazo.unipaas.gui;

/** The modifier keys held with a key of a keyboard event. */
public enum KeyModifier {
	MODIFIER_NONE
}
