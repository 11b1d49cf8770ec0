package com.torrazo.controls;

/** The row item that a table hands to its item handler. */
public class TableItemArgs {
	public final Object item;

	public TableItemArgs(Object item) {
		this.item = item;
	}
}
