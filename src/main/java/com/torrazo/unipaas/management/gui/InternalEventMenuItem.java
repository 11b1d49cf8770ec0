/*
 * Menu item for an internal or user event, holding its event code, texts, argument names and
 * handler.
 */
package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.gui.EventHandlerRef;

import java.util.ArrayList;

public class InternalEventMenuItem extends MenuItem2 {
	public int eventType;
	private int eventCode;
	public String argName;
	public String description;
	public String title;
	public ArrayList<String> argNames;
	public EventHandlerRef eventHandler;
	public int ownerId;
	public int count;


	/**
	 * class constructor.
	 *
	 */
	public InternalEventMenuItem(MgMenu menu) {
		super(MenuType.fromInt(0), menu);
	}

	public void setEventCode(int eventCode) {
		// Storing a code also disables the item and sends a disable command to its components.
		this.eventCode = eventCode;
		setEnabled(false, false, false);
	}

	public int getEventCode() {
		return eventCode;
	}
}
