/*
 * Four public ints hold the position and size; getLocation wraps x and y in a new Point.
 */
package com.torrazo.unipaas.gui;

import com.magic.java.elemnts.Point;

// A control's placement rectangle.
public class ViewBounds {
	public int x;
	public int y;
	public int width;
	public int height;

	public Point getLocation() {
		return new Point(x, y);
	}
}
