/*
 * Maps a control's one-character type code to its kind. fromChar scans every constant and returns
 * null for any unknown code, so callers must handle null.
 */
package com.torrazo.unipaas.gui;

// Kind of a control, as sent in the "type" attribute of its XML (one character).
public enum ControlKind implements m {
	/**
	 * Codes are case-sensitive: 'S' is a subform but 's' a status bar, and 'L'/'l' and 'I'/'i'
	 * differ likewise.
	 */
	CTRL_TYPE_BUTTON('B'), CTRL_TYPE_CHECKBOX('C'), CTRL_TYPE_COMBO('D'), CTRL_TYPE_TEXT('E'), CTRL_TYPE_GROUP('G'),
	CTRL_TYPE_IMAGE('I'), CTRL_TYPE_LABEL('L'), CTRL_TYPE_LIST('M'), CTRL_TYPE_LINE('N'), CTRL_TYPE_COLUMN('O'),
	CTRL_TYPE_RADIO('R'), CTRL_TYPE_SUBFORM('S'), CTRL_TYPE_TAB('T'), CTRL_TYPE_TABLE('U'), CTRL_TYPE_TREE('V'),
	CTRL_TYPE_BROWSER('W'), CTRL_TYPE_RICH_EDIT('X'), CTRL_TYPE_RICH_TEXT('Y'), CTRL_TYPE_CONTAINER('Z'),
	CTRL_TYPE_FRAME_SET('F'), CTRL_TYPE_FRAME_FORM('H'), CTRL_TYPE_DOTNET('.'), CTRL_TYPE_STATUS_BAR('s'),
	CTRL_TYPE_SB_LABEL('l'), CTRL_TYPE_SB_IMAGE('i');

	private final char code;

	ControlKind(char code) {
		this.code = code;
	}

	public static ControlKind fromChar(char code) {
		for (ControlKind kind : values())
			if (kind.code == code)
				return kind;
		return null;
	}
}
