package com.magic.java.elemnts;

/** A value passed by reference under the name its callers use; see Ref. */
public class RefParam<T> extends Ref<T> {
	public RefParam(T value) {
		super(value);
	}
}
