/*
 * A mutable width-and-height pair whose no-argument constructor leaves both at 0, which isEmpty
 * reports as empty.
 */
package com.magic.java.elemnts;

/** A width and a height; empty while both are 0. */
public class Dimensions {
	private int width;
	private int height;

	public Dimensions() {
	}

	public Dimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * True only when both are 0; a 0x5 size is not empty.
	 */
	public boolean isEmpty() {
		return width == 0 && height == 0;
	}
}
