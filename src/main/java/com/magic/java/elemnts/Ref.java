package com.magic.java.elemnts;

/** A value passed by reference: the callee may replace it. */
public class Ref<T> {
	public T value;

	public Ref(T value) {
		this.value = value;
	}
}
