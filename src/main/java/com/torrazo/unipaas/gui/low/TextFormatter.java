package com.torrazo.unipaas.gui.low;

/** Turns runtime captions into the text that native widgets show. */
public class TextFormatter {

	/** Drops the '&' accelerator marks of a menu caption; "&&" stands for one '&'. */
	public static String formatMenuText(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '&')
				sb.append(c);
			else if (i + 1 < text.length() && text.charAt(i + 1) == '&') {
				sb.append('&');
				i++;
			}
		}
		return sb.toString();
	}
}
