package com.torrazo.unipaas.gui.low;

import com.torrazo.unipaas.gui.MenuStyle;

/** A request on a window: the control or menu target it concerns, its row and its value. */
public class Request {
	public Object control;
	public Object target;
	public int line;
	public int number;
	public Object menu;
	public MenuStyle menuStyle;
}
