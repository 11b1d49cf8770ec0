/*
 * Gives each validation and value method of the hint a short default name that only forwards to
 * it, so callers may use either name.
 */
package com.torrazo.unipaas.management.gui;

// Short names of ControlHint (which implements it).
public interface y {
	void validate();

	boolean hasError();

	void setValue(String value);

	String getValue();

	boolean isNull();

	default void d() {
		validate();
	}

	default boolean c() {
		return hasError();
	}

	default void c(String value) {
		setValue(value);
	}

	default String i() {
		return getValue();
	}

	default boolean k() {
		return isNull();
	}
}
