package com.torrazo.unipaas.management.gui;

import app.gui.GuiManager;
import app.rtf.CommandIds;
import app.rtf.FieldType;

import engine.core.manager.data.fields.NumericValue;

/**
 * A value entered in a control, checked against the control's picture: a numeric picture needs
 * a number (stored without formatting), an alpha one is cut to the picture's length.
 */
public class ControlHint implements y {
	private String text;
	private String value;
	private final String tag;
	private final Picture picture;
	private final ControlBase control;
	private boolean error;
	private boolean isNull;

	public ControlHint(String text, String value, String tag, Picture picture, ControlBase control) {
		this.text = text;
		this.value = value;
		this.tag = tag;
		this.picture = picture;
		this.control = control;
	}

	public ControlHint(ControlHint other) {
		this(other.text, other.value, other.tag, other.picture, other.control);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean isNull() {
		return isNull;
	}

	@Override
	public boolean hasError() {
		return error;
	}

	// validation applies to controls with a picture
	public boolean isEnabled() {
		return picture != null;
	}

	@Override
	public void validate() {
		error = false;
		isNull = value == null;
		if (isNull || picture == null)
			return;
		if (value.trim().length() == 0 && control.getPropertyBool(52, false)) {
			// an emptied mandatory control: its message shows and the value is refused
			error = true;
			GuiManager.showError(null, CommandIds.MANDATORY_FIELD, false);
			return;
		}
		if (picture.getType() == FieldType.NUMERIC) {
			String trimmed = value.trim();
			if (trimmed.length() == 0) {
				value = "0";
				return;
			}
			if (!trimmed.matches("[-+]?[0-9.,]*[0-9][0-9.,]*-?")) {
				error = true;
				return;
			}
			value = new NumericValue(trimmed).toStorage();
		} else if (picture.getType() == FieldType.ALPHA || picture.getType() == FieldType.UNICODE) {
			int length = picture.getLength();
			if (length > 0 && value.length() > length)
				value = value.substring(0, length);
		}
	}
}
