/*
 * Maps the frame set property value by ordinal (0 none, 1 vertical, 2 horizontal); any other value
 * gives none.
 */
package com.torrazo.unipaas.gui;

// Frame set orientation (property 461).
public enum FramesetStyle {
	FRAMESET_STYLE_NONE, FRAMESET_STYLE_VERTICAL, FRAMESET_STYLE_HORIZONTAL;

	public static FramesetStyle fromInt(int value) {
		return value >= 0 && value < values().length ? values()[value] : FRAMESET_STYLE_NONE;
	}
}
