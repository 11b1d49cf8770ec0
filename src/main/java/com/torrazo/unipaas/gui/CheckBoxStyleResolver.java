package com.torrazo.unipaas.gui;

/** Reads a check box's style property value as its main style. */
public class CheckBoxStyleResolver {
	public static GuiEnums.CheckboxMainStyle resolve(int style) {
		return GuiEnums.CheckboxMainStyle.fromInt(style);
	}
}
