package com.magic.java.elemnts;

import java.util.Arrays;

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

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** False for a null string. */
	public static boolean startsWith(String s, String prefix) {
		return s != null && s.startsWith(prefix);
	}

	public static String trim(String s, Character[] chars) {
		return trimChars(s, chars);
	}

	/** Removes the given characters from both ends; with none given, white space. */
	public static String trimChars(String s, Character[] chars) {
		int start = 0;
		int end = s.length();
		while (start < end && isTrimmed(s.charAt(start), chars))
			start++;
		while (end > start && isTrimmed(s.charAt(end - 1), chars))
			end--;
		return s.substring(start, end);
	}

	private static boolean isTrimmed(char c, Character[] chars) {
		if (chars == null || chars.length == 0)
			return Character.isWhitespace(c);
		return Arrays.asList(chars).contains(c);
	}
}
