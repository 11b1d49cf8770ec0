/*
 * An immutable pixel location; the copy constructor takes another point's coordinates.
 */
package com.magic.java.elemnts;

/** A location in pixels. */
public class Point {
	private int x;
	private int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * A null other throws NullPointerException.
	 */
	public Point(Point other) {
		this(other.x, other.y);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
