package com.torrazo.unipaas.management.gui;

/**
 * Formats control values by their picture: alpha values are fitted to the picture's length,
 * padded with the pad character for display.
 */
public class ValueFormatter {
	private static ValueFormatter instance;

	public static synchronized ValueFormatter getInstance() {
		if (instance == null)
			instance = new ValueFormatter();
		return instance;
	}

	public static synchronized void reset() {
		instance = null;
	}

	/** A logical value: "1", "true", "t", "y" or "yes" (case ignored) are true. */
	public static boolean toBoolean(String value) {
		if (value == null)
			return false;
		String text = value.trim().toLowerCase();
		return text.equals("1") || text.equals("true") || text.equals("t") || text.equals("y") || text.equals("yes");
	}

	/** The display text of a value: an alpha value is cut or padded to the picture's length. */
	public String format(String value, String range, Picture picture, int charSet, char padChar) {
		if (value == null || picture == null || !picture.isAlphaType())
			return value;
		StringBuilder sb = new StringBuilder(fit(value, picture));
		while (sb.length() < picture.getLength())
			sb.append(padChar);
		return sb.toString();
	}

	/** The stored value of typed text: an alpha value is cut to the picture's length. */
	public String formatInput(String value, String range, Picture picture, boolean isUrl, int charSet, boolean alignRight) {
		if (value == null || isUrl || picture == null || !picture.isAlphaType())
			return value;
		return fit(alignRight ? value.trim() : value, picture);
	}

	private static String fit(String value, Picture picture) {
		int length = picture.getLength();
		return length > 0 && value.length() > length ? value.substring(0, length) : value;
	}
}
