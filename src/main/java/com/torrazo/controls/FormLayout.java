package com.torrazo.controls;

import android.content.Context;
import android.widget.RelativeLayout;

/** A layout that holds the controls of a form or subform. */
public class FormLayout extends RelativeLayout {
	private boolean upDown;

	public FormLayout(Context context) {
		super(context);
	}

	/** Whether the form's rows repeat up/down, so edited values must be synced to them. */
	public boolean isUpDown() {
		return upDown;
	}

	public void setUpDown(boolean upDown) {
		this.upDown = upDown;
	}
}
