package engine.core.util;

import com.magic.java.elemnts.Holder;

public class NumberParser {

	/**
	 * Parses a decimal integer into result.value; returns false and leaves it unchanged when the
	 * text is not a number.
	 */
	public static boolean tryParse(String text, Holder<Integer> result) {
		try {
			result.value = Integer.parseInt(text.trim());
			return true;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}
}
