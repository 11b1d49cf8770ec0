package com.torrazo.unipaas.gui.low;

import android.view.View;
import android.view.ViewGroup;

import app.ui.tree.PropertyHolder;

import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.ViewBounds;
import com.torrazo.unipaas.management.gui.ControlBase;

import ui.layout.table.ListItem;

/** The builder of a control on a table row, placed where its control's placement says. */
public class ControlLayoutItem extends ControlBuilder implements ListItem {

	public ControlLayoutItem(ControlType type, PropertyHolder controlProp, View parent) {
		super(type, controlProp, parent);
	}

	public ViewBounds getPlacement() {
		return ((ControlBase) controlProp).getPlacement();
	}

	/** Sizes and moves view to the placement, converted to pixels. */
	@Override
	public void applyPlacement(Object view, Object arg) {
		ViewBounds bounds = getPlacement();
		View v = (View) view;
		v.setLayoutParams(new ViewGroup.LayoutParams(GuiUtils.toPixels(bounds.width, false), GuiUtils.toPixels(bounds.height, true)));
		v.setX(GuiUtils.toPixels(bounds.x, false));
		v.setY(GuiUtils.toPixels(bounds.y, true));
	}
}
