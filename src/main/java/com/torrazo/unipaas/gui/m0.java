package com.torrazo.unipaas.gui;

// Subform type of a control (property 156); a(int) gives null for a type that loads a task.
public enum m0 {
	CTRL_SUBFORM_NONE(0);

	private final int value;

	m0(int value) {
		this.value = value;
	}

	public static m0 a(int value) {
		for (m0 type : values())
			if (type.value == value)
				return type;
		return null;
	}
}
