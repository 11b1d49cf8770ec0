/*
 * Reads loosely formatted number text into a BigDecimal and compares values by amount, so texts
 * that differ only in scale or trailing zeros count as equal.
 */
package engine.core.manager.data.fields;

import java.math.BigDecimal;

// A number as stored ("12.5") and as typed by a user ("1,234.50-").
public class NumericValue {
	private BigDecimal value = BigDecimal.ZERO;

	public NumericValue() {
	}

	public NumericValue(String text) {
		parseDisplay(text);
	}

	public void setValue(int value) {
		this.value = BigDecimal.valueOf(value);
	}

	// keeps digits, one decimal point and a leading or trailing minus; 0 when none are found
	public void parseDisplay(String text) {
		StringBuilder digits = new StringBuilder();
		boolean negative = false;
		boolean point = false;
		// Null reads as empty, giving zero; a second point is dropped and a minus anywhere
		// negates, so "1,234.50-" gives -1234.50.
		for (char c : (text == null ? "" : text.trim()).toCharArray()) {
			if (Character.isDigit(c))
				digits.append(c);
			else if (c == '.' && !point) {
				point = true;
				digits.append(c);
			} else if (c == '-')
				negative = true;
		}
		// A lone "." is kept as the digits but does not parse, so it falls back to zero.
		try {
			value = digits.length() == 0 ? BigDecimal.ZERO : new BigDecimal(digits.toString());
		} catch (NumberFormatException e) {
			value = BigDecimal.ZERO;
		}
		if (negative)
			value = value.negate();
	}

	public boolean isZero() {
		return value.signum() == 0;
	}

	public String toStorage() {
		return value.stripTrailingZeros().toPlainString();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof NumericValue && value.compareTo(((NumericValue) other).value) == 0;
	}

	@Override
	public int hashCode() {
		// Strips trailing zeros so that 12.5 and 12.50, equal by compareTo, hash alike.
		return value.stripTrailingZeros().hashCode();
	}
}
