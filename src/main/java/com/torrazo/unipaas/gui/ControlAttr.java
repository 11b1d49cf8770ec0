package com.torrazo.unipaas.gui;

// Keys of the "key=value" pairs of a control's translation property (573).
public enum ControlAttr {
	DEFAULTALIGNMENT;

	// case-insensitive; null for an unknown key
	public static ControlAttr fromString(String name) {
		for (ControlAttr attr : values())
			if (attr.name().equalsIgnoreCase(name.trim()))
				return attr;
		return null;
	}
}
