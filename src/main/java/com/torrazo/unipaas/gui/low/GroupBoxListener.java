package com.torrazo.unipaas.gui.low;

import com.torrazo.controls.MgGroupBox;

/** Puts a group box under the form's input rules: long clicks open its menu, touches pass the filter. */
public class GroupBoxListener {
	public GroupBoxListener(MgGroupBox groupBox) {
		FormEventHandler.getInstance().attachListeners(groupBox);
	}
}
