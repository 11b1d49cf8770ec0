package com.torrazo.unipaas.gui;

/** Position and size of a form or control, in pixels. */
public class Bounds {
	public int x;
	public int y;
	public int width;
	public int height;

	public Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
