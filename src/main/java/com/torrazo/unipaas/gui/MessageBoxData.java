package com.torrazo.unipaas.gui;

/** What a message box shows, and the code of the button that closed it. */
public class MessageBoxData {
	public String text;
	public String title;
	public int result;
}
