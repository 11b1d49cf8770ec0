/*
 * An EditText that records in baseInputType the last type passed to setInputType, and carries two
 * flags that callers set.
 */
package com.torrazo.controls;

import android.content.Context;
import android.widget.EditText;

/** An edit control. It remembers the input type last set, which password mode builds on. */
public class MgTextBox extends EditText {
	private int baseInputType;
	private boolean isKeyboardTypeSet;
	private boolean isReturnKeySet;

	public MgTextBox(Context context) {
		super(context);
		// Seeds the base with the type EditText starts with, so getBaseInputType has a value
		// before any setInputType call.
		baseInputType = getInputType();
	}

	@Override
	public void setInputType(int type) {
		super.setInputType(type);
		baseInputType = type;
	}

	public int getBaseInputType() {
		return baseInputType;
	}

	public boolean getIsKeyboardTypeSet() {
		return isKeyboardTypeSet;
	}

	public void setIsKeyboardTypeSet(boolean isKeyboardTypeSet) {
		this.isKeyboardTypeSet = isKeyboardTypeSet;
	}

	public void setIsReturnKeySet(boolean isReturnKeySet) {
		this.isReturnKeySet = isReturnKeySet;
	}
}
