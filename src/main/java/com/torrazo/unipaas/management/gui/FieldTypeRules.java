package com.torrazo.unipaas.management.gui;

import app.rtf.FieldType;

public class FieldTypeRules {

	// types whose display text differs from the stored value
	public static boolean isFormatted(FieldType type) {
		return type == FieldType.NUMERIC || type == FieldType.DATE || type == FieldType.TIME;
	}
}
