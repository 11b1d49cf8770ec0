package com.torrazo.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

/** A framed group of controls. */
public class MgGroupBox extends RelativeLayout {
	public MgGroupBox(Context context) {
		super(context);
	}

	/** Draws the group's frame. */
	public void init() {
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.TRANSPARENT);
		frame.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), Color.GRAY);
		setBackground(frame);
	}
}
