package com.torrazo.controls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.low.Event;
import com.torrazo.unipaas.gui.low.Events;

/** The top layout of a window's form. Child 0 is the wallpaper image; the controls follow it. */
public class MyForm extends FormLayout {
	private final ImageView wallpaper;
	private TableControl tableControl;
	private boolean placed;
	private boolean startupPositionPending = true;
	private GuiEnums.WindowPosition startupPosition;

	public MyForm(Context context) {
		super(context);
		wallpaper = new ImageView(context);
		wallpaper.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(wallpaper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ImageView getWallpaper() {
		return wallpaper;
	}

	public void setTableControl(TableControl tableControl) {
		this.tableControl = tableControl;
	}

	public boolean isPlaced() {
		return placed;
	}

	/** Places the form's controls by raising PLACEMENT_LAYOUT on the form. */
	public void completeLayout() {
		placed = true;
		Events.dispatch(Event.PLACEMENT_LAYOUT, this, null);
	}

	public boolean isStartupPositionPending() {
		return startupPositionPending;
	}

	/** Applies only once: later positions are ignored by WindowLayoutHandler. */
	public void setStartupPosistion(GuiEnums.WindowPosition position) {
		startupPosition = position;
		startupPositionPending = false;
	}

	/** Frees the images and the table that the form holds when its window is destroyed. */
	public void release() {
		wallpaper.setImageDrawable(null);
		setBackground(null);
		tableControl = null;
	}
}
