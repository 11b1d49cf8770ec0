package com.torrazo.unipaas.gui.low;

import android.view.View;

import app.menu.LocationProvider;

import com.torrazo.unipaas.gui.ControlType;

/** The window requests that a platform applies, and the queueing of commands on controls. */
public abstract class BaseWindowLayoutHandler {

	/** Set-up hook, run once by the subclass when its instance is created. */
	protected void init() {
	}

	/** Queues a command on a control's row for the GUI thread, with its text and item indexes. */
	public void addCommand(ControlType command, Object control, int line, String text, int[] indexes) {
		LocationProvider.send(command, control, line, text, indexes);
	}

	public abstract void setMinimumSize(View target, int size, boolean limitByCaption, boolean isMinWidth);

	public abstract void applyWindowState(Request request);

	public abstract void applyMenu(Request request);

	public abstract void applyWindowTitle(Request request);

	public abstract void applyWindowIcon(Request request);

	public abstract void applyBorderStyle(Request request);

	public abstract void applyBackColor(Request request);

	public abstract void applyForeColor(Request request);

	public abstract void applyStartupPosition(Request request);

	public abstract void applyFont(Request request);

	public abstract void applyVisibility(Request request);

	public abstract void applyEnabled(Request request);

	public abstract void applyModality(Request request);

	public abstract void applyOpacity(Request request);

	public abstract void applyMinimizeBox(Request request);

	public abstract void applyMaximizeBox(Request request);

	public abstract void applyControlBox(Request request);

	public abstract void applyResizable(Request request);

	public abstract void applyToolTip(Request request);

	public abstract void applyCursor(Request request);

	public abstract void applyImage(Request request);

	public abstract void applyText(Request request);

	public abstract void activateWindow(Request request);

	public abstract void bringToFront(Request request);

	public abstract void refreshWindow(Request request);

	public abstract void suspendLayout(Request request);

	public abstract void resumeLayout(Request request);

	public abstract void applyWallpaper(Request request);
}
