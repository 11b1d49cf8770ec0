package com.torrazo.unipaas.management.gui;

import engine.core.gui.props.PropertyValue;

// Default values of the control properties the server may leave out.
public class PropertyLoader {

	/**
	 * Gives the default of a property (placement 0, combo 68, table 130 and 572, tab 356 settings 0, visible/enabled/parkable/modifiable yes), or
	 * null for one without a default.
	 */
	public static PropertyValue load(int id, char ownerType, ControlContract owner) {
		String value;
		switch (id) {
			case 21:
			case 22:
			case 23:
			case 24:
			case 68:
			case 130:
			case 356:
			case 572:
				value = "0";
				break;
			case 53:
			case 61:
			case 62:
			case 269:
			case 315:
				value = "1";
				break;
			default:
				return null;
		}
		return new PropertyValue(id, value, owner);
	}
}
