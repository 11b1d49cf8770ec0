package com.torrazo.unipaas.management.gui;

import app.rtf.FieldType;

import com.magic.java.elemnts.Holder;

import engine.core.gui.props.PropertyValue;

// What a control offers its properties: their values, form, char set and expressions.
public interface ControlContract {
	PropertyValue getProperty(int id);

	FormBase getForm();

	int getCharSet();

	boolean isFirstRefresh();

	boolean isDefaultAlignment();

	String evaluateExpression(int expression, FieldType resultType, int resultSize, boolean alwaysEvaluate,
			FieldType castType, boolean forceCast, Holder<Boolean> isNull);
}
