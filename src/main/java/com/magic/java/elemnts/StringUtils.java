package com.magic.java.elemnts;

/**
 * String helpers of the runtime.
 */
public final class StringUtils {
	private StringUtils() {
	}

	/** Compares lexicographically, as String.compareTo: 0 when equal. */
	public static int compare(String a, String b) {
		return a.compareTo(b);
	}
}
