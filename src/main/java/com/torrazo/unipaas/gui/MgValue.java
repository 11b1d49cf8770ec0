package com.torrazo.unipaas.gui;

import android.graphics.Point;
import android.location.Location;

/**
 * The value a worker thread waits for while the GUI thread produces it: the message box data
 * and result, a file path, a permission answer, a location fix, or a browser popup's url and
 * screen position.
 */
public class MgValue extends MessageBoxData {
	public String stringValue;
	public boolean booleanValue;
	public Location location;
	public String url;
	public Point position;
}
