package com.torrazo.controls;

import android.content.Context;

/** A form shown inside another form. */
public class Subform extends FormLayout {
	/** Set when a placement arrived before the subform could be placed. */
	public boolean pendingLayout;

	public Subform(Context context) {
		super(context);
	}
}
