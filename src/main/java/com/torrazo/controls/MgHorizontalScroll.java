/*
 * Adds nothing to HorizontalScrollView beyond the one-argument constructor that builds it from a
 * context.
 */
package com.torrazo.controls;

import android.content.Context;
import android.widget.HorizontalScrollView;

/** Horizontally scrolling container of controls. */
public class MgHorizontalScroll extends HorizontalScrollView {
	public MgHorizontalScroll(Context context) {
		super(context);
	}
}
