/*
 * Pairs a typeface with a size as one immutable value, both fixed by the constructor.
 */
package com.magic.java.elemnts;

import android.graphics.Typeface;

/** A typeface with its size in pixels. */
public class Font {
	private final Typeface typeface;
	private final float size;

	public Font(Typeface typeface, float size) {
		this.typeface = typeface;
		this.size = size;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public float getSize() {
		return size;
	}
}
