package com.torrazo.unipaas.gui.low;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torrazo.controls.MgGroupBox;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.Subform;
import com.torrazo.unipaas.gui.ViewBounds;
import com.torrazo.unipaas.management.gui.ControlBase;

import ui.layout.table.ListItem;

/**
 * The list item of a view holding controls (form, subform, tab control, tab page): placing it puts
 * the views of its controls where their placement (properties 21-24, within their parent) says, in
 * pixels; group boxes are placed with it, subforms and tab controls by their own placement event.
 */
public class FormPlacement implements ListItem {
	static final FormPlacement INSTANCE = new FormPlacement();

	@Override
	public void applyPlacement(Object view, Object arg) {
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			ViewInfo info = ViewLookup.getInstance().getInfo(child);
			if (info != null && info.getTarget() instanceof ControlBase && group instanceof RelativeLayout) {
				ViewBounds bounds = ((ControlBase) info.getTarget()).getPlacement();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GuiUtils.toPixels(bounds.width, false),
						GuiUtils.toPixels(bounds.height, true));
				params.leftMargin = GuiUtils.toPixels(bounds.x, false);
				params.topMargin = GuiUtils.toPixels(bounds.y, true);
				child.setLayoutParams(params);
			}
			if (child instanceof MgGroupBox)
				applyPlacement(child, arg);
			else if (child instanceof Subform || child instanceof MgTabControl)
				Events.dispatch(Event.PLACEMENT_LAYOUT, child, arg);
		}
	}
}
