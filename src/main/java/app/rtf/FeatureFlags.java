package app.rtf;

import java.util.Locale;

/**
 * Character rules that depend on the environment: double-byte (DBCS) handling is on where the
 * default locale's language writes with double-byte characters (Japanese, Chinese, Korean).
 */
public final class FeatureFlags {
	private FeatureFlags() {
	}

	/** True where the default locale uses double-byte characters. */
	public static boolean isDbcs() {
		String language = Locale.getDefault().getLanguage();
		return language.equals("ja") || language.equals("zh") || language.equals("ko");
	}

	public static boolean isDoubleByteEnabled() {
		return isDbcs();
	}

	/** The extended picture codes (double-byte masks) go with double-byte handling. */
	public static boolean isExtendedPictureEnabled() {
		return isDbcs();
	}

	/** The keyboard's IME settings go with double-byte handling. */
	public static boolean isEnabled() {
		return isDbcs();
	}

	/** RTF font charsets and unicode characters are always read. */
	public static boolean isCharsetParsingEnabled() {
		return true;
	}

	public static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/** A single-byte character: Latin-1, or the half-width katakana block. */
	public static boolean isHalfWidth(char c) {
		return c < 0x100 || (c >= '\uFF61' && c <= '\uFF9F');
	}

	/** The length in bytes, a double-byte character counting two. */
	public static int byteLength(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++)
			length += isHalfWidth(s.charAt(i)) ? 1 : 2;
		return length;
	}

	/** The longest head of s whose byte length is at most maxBytes. */
	public static String truncateBytes(String s, int maxBytes) {
		int bytes = 0;
		for (int i = 0; i < s.length(); i++) {
			bytes += isHalfWidth(s.charAt(i)) ? 1 : 2;
			if (bytes > maxBytes)
				return s.substring(0, i);
		}
		return s;
	}
}
