package com.torrazo.unipaas.gui.low;

import android.view.View;

import app.ui.tree.PropertyHolder;

import com.torrazo.unipaas.gui.ControlType;

/** The item of an edit control on a table row. */
public class TextItem extends ControlLayoutItem {
	public TextItem(ControlType type, PropertyHolder controlProp, View parent) {
		super(type, controlProp, parent);
	}
}
