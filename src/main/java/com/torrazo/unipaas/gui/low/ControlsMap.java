package com.torrazo.unipaas.gui.low;

/**
 * Control-to-native-object lookup under the name app code uses; the map itself is ViewLookup's.
 */
public class ControlsMap {
	private static final ControlsMap instance = new ControlsMap();

	public static ControlsMap getInstance() {
		return instance;
	}

	/** The View or ControlBuilder created for the control, or null. */
	public Object getObject(Object control) {
		return ViewLookup.getInstance().findView(control);
	}
}
