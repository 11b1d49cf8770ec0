package com.magic.java.elemnts;

/** A value passed by reference under the name its callers use; see Ref. */
public class Holder<T> extends Ref<T> {
	public Holder(T value) {
		super(value);
	}
}
