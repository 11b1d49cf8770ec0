/*
 * Menu item describing an operating-system command: its command line, working directory, window
 * show mode and whether to wait.
 */
package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.gui.MenuEntry;
import com.torrazo.unipaas.gui.ShowMode;

public class OsCommandMenuItem extends MenuItem2 {
	public String commandLine;
	public String workingDir;
	public int commandId;
	public ShowMode showMode;
	public Boolean waitForExit;

	/**
	 * class constructor.
	 */
	public OsCommandMenuItem(MgMenu menu) {
		super(MenuEntry.MenuType.OSCOMMAND, menu);
		// The show mode is normal until callers set it.
		showMode = ShowMode.SHOW_NORMAL;
	}
}
