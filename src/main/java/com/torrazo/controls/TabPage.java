package com.torrazo.controls;

import android.content.Context;
import android.widget.RelativeLayout;

import com.torrazo.unipaas.gui.low.ViewRegistry;

/** One page of a tab control, holding the controls of its layer. */
public class TabPage extends RelativeLayout {
	public TabPage(Context context, MgTabControl tabControl) {
		super(context);
		ViewRegistry.getInstance().register(this);
	}
}
