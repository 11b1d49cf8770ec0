/*
 * Maps the container's auto-fit property value to a setting by the number each constant stores.
 */
package com.torrazo.unipaas.gui;

// Auto-fit setting of a container (property 313).
public enum AutoFit {
	AUTO_FIT_NONE(1), AUTO_FIT_AS_CALLED_FORM(2), AUTO_FIT_AS_CONTROL(3);

	private final int value;

	AutoFit(int value) {
		this.value = value;
	}

	public static AutoFit fromInt(int value) {
		for (AutoFit fit : values())
			if (fit.value == value)
				return fit;
		// Unknown values, such as 0 or 4, give AUTO_FIT_NONE.
		return AUTO_FIT_NONE;
	}
}
