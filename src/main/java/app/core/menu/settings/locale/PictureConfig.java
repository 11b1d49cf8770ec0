package app.core.menu.settings.locale;

import app.rtf.FeatureFlags;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Picture settings taken from the default locale, read on each call so a locale change applies.
 */
public class PictureConfig {
	/** An explicit count of 0 in a picture ("X0") still gives one cell. */
	private final boolean zeroCountAllowed = false;

	public boolean isZeroCountAllowed() {
		return zeroCountAllowed;
	}

	public char getDecimalSeparator() {
		return DecimalFormatSymbols.getInstance().getDecimalSeparator();
	}

	public char getGroupSeparator() {
		return DecimalFormatSymbols.getInstance().getGroupingSeparator();
	}

	public char getDateSeparator() {
		return separator(DateFormat.getDateInstance(DateFormat.SHORT), '/');
	}

	public char getTimeSeparator() {
		return separator(DateFormat.getTimeInstance(DateFormat.SHORT), ':');
	}

	/**
	 * The order of the locale's short date: 'J' year-month-day, 'A' month-day-year, 'E'
	 * day-month-year. Every context shares the default locale, so the argument picks nothing yet.
	 */
	public char getDateFormat(int context) {
		String pattern = pattern(DateFormat.getDateInstance(DateFormat.SHORT));
		int year = pattern.indexOf('y'), month = pattern.indexOf('M'), day = pattern.indexOf('d');
		if (year >= 0 && year < month && year < day)
			return 'J';
		return (month >= 0 && month < day) ? 'A' : 'E';
	}

	/** The full/half-width function codes go with double-byte handling. */
	public boolean isFunctionCodeEnabled() {
		return FeatureFlags.isDbcs();
	}

	/** 'H' where the default locale is Hebrew, ' ' otherwise. */
	public char getLanguageCode() {
		String language = Locale.getDefault().getLanguage();
		return (language.equals("he") || language.equals("iw")) ? 'H' : ' ';
	}

	private static String pattern(DateFormat format) {
		return (format instanceof SimpleDateFormat) ? ((SimpleDateFormat) format).toPattern() : "";
	}

	// the first mark after a field of the format's pattern, else the fallback
	private static char separator(DateFormat format, char fallback) {
		boolean field = false;
		for (char c : pattern(format).toCharArray()) {
			if (Character.isLetter(c))
				field = true;
			else if (field && c != '\'' && !Character.isSpaceChar(c))
				return c;
		}
		return fallback;
	}
}
