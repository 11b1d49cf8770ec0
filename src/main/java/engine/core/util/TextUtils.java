/*
 * String helpers for item lists: trimming that passes null through, literal replacement, splitting
 * that keeps empty items, character removal and backslash unescaping.
 */
package engine.core.util;

import java.util.regex.Pattern;

// String helpers for item lists: literal replacement, splitting that keeps empty items, escapes.
public class TextUtils {

	public static String trim(String text) {
		return text == null ? null : text.trim();
	}

	public static String replace(String text, String from, String to) {
		return text.replace(from, to);
	}

	/**
	 * Each pair is applied in turn to the result of the pairs before it, and to must be at least
	 * as long as from.
	 */
	public static String replaceAll(String text, String[] from, String[] to) {
		for (int i = 0; i < from.length; i++)
			text = text.replace(from[i], to[i]);
		return text;
	}

	/**
	 * Pattern.quote makes the separator literal, and the limit -1 keeps trailing empty items, so
	 * split("a;;b;", ";") gives "a", "", "b", "".
	 */
	public static String[] split(String text, String separator) {
		return text.split(Pattern.quote(separator), -1);
	}

	public static String removeChar(String text, char c) {
		return text.replace(String.valueOf(c), "");
	}

	// a backslash makes the next character literal
	public static String unescape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A backslash at the very end has no character after it, so it is kept as it is.
			if (c == '\\' && i + 1 < text.length())
				c = text.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}
}
