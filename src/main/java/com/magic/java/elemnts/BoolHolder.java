package com.magic.java.elemnts;

/** A value passed by reference under the name its callers use; see Ref. */
public class BoolHolder<T> extends Ref<T> {
	public BoolHolder(T value) {
		super(value);
	}
}
