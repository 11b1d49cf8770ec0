package com.torrazo.controls;

import android.content.Context;
import android.widget.ScrollView;

/** Vertically scrolling container of controls. */
public class MgVerticalScroll extends ScrollView {
	public MgVerticalScroll(Context context) {
		super(context);
	}
}
