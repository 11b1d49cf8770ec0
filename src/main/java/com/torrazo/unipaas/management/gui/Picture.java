package com.torrazo.unipaas.management.gui;

import app.core.menu.Environment;
import app.menu.ErrorReporter;
import app.core.menu.settings.locale.PictureConfig;
import app.rtf.FeatureFlags;
import app.rtf.FieldType;
import app.core.rtf.MaskCodes;

/**
 * parse picture and calculate the total length and literal length
 */
public class Picture {

	final static private PictureConfig config = Environment.getConfig();

	private static final int ALPHA_CODE = 0x01;
	private static final int UPPER_CASE_CODE = 0x02;
	private static final int LOWERCASE_CODE = 0x03;
	private static final int DIGIT_CODE = 0x04;
	private static final int YEAR2_CODE = 0x05;
	private static final int YEAR4_CODE = 0x06;
	private static final int MONTH_CODE = 0x08;
	private static final int DAY_OF_WEEK_CODE1 = 0x0C;
	private static final int DAY_OF_WEEK_CODE2 = 0x0D;
	private static final int HOUR_CODE = 0x0E;
	private static final int MINUTE_CODE = 0x0F;
	private static final int SECOND_CODE = 0x10;
	private static final int AM_PM_CODE = 0x11;
	private static final int TIME_CODE = 0x15;
	private static final int JULIAN_DAY_CODE1 = 0x17;
	private static final int JULIAN_DAY_CODE2 = 0x18;
	private static final int JULIAN_DAY_CODE3 = 0x19;
	private static final int JAPANESE_ERA_CODE = 0x1B;

	private final StringBuilder prefixText = new StringBuilder();
	private final StringBuilder suffixText = new StringBuilder();

	private final StringBuilder integerText = new StringBuilder();
	private final StringBuilder fractionText = new StringBuilder();

	private int currentCode = -1;
	private boolean blankZero, credit;
	private int intWidth;
	private char padChar = 0, zeroChar = 0;
	private boolean padded;
	private boolean lettered; // "L" indicator
	private boolean negative;
	private int digitCount;
	private boolean noSubtract;
	private boolean hasHours;
	private int totalWidth;
	private int fracWidth;
	private boolean zeroFill;
	private int fractionDigits;

	private boolean alpha;

	private int literalLength;
	private int cursor;
	private int capacity;
	private int filled;
	private int charCount;
	private boolean measuring;
	private char[] cells;
	private char[] pattern;
	private boolean afterDecimal;
	private boolean decimalFirst;
	private FieldType type;

	/**
	 * parse the picture and calculated sizes according to the parsed values.<br/>
	 * if the type of the picture is BLOB, make sure that it is empty string
	 */
	public Picture(String strPicture, FieldType type, int capacity) {
		this.type = type;
		// For BLOB types nothing is parsed, and pattern and cells stay null.
		if (type == FieldType.BLOB || type == FieldType.BLOB_VECTOR) {
			if (strPicture.trim().length() != 0) {
				ErrorReporter.logError("PIC.PIC the picture of BLOB must be empty string");
			}
		} else {
			pattern = strPicture.toCharArray();
			this.cursor = 0;
			// Two passes over the same picture: measure() runs every parser with measuring on and
			// only counts cells, and that count becomes the capacity, so the second pass can size
			// cells exactly.
			this.capacity = measure(capacity);
			parseByType(capacity);
		}
	}

	/**
	 * parse numeric picture
	 */
	private void parseNumeric() {
		boolean hadGroup = false, first = true;
		int groupDigits = 0;
		zeroChar = ' ';
		padChar = ' ';
		// Default negative prefix. A '-' group replaces it.
		prefixText.append('-');

		// Look for a 'C' before the first sign group
		int i = 0;
		// Pre-scan up to the first sign group, so a 'C' anywhere before it sets credit before any
		// digit run is sized.
		while (i < pattern.length && pattern[i] != '+' && pattern[i] != '-') {
			// The char after '\\' or 'P' is escaped or is a pad char, so it is skipped and cannot
			// be taken for 'C'.
			if (pattern[i] == '\\' || pattern[i] == 'P')
				i++;
			else if (pattern[i] == 'C')
				credit = true;

			i++;
		}

		while (cursor < pattern.length) {
			if (pattern[cursor] == 'N') {
				cursor++;
				negative = true;
			} else if (pattern[cursor] == 'L') {
				cursor++;
				lettered = true;

			} else if (pattern[cursor] == 'C') {
				cursor++;
				credit = true;
			} else if (pattern[cursor] == '+') {
				readGroup();

			} else if (pattern[cursor] == 'P') { // Pad char follows
				cursor++;
				padded = true;
				if (cursor < pattern.length) {
					padChar = pattern[cursor];
					cursor++;
				}
			} else if (pattern[cursor] == 'Z') { // Zero fill
				cursor++;
				zeroFill = true;
				if (cursor < pattern.length) {
					zeroChar = pattern[cursor];
					cursor++;
				}
			} else if (pattern[cursor] == 'A') { // Alpha (ignore)
				cursor++;
				this.alpha = true;
			} else if (pattern[cursor] == '-') { // treat as sign

				readGroup();

			} else if (pattern[cursor] == '.') {
				cursor++;

				if (this.measuring)
					this.charCount++;

				afterDecimal = true;
				if (this.filled < this.capacity)
					this.cells[filled] = DIGIT_CODE;

				if (this.filled == 0)
					decimalFirst = true;

				this.filled++;

			} else { // digit(s) scan for how many digits follow
				try {
					if (FeatureFlags.isDigit(pattern[cursor]) || pattern[cursor] == '#') {
						int prevCursor = cursor;
						if (pattern[cursor] == '#') {
							cursor++;
						}

						// Get number that follow current digit picture.
						int digits_same = readNumber();
						this.writeCells(DIGIT_CODE, digits_same);

						// Add separators if required
						if (pattern[prevCursor] == '#') {
							// Each '#' reads as one digit, so the length of the first '#' run is
							// taken as the group size.
							if (digits_same == 1) { // count the repeated '#'
								int stored = cursor;
								cursor = prevCursor;
								groupDigits = countRepeats();
								cursor = stored;
							}

							if (first && (groupDigits > 0 || digits_same > 1)) {
								if (digits_same > 1) {
									groupDigits = digits_same;
								}
								if (credit && !afterDecimal) {
									// Credit adds one separator cell per three digits. For
									// example, 7 digits give (7-1)/3 = 2 extra cells. This happens
									// only once, for the first '#' run.
									int dig = ((groupDigits - 1) / 3);
									this.writeCells(DIGIT_CODE, dig);
									hadGroup = true;

								}
								first = false;
							}
						} else {
							if (credit && !afterDecimal) {
								// Add separator (mask only)
								int dig = ((digits_same - 1) / 3);
								this.writeCells(DIGIT_CODE, dig);
								hadGroup = true;
							}
						}
						if (this.afterDecimal)
							this.fractionDigits += digits_same;
						else
							this.digitCount += digits_same; // track before decimal digits
					} else {
						handleLiteral();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} // while

		// The '+' group texts set the prefix and suffix widths. Under 'N' the wider of the
		// positive and negative texts is used.
		intWidth = integerText.length();
		fracWidth = fractionText.length();

		// "N" modifier: the negative texts may be wider
		if (negative) {
			if (prefixText.length() > intWidth)
				intWidth = prefixText.length();
			if (suffixText.length() > fracWidth)
				fracWidth = suffixText.length();
		}

		// No digits given: fill the width up to 100 positions with digits
		if ((digitCount == 0) && (fractionDigits == 0)) {
			// With no digits given, the total width is filled to 100 positions. For example,
			// intWidth 1 with nothing filled gives 99 digits. With credit that becomes 99-24 = 75
			// digits plus (75-1)/3 = 24 separators.
			int total = 100 - intWidth - fracWidth;
			if (this.filled < total) {
				this.digitCount = total - this.filled;
				if (credit) {
					this.digitCount -= this.digitCount / 4;
				}
				this.writeCells(DIGIT_CODE, digitCount);
			}
		}

		// No group was inserted yet: reserve the separators
		if (credit && !hadGroup) {
			// The separator cells are written, or counted while measuring, but filled is moved
			// back so they are not counted as used positions.
			int x = ((digitCount - 1) / 3);
			this.writeCells(DIGIT_CODE, x);
			filled -= x;
		}

		// Add prefix cells
		if (intWidth > 0 && this.cells != null) {
			if (this.filled + intWidth <= this.capacity) {
				// Shift the existing cells right to open intWidth cells at the start. This is
				// skipped when they would not fit, but filled still grows.
				for (i = this.filled - 1; i >= 0; i--) {
					this.cells[i + intWidth] = this.cells[i];
				}
				for (i = 0; i < intWidth; i++) {
					if (this.cells != null && i < this.cells.length)
						this.cells[i] = DIGIT_CODE;
				}
			}
			this.filled += intWidth;
		}

		// Add suffix cells
		if (fracWidth > 0 && this.cells != null) {
			if (this.filled + fracWidth <= this.capacity) {
				for (i = 0; i < fracWidth; i++) {
					this.cells[this.filled + i] = DIGIT_CODE;
				}
			}
			this.filled += fracWidth;
		}
	}

	private boolean parseDigitCode() {
		int next = cursor + 1;
		// Without a code digit the cursor stays on 'K', which the caller then takes as a literal.
		if (next >= this.pattern.length || !FeatureFlags.isDigit(pattern[next]))
			return false;
		cursor = next;

		try {
			int add = 0;
			if (pattern[cursor] == '0') {
				add = 0;
				cursor++;
			} else {
				add = readNumber();
			}
			// Counts above 9 are rejected, so currentCode ends up as 1..9 or 15.
			if (add < 0 || add > 9) {
				cursor = next - 1;
				return false;
			}

			// A '0' digit maps to code 15.
			if (add == 0)
				this.currentCode = 15;
			else
				this.currentCode = add;
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// reads the decimal number at the cursor
	private int readNumber() throws Exception {

		final boolean zeroCountAllowed = Environment.getConfig().isZeroCountAllowed();
		boolean hasDigits = false;
		long temp_sum = 0;

		// Accumulate the digits at the cursor
		while (cursor < pattern.length && FeatureFlags.isDigit(pattern[cursor])) {

			temp_sum = (temp_sum * 10L) + pattern[cursor] - 48L;
			cursor++;
			hasDigits = true;
		}

		// Clamp the value
		if (temp_sum > 32000L) {
			temp_sum = 32000L;
		} else if (temp_sum <= 0L) {
			if (zeroCountAllowed && hasDigits && temp_sum == 0L) {
				return 0;
			}
			temp_sum = 1;
		}

		if (temp_sum > Integer.MAX_VALUE) {
			throw new Exception();
		} else {
			return (int) temp_sum;
		}
	}

	/*
	 * counts how many times the char at the cursor repeats
	 */
	private int countRepeats() {
		// Counts the run starting at the cursor, including the current char, without moving the
		// cursor. For example, "####/" gives 4.
		int repeat_count = 1;
		char current_char = pattern[cursor];
		int i = cursor + 1;
		while (i < pattern.length && current_char == pattern[i]) {
			repeat_count++;
			i++;

		}

		return repeat_count;
	}

	/**
	 * writes the literal char at the cursor as many times as the number that follows it
	 */
	private void handleLiteral() {
		if (this.pattern[this.cursor] == '\\') {  //handle escaping chars
			this.cursor++;
		}

		if (this.cursor < this.pattern.length) {
			char literal = this.pattern[this.cursor];
			this.cursor++;

			try {
				int amount = readNumber();
				writeCells(literal, amount);
				this.literalLength += amount;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A '+' group collects the positive texts and a '-' group the negative ones. Text before ','
	 * is the prefix and text after it is the suffix. ';' ends the group, and '\\' takes the next
	 * char literally.
	 */
	private void readGroup() {
		boolean continueLoop = true, pre = false;
		if (this.pattern[this.cursor] == '+') {
			pre = true;
		}
		this.cursor++;
		StringBuilder text;
		if (pre) {
			text = integerText;
		}
		 else {
			// only the last '-' group is kept
			this.prefixText.delete(0, prefixText.length());
			text = prefixText;
		}

		while (continueLoop && this.cursor < pattern.length) {

			switch (this.pattern[this.cursor]) {
			case ',':
				this.cursor++;
				if (pre) {
					text = fractionText;
				}
				 else {
					text = suffixText;
				}
				continue;

			case ';':
				this.cursor++;
				continueLoop = false;
				break;

			case '\\':
				this.cursor++;

				// Keep characters after '\\' - don't
				// treat as delimiters
				if (this.cursor >= this.pattern.length)
					return;
				text.append(this.pattern[this.cursor]);
				this.cursor++;
				continue;

			default:
				text.append(this.pattern[this.cursor]);
				this.cursor++;
				continue;
			}
		}

	}

	/**
	 * parseTime
	 */
	private void parseTime(int capacity) {

		zeroChar = ' ';

		if ((pattern.length == 0) || (pattern[0] == '\0')) {
			String timeString = "HH:MM:SS";

			// if the capacity is less than 8 chars then cut the time string
			if (capacity < 8) { timeString = timeString.substring(0, capacity); }

			pattern = timeString.toCharArray();
		}

		while (cursor < pattern.length) {
			switch (pattern[cursor]) {
			case ':':
				cursor++;
				writeCells(config.getTimeSeparator(), 1);
				break;

			case 'Z': // zero fill char follows
				cursor++;
				zeroFill = true;
				if (cursor < pattern.length) {
					zeroChar = pattern[cursor];
					cursor++;
				}

				break;

			case 'A': // Alpha
				cursor++;
				this.alpha = true;
				break;

			case 'P': // AM / PM
				// Only "PM" is an AM/PM marker. A lone 'P' is a literal.
				if (this.cursor + 1 < this.pattern.length && this.pattern[this.cursor + 1] == 'M') {
					this.cursor += 2;
					this.writeCells(AM_PM_CODE, 2);
				} else {
					this.handleLiteral();
				}
				break;

			case 'H': // Hour
			case 'M': // minute
			case 'S': // seconds
				// H, M and S count only in pairs. A single letter is a literal, with an optional
				// count after it.
				if (cursor + 1 < pattern.length && pattern[cursor] == pattern[cursor + 1]) {
					int code = -1;

					switch (pattern[cursor]) {
					case 'H':
						code = HOUR_CODE;
						break;
					case 'M':
						code = MINUTE_CODE;
						break;
					case 'S':
						code = SECOND_CODE;
						break;
					}
					cursor += 2;
					writeCells(code, 2);
				} else {
					this.handleLiteral();
				}

				break;

			case 'm':
				// Allow for 'mmm' miliseconds.
				if (this.cursor + 2 < this.pattern.length
						&& this.pattern[this.cursor] == this.pattern[this.cursor + 1]
						&& this.pattern[this.cursor + 1] == this.pattern[this.cursor + 2]) {

					this.cursor += 3;
					this.writeCells(TIME_CODE, 3);

				} else {
					this.handleLiteral();
				}
				break;

			default:
				handleLiteral();
			}
		}

	}

	private void parseAlpha(int capacity) {
		while (cursor < pattern.length) {
			int code = -1;

			switch (pattern[cursor]) {
			case 'U': // Upper case
				code = UPPER_CASE_CODE;
				break;

			case 'L': // Lower case
				code = LOWERCASE_CODE;
				break;

			case '#': // force digit
				code = DIGIT_CODE;
				break;

			case 'X':
				code = ALPHA_CODE;
				break;

			case 'A': // Alpha (ignore)
				cursor++;
				this.alpha = true;
				continue;

			case 'H':
				cursor++;
				this.markHours();
				continue;

			default:
				char current = pattern[cursor];

				if (FeatureFlags.isDoubleByteEnabled()) {
					boolean extended = FeatureFlags.isExtendedPictureEnabled();

					// With the extended picture enabled, 'K' followed by a digit sets currentCode
					// and emits no cells.
					if (current == 'K' && extended && parseDigitCode())
						continue;

					if (config.isFunctionCodeEnabled()) {
						int function_code = -1;
						switch (current) {
						case 'J':
							function_code = 28;
							break;

						case 'T':
							function_code = 29;
							break;

						case 'G':
							function_code = 30;
							break;

						case 'S':
							function_code = 31;
							break;

						}

						if (function_code != -1) {
							// Only the first function code picks currentCode, and only in extended
							// mode: 'J' and 'G' give 1, 'S' gives 15, and 'T' leaves it unset.
							if (currentCode == -1) {
								if (extended) {
									switch (function_code) {
									case 28:
									case 30:
										currentCode = 1;
										break;
									case 31:
										currentCode = 15;
										break;

									}
								}
							}

							cursor++;
							try {
								writeCells(function_code, readNumber());
							} catch (Exception e) {
								e.printStackTrace();
							}

							continue;
						}
					}
				}
				if (FeatureFlags.isDigit(current)) {
					try {
						writeCells(ALPHA_CODE, readNumber());
					} catch (Exception e) {
						e.printStackTrace();

					}
				} else {
					handleLiteral();
				}

				continue;
			}

			// UPPER_CASE_CODE: Upper case
			// LOWER_CASE_CODE: Lower case
			// DIGIT_CODE: Character must be a digit
			// ALPHA_CODE: any character
			cursor++;

			try {
				writeCells(code, readNumber());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A picture that produced no cells (counted ones while measuring) falls back to alpha cells
		// over the capacity given.
		if ((measuring ? charCount : filled) == 0) {
			writeCells(ALPHA_CODE, capacity);
		}

		// Characters of literals are not counted in the length
		totalWidth = this.filled;
		// Literal cells are excluded from the length. For example, "X3-X2" fills 6 cells, and its
		// length is 5.
		if (!noSubtract) {
			totalWidth -= this.literalLength;
		}
	}

	private void parseBoolean(int capacity) {
		while (cursor < pattern.length) {
			switch (pattern[cursor]) {
			case 'A': // Alpha
				cursor++;
				this.alpha = true;
				continue;
			case 'X':
				cursor++;
				try {
					writeCells(ALPHA_CODE, readNumber());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 'H':
				cursor++;
				this.markHours();

				break;
			default:
				if (FeatureFlags.isDigit(pattern[cursor])) {
					try {
						writeCells(ALPHA_CODE, readNumber());
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					this.handleLiteral();
				}

			}
		}

		if ((measuring ? charCount : filled) == 0)
			this.writeCells(ALPHA_CODE, capacity);
	}

	/**
	 * @return - Shortcut to know if type is Numeric
	 */
	public final boolean isNumeric() {
		return this.type == FieldType.NUMERIC;
	}

	/**
	 * @return - Shortcut to know if type is Unicode
	 */
	public final boolean isUnicode() {
		return this.type == FieldType.UNICODE;
	}

	public final boolean isHoursSet() {
		return this.hasHours;
	}

	public final boolean isLettered() {
		return this.lettered;
	}

	/**
	 * @return true if the picture has the N negative symbol
	 */
	public final boolean isNegative() {
		return this.negative;
	}

	public final boolean isBlankZero() {

		return this.blankZero;
	}

	public final boolean isPadded() {
		return this.padded;
	}

	public final void markHours() {
		if (Environment.getConfig().getLanguageCode() == 'H') {
			this.hasHours = true;
		}
	}

	public final boolean isCredit() {
		return this.credit;
	}

	/**
	 * @return the afterDecimal flag
	 */
	public final boolean isAfterDecimal() {
		return this.afterDecimal;
	}

	/**
	 * @return the zeroFill flag
	 */
	public final boolean isZeroFill() {
		return this.zeroFill;
	}

	/**
	 * @return the alpha flag
	 */
	public final boolean isAlphaFlag() {
		return this.alpha;
	}

	/**
	 * @return the decimalFirst flag
	 */
	public final boolean isDecimalFirst() {
		return this.decimalFirst;
	}

	/**
	 * @return the type
	 */
	public final FieldType getType() {
		return this.type;

	}

	/**
	 * @return the fractionDigits
	 */
	public final int getFractionDigits() {
		return fractionDigits;
	}

	/**
	 * @return the pattern
	 */
	public final String getPattern() {
		return this.pattern != null ? new String(this.pattern) : "";
	}

	/**
	 * @return the currentCode
	 */
	public final int getCurrentCode() {
		return this.currentCode;
	}

	/**
	 * return the cells of the picture as a string, one char per position
	 */
	public final String getCellText() {
		return new String(cells);
	}

	public final int getLiteralLength() {
		return this.literalLength;
	}

	/**
	 * @return the charCount
	 */
	public final int getCharCount() {

		return this.charCount;
	}

	/**
	 * @return the filled
	 */
	public final int getFilled() {
		return filled;
	}

	/**
	 * @return the char count without the trailing non significant cells
	 */
	public final int getTrimmedCount() {
		int max_length = this.getCharCount();

		// Drops trailing mask cells from the measured count, keeping it up to the last literal
		// cell.
		while ((max_length > 0) && (this.isSignificantAt(max_length - 1) == false)) {
			max_length--;
		}

		return (max_length);
	}

	/**
	 * @return the prefixText
	 */
	public final String getPrefixText() {
		return this.prefixText.toString();
	}

	/**
	 * @return the suffixText
	 */
	public final String getSuffixText() {
		return this.suffixText.toString();
	}

	/**
	 * @return the padChar
	 */
	public final char getPadChar() {
		return this.padChar;
	}

	/**
	 * @return the integerText
	 */
	public final String getIntegerText() {
		return this.integerText.toString();
	}

	/**
	 * @return the fractionText
	 */
	public final String getFractionText() {
		return this.fractionText.toString();
	}

	/**
	 * @return the length
	 */
	public final int getLength() {
		return this.totalWidth;
	}

	/**
	 * @return the digitCount
	 */
	protected final int getDigitCount() {
		return this.digitCount;
	}

	@Override
	public String toString() {
		return "{Picture: " + getPattern() + "}";
	}

	/**
	 * @return the zeroChar
	 */
	public final char getZeroChar() {
		return this.zeroChar;
	}

	/**
	 * Checks to see if the entire picture consists of a single run of alpha cells
	 * @return
	 */
	public final boolean isFullRun() {
		// Reads cells[0], so it needs a non-BLOB picture with at least one cell.
		return (cells[0] == ALPHA_CODE) && (this.countSameRun(0) == filled);
	}

	public final boolean isAlphaType() {
		return this.type == FieldType.ALPHA;
	}

	public final boolean isAlphaOrDate() {
		return this.type == FieldType.ALPHA || this.type == FieldType.DATE;
	}

	public final boolean isBlob() {
		return this.type == FieldType.BLOB || this.type == FieldType.BLOB_VECTOR;
	}

	/**
	 * @return true when the picture sets no length: nothing is parsed for BLOB and MEMO pictures
	 */
	public final boolean isUnlimited() {
		return isBlob() || this.type == FieldType.MEMO;
	}

	public final boolean isBoolean() {
		return this.type == FieldType.BOOLEAN;
	}

	/**
	 * writes the code into the next cells; while measuring only counts them
	 * @param char_to_write
	 * @param how_many
	 */
	private void writeCells(int char_to_write, int how_many) {

		if (this.measuring) {
			this.charCount += how_many;
		} else {
			this.filled+=how_many;

			int filledCopy = this.filled - how_many;
			// filled always advances by the full count, but only the part that fits is written.
			// For example, with capacity 5, filled 3 and how_many 4, filled becomes 7 and two
			// cells are written. So filled can exceed cells.length.
			if (this.filled > this.capacity) {
				// the character overflow the capacity - filled to it
				how_many = this.capacity - filledCopy;
			}

			if (how_many > 0) {
				for (int i = 0; i < how_many; i++) {
					cells[filledCopy + i] = (char) char_to_write;
				}

			}

		}
	}

	/**
	 * @param capacity
	 */
	private void parseByType(int capacity) {
		if (!this.measuring) {
			// cells is sized by the measured count, not by the capacity argument. The argument
			// still chooses the date format and sizes an empty picture's default.
			this.cells = new char[this.capacity];
		}

		switch (type) {
		case ALPHA:
		case UNICODE:
			this.parseAlpha(capacity);
			break;

		case NUMERIC:
			this.parseNumeric(); // generate cell for each char in the pic
			break;
		case DATE:
			this.parseDate(capacity);
			break;
		case TIME:
			this.parseTime(capacity);
			break;
		case BOOLEAN:
			this.parseBoolean(capacity);
			break;
		default:
			break;
		}
	}

	/**
	 * @param position
	 * @return true if the cell at the position is a digit cell
	 */
	public final boolean isDigitSlot(int position) {
		return this.cells[position] == DIGIT_CODE;
	}

	/**
	 * @param position
	 * @return
	 */
	public final boolean isSignificantAt(int position) {

		// Mask codes are all below 0x20, so "significant" here means a literal char. Out-of-range
		// positions read cell 0.
		final int pos = (position < 0 || position >= this.charCount) ? 0 : position;

		return (this.cells[pos] > '\u001f');
	}

	/**
	 * @param first_char
	 * @return
	 */
	public final int countSameRun(int first_char) {
		char display_cell = this.cells[first_char];
		int run_length = first_char;

		while ((run_length < this.filled) && (display_cell == this.cells[run_length])) {
			run_length++;
		}

		return (run_length - first_char);
	}

	/**
	 * @param key_code
	 * @return
	 */
	public final char validateChar(char key_code) {
		char sep = config.getDecimalSeparator();

		// Keys outside this set map to '\0'.
		if (key_code == ' ' || key_code == '-' || key_code == '/' || key_code == '*' || key_code == '+'
				||key_code == sep || key_code == config.getGroupSeparator() )
		{
			return key_code;
		}

		return '\0';
	}

	private int measure(int capacity) {
		// While measuring, writeCells only adds to charCount, and cells stays null, so no parser
		// may write into cells directly in this pass.
		this.measuring = true;
		this.charCount = 0;
		cursor = 0;
		this.parseByType(capacity);

		// The numeric prefix and suffix cells are added only when cells exists, so on the counting
		// pass their widths are added here to reserve room for them.
		if (this.type == FieldType.NUMERIC) {
			if (this.intWidth > 0 || this.fracWidth > 0)
				this.charCount += this.intWidth + fracWidth;
		}
		// Every flag and text set by the counting pass is cleared, so the real pass starts from
		// the same state as the first one. Only charCount and currentCode carry over.
		this.measuring = false;
		this.fracWidth = 0;
		this.intWidth = 0;
		this.filled = 0;
		this.totalWidth = 0;
		this.fractionDigits = 0;
		this.digitCount = 0;
		this.literalLength = 0;
		cursor = 0;
		zeroChar = 0;
		padChar = 0;
		decimalFirst = false;
		afterDecimal = false;
		alpha = false;
		blankZero = false;
		zeroFill = false;
		padded = false;
		lettered = false;
		credit = false;
		negative = false;
		noSubtract = false;
		hasHours = false;
		this.integerText.delete(0, this.integerText.length());
		this.fractionText.delete(0, this.fractionText.length());
		this.prefixText.delete(0, this.prefixText.length());
		this.suffixText.delete(0, this.suffixText.length());

		return this.charCount;
	}

	/**
	 * 
	 * @param capacity
	 */
	private void parseDate(int capacity) {
		int date_count = 0;
		int date_code = 0;
		int year_count;
		int min_length;
		boolean julian = false;
		zeroChar = ' ';
		hasHours = false;

		if ((pattern.length == 0) || (pattern[0] == '\0')) {
			pattern = getDatePattern(config.getDateFormat(capacity)).toCharArray();
		}
		int year4 = 0;
		boolean year4Checked = false;

		while (cursor < pattern.length) {
			switch (pattern[cursor]) {
			case '/':
				cursor++;
				this.writeCells(config.getDateSeparator(), 1);

				break;

			case 'Z': // zero fill char follows
				cursor++;
				zeroFill = true;
				if (cursor < pattern.length) {
					zeroChar = pattern[cursor];
					cursor++;
				}

				break;

			case 'D':

				// "DD" to "DDDD" write cells coded 9, 10 or 11, one per letter. Any other run
				// length takes the 'D' as a literal.
				year_count = countRepeats();
				switch (year_count) {

				case 2:
					min_length = 9;
					break;

				case 3:
					min_length = 10;
					break;

				case 4:

					min_length = 11;
					break;

				default:
					handleLiteral();
					min_length = 0;
				}

				if (min_length != 0) {
					this.writeCells(min_length, year_count);
					cursor += year_count;
				}
				date_code = min_length;
				break;

			case 'A':
				cursor++;
				this.alpha = true;
				break;

			case 'H':
				cursor++;
				break;

			case 'J':
				if (FeatureFlags.isExtendedPictureEnabled()) {

					year_count = countRepeats();
					switch (year_count) {
					case 1:
						min_length = year_count;
						julian = true;
						date_code = JULIAN_DAY_CODE1;
						break;
					case 2:
						min_length = year_count;
						julian = true;
						date_code = JULIAN_DAY_CODE2;
						break;
					case 4:
						min_length = year_count;
						julian = true;
						date_code = JULIAN_DAY_CODE3;
						break;
					default:
						julian = false;
						min_length = 0;
					}
					cursor += year_count;
					writeCells(date_code, min_length);
				} else {
					handleLiteral();
				}
				break;

			case 'S':
				if (FeatureFlags.isExtendedPictureEnabled()) {
					year_count = countRepeats();
					switch (year_count) {
					case 2:
					case 4:
					case 6:
						min_length = year_count;
						break;
					default:
						min_length = 0;
						break;
					}
					cursor += year_count;
					writeCells(JAPANESE_ERA_CODE, min_length);
					date_code = JAPANESE_ERA_CODE;
				} else {
					handleLiteral();
				}
				break;

			case 'T':
				blankZero = true;
				cursor++;

				break;

			case 'M':
				year_count = countRepeats();
				// "MM" is the numeric month (code 7), and 3 to 10 'M's give a month name of that
				// width. A single 'M' or more than 10 is a literal.
				if (year_count == 2) {
					date_code = 7;
				} else if (year_count > 2) // long month name
				{
					date_code = MONTH_CODE;
					if (year_count > 10) // Too big
					{
						date_code = 0;
					}
				} else {
					date_code = 0;
				}
				if (date_code != 0) {
					cursor += year_count;
					writeCells(date_code, year_count);
				} else {
					handleLiteral();
				}

				break;

			case 'Y':
				year_count = countRepeats();
				switch (year_count) {
				case 2:
					date_code = YEAR2_CODE;
					break;

				case 4:
					date_code = YEAR4_CODE;
					break;
				default:
					date_code = 0;
				}
				if (date_code != 0) {
					cursor += year_count;
					this.writeCells(date_code, year_count);
				} else {
					handleLiteral();
				}

				break;

			case 'W':
				year_count = countRepeats();
				if (year_count == 1) {
					date_code = DAY_OF_WEEK_CODE1;
					min_length = year_count;
				} else if ((hasHours && year_count == 5) || (!hasHours && year_count > 2 && year_count <= 10)) {
					min_length = year_count;
					date_code = DAY_OF_WEEK_CODE2;
				} else {
					min_length = 0;
				}

				cursor += year_count;
				writeCells(date_code, min_length);
				break;

			case '#':

				year_count = countRepeats();
				if (year_count == 2) {
					date_count++;
					// The order of '#' runs follows the date format. 'J'/'S' are year-month-day,
					// 'A' is month-day-year, and 'B'/'E' are day-month-year. Code 7 is month and 9
					// is day. Runs other than 2 or 4 are consumed and not counted.
					switch (config.getDateFormat(capacity)) {
					case 'J':
					case 'S':
						if (date_count == 1) {
							// year first: check once if the picture has a 4 digit year
							if (year4Checked == false) {
								// The "####" check is done once and cached in year4, so a
								// year-first picture with a 4-digit run is coded as a 4-digit
								// year.
								year4 = new String(this.pattern).indexOf("####") > -1 ? 1 : 0;
								year4Checked = true;
							}

							if (year4 == 0) {
								date_code = YEAR2_CODE;
							} else {
								this.writeCells(YEAR4_CODE, 4);
								date_code = 0;
							}
						} else if (date_count == 2) {
							date_code = 7;
						} else if (date_count == 3) {
							date_code = 9;
						} else {
							date_code = 0;
						}

						break;

					case 'A':
						if (date_count == 1) {
							date_code = 7;
						} else if (date_count == 2) {
							date_code = 9;
						} else if (date_count == 3) {
							date_code = YEAR2_CODE;
						} else {
							date_code = 0;
						}

						break;

					case 'B':
					case 'E':
						if (date_count == 1) {
							date_code = 9;
						} else if (date_count == 2) {
							date_code = 7;
						} else if (date_count == 3) {
							date_code = YEAR2_CODE;
						} else {
							date_code = 0;
						}

						break;

					default:
						date_code = 0; // Don't process
						break;
					}
					if (date_code != 0) {
						writeCells(date_code, 2);
					}

				} else if (year_count == 4) {
					date_count++;
					switch (config.getDateFormat(capacity)) {
					case 'J':
					case 'S':
						if (date_count == 1) {
							date_code = YEAR4_CODE;
						} else {
							if (year4Checked == false) {
								year4 = new String(this.pattern).indexOf("####") > -1 ? 1 : 0;
								year4Checked = true;
							}

							if (year4 != 0 && date_count == 3) {
								writeCells(9, 2);
							}

							date_code = 0; // Don't process
						}

						break;

					case 'A':
					case 'B':
					case 'E':
						if (date_count == 3) {
							date_code = YEAR4_CODE;
						} else {
							date_code = 0; // Don't process
						}

						break;

					default:
						date_code = 0;
						break;
					}
					if (date_code != 0) {
						writeCells(date_code, 4);
					}

				}

				cursor += year_count;
				break;

			default:
				handleLiteral();
				break;
			}
		}

		// With a julian day code, re-code the year cells
		if (!this.measuring && julian) {
			for (int i = 0; i < this.cells.length; i++) {
				if (this.cells[i] == YEAR2_CODE)
					this.cells[i] = 26;
				else if (this.cells[i] == YEAR4_CODE)
					this.cells[i] = 'Y';
			}
		}
	}

	/**
	 * 
	 * @param type
	 * @param value
	 * @param capacity
	 * @return
	 */
	static public Picture buildPicture(FieldType type, String value, int capacity) {
		StringBuilder picture = new StringBuilder(10);

		switch (type) {
		case NUMERIC:
			final char decimalSeparator = config.getDecimalSeparator();
			char groupSeparator = config.getGroupSeparator();

			// An empty numeric value builds an empty picture, which then gets the 100-position
			// default.
			if (value == null || value.length() == 0) {
				break;
			}

			int anInteger = 0;
			int aFraction = 0;
			boolean isFract = false;
			boolean hasNegativeSign = false;
			boolean isCredit = false;

			final int LEN = value.length();

			for (int i = 0; i < LEN; ++i) {
				char ch = value.charAt(i);

				// Either sign marks the picture negative. The group separator marks it as credit,
				// and every other char counts as a digit.
				if (ch == '+' || ch == '-') {

					hasNegativeSign = true;

				} else if (ch == decimalSeparator) {
					isFract = true;
					continue;
				} else if (ch == groupSeparator) {
					isCredit = true;
					continue;
				} else {
					if (isFract) {
						aFraction++;
					} else {
						anInteger++;
					}
				}
			}

			// For example, with '.' as decimal and ',' as group separator, "-1,234.5" gives
			// "4.1NC".
			picture.append("" + anInteger + '.' + aFraction);
			if (hasNegativeSign)
				picture.append('N'); // Negative value
			if (isCredit)
				picture.append('C');

			break;

		case DATE:

			picture.append(getDatePattern(config.getDateFormat(capacity)));
			break;

		case TIME:
			picture.append("HH" + config.getTimeSeparator() + "MM" + config.getTimeSeparator() + "SS");
			break;
		default:
			ErrorReporter.logError("Event.buildPicture() there is no PICTURE building for type :" + type + " and value :" + value);
			return null;
		}

		return new Picture(picture.toString(), type, capacity);
	}

	/**
	 * 
	 * @param first_char
	 * @param mask_start_position
	 * @param display_string
	 * @return
	 */
	public final int countMatches(int first_char, int mask_start_position, String display_string) {
		char display_cell = this.cells[first_char];
		int run_length = first_char;
		int dataLen = display_string.length();

		while ((run_length < this.filled) && (display_cell == this.cells[run_length])) {
			// In double-byte mode, for alpha and date, a full-width char takes two cells. For
			// example, two full-width chars over a run of 4 cells count as 4.
			if ((mask_start_position < dataLen) && FeatureFlags.isDoubleByteEnabled() && this.isAlphaOrDate()) {
				char temp = display_string.charAt(mask_start_position++);
				if (!FeatureFlags.isHalfWidth(temp)) {
					run_length++;
				}
			}
			run_length++;
		}

		return (run_length - first_char);
	}

	/**
	 * @param key_code
	 * @param display_column_index
	 * @return
	 */
	public final char formatChar(char key_code, int display_column_index) {
		char final_char;
		if (display_column_index >= this.getFilled()) {
			return key_code;
		}

		// Skip literal cells
		while (display_column_index < this.getFilled() && this.isSignificantAt(display_column_index)) {
			display_column_index++;
		}

		if (display_column_index >= this.getFilled())
			return key_code;

		switch (this.cells[display_column_index]) {
		case UPPER_CASE_CODE:
			// Upper case returns before the filter check. Lower case and other codes go on through
			// the filter.
			return Character.toUpperCase(key_code);
		case LOWERCASE_CODE:
			final_char = Character.toLowerCase(key_code);
			break;
		default:
			final_char = key_code;
			break;
		}

		if (!FeatureFlags.isDigit(key_code)) { // Don't translate numbers
			for (int i = 0; i < MaskCodes.filterCodes.length; i++) {
				if (this.cells[display_column_index] == MaskCodes.filterCodes[i]) {

					// make sure the typed chars are valid for the mask
					final_char = validateChar(key_code);

					return final_char;
				}
			}
		}

		return final_char;
	}

	/**
	 * is the cell in the given position of the specific code
	 * @param index
	 * @param code
	 * @return
	 */
	public final boolean matchesCell(int index, int code) {
		return this.cells[index] == code;
	}

	/**
	 * check that the given keycode is valid to be entered in the chars position
	 * @param key_code
	 * @param prev_char
	 * @param chars_position
	 * @return
	 */
	public final boolean isAllowed(char key_code, char prev_char, int chars_position) {

		// Function codes: 28 and 30 accept only full-width chars and 31 only half-width. 29 must
		// match the width of the char to its left, and any char is accepted when there is none.
		switch (this.cells[chars_position]) {
		case 28:
		case 30:
			return !FeatureFlags.isHalfWidth(key_code);

		case 29:
			if (prev_char == 0) {
				return true;
			} else if (FeatureFlags.isHalfWidth(prev_char)) {
				// same kind as the char to its left
				return (FeatureFlags.isHalfWidth(key_code));
			} else {
				return !FeatureFlags.isHalfWidth(key_code);
			}

		case 31:

			return FeatureFlags.isHalfWidth(key_code);

		}

		return true;
	}

	protected static String getDatePattern(char dateFormat) {
		// 'J' and 'S' put the year first. All other formats put it last.
		switch (dateFormat) {
		case 'J':
		case 'S':

			return "####/##/##";

		default:
			return "##/##/####";
		}
	}

}
