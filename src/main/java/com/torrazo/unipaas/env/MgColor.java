/*
 * Holds alpha, red, green and blue as ints plus a flag for the platform default. The no-argument
 * constructor gives opaque black (alpha 255, channels 0) without the flag.
 */
package com.torrazo.unipaas.env;

/** An ARGB colour of the runtime; a default colour means "use the platform's colour". */
public class MgColor {
	/**
	 * Starts at 255, so a colour built without an alpha is opaque.
	 */
	private int alpha = 255;
	private int red;
	private int green;
	private int blue;
	private boolean isDefault;

	public MgColor() {
	}

	public MgColor(int alpha, int red, int green, int blue, boolean isDefault) {
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.isDefault = isDefault;
	}

	public int getAlpha() {
		return alpha;
	}

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Only alpha decides: alpha 0 is transparent whatever the channels hold.
	 */
	public boolean isTransparent() {
		return alpha == 0;
	}
}
