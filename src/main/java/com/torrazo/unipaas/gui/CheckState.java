/*
 * A tri-state check value; INDETERMINATE is neither checked nor unchecked.
 */
package com.torrazo.unipaas.gui;

public enum CheckState {
	UNCHECKED, CHECKED, INDETERMINATE
}
