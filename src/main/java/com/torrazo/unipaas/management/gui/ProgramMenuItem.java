/*
 * Menu item describing a program to launch, with its path, arguments, window size, modality and
 * timeout.
 */
package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.gui.MenuEntry;

import java.util.ArrayList;

public class ProgramMenuItem extends MenuItem2 {
	public String path;
	public int flags;
	public String title;
	public char quoteChar;
	public char separator;
	public String programName;
	public ArrayList<String> args;
	/**
	 * A height of zero or less forces the item disabled whenever its enabled state is applied.
	 */
	public int height, width;
	public boolean isModal;
	public int lineNumber, columnNumber;
	public int timeout;

	/**
	 * class constructor.
	 * 
	 */
	public ProgramMenuItem(MgMenu menu) {
		super(MenuEntry.MenuType.PROGRAM, menu);
	}
}
