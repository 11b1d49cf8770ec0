/*
 * Checks how a Picture parses a format string for a field type and capacity into cell codes,
 * counts and flags, and how it then filters typed characters. Cell codes are compared as strings
 * of chars built by c(). Many tests set the default locale first, because separators, date order
 * and double-byte rules follow it. The @After hook puts back the locale that was current when the
 * test instance was built.
 */
package com.torrazo.unipaas.management.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import app.rtf.FieldType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureTest {
	/**
	 * Captured per test instance, before any test changes the default, so restore() can undo it.
	 */
	private final Locale saved = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(saved);
	}

	private static Picture pic(String s, FieldType t) {
		// Every picture here gets capacity 10, which only matters for empty pictures, whose
		// default cells are sized from it.
		return new Picture(s, t, 10);
	}

	// cell codes as a string of chars, e.g. c(7, 7, '/')
	private static String c(int... codes) {
		StringBuilder b = new StringBuilder();
		for (int code : codes)
			b.append((char) code);
		return b.toString();
	}

	@Test
	public void numericCountsDigitsAndFlags() {
		Locale.setDefault(Locale.US);
		Picture p = pic("5.2", FieldType.NUMERIC);
		// The expected counts come from 5 integer digits, the point and 2 fraction digits, which
		// give 5 + 1 + 2 = 8 cells.
		assertEquals(8, p.getFilled());
		assertEquals(8, p.getCharCount());
		assertEquals(5, p.getDigitCount());
		assertEquals(2, p.getFractionDigits());
		assertTrue(p.isAfterDecimal());
		assertFalse(p.isDecimalFirst());
		assertTrue(pic(".2", FieldType.NUMERIC).isDecimalFirst());
		p = pic("NLAZ*5", FieldType.NUMERIC);
		// Each letter before the count sets its own flag, and the char after Z becomes the
		// zero-fill char.
		assertTrue(p.isNegative() && p.isLettered() && p.isAlphaFlag() && p.isZeroFill());
		assertEquals('*', p.getZeroChar());
		// the char after 'P' is the pad char, never taken for 'C'
		p = pic("PC5", FieldType.NUMERIC);
		assertTrue(p.isPadded());
		assertEquals('C', p.getPadChar());
		assertFalse(p.isCredit());
		assertEquals(5, p.getFilled());
	}

	@Test
	public void numericSignGroupsAddCells() {
		Picture p = pic("5N-(,)", FieldType.NUMERIC);
		assertEquals("(", p.getPrefixText());
		assertEquals(")", p.getSuffixText());
		// The expected 7 cells are the 5 digits plus one cell each for "(" and ")".
		assertEquals(7, p.getFilled());
		assertEquals(7, p.getCharCount());
		p = pic("+$;5", FieldType.NUMERIC);
		assertEquals("$", p.getIntegerText());
		assertEquals("-", p.getPrefixText());
		// Five digits plus the one-char integer text "$" give the expected 6 cells.
		assertEquals(6, p.getFilled());
	}

	@Test
	public void numericCreditGroupsAndDefaults() {
		Picture p = pic("7C", FieldType.NUMERIC);
		assertTrue(p.isCredit());
		// Credit adds two cells to the seven digits: 7 + 2 = 9.
		assertEquals(9, p.getFilled());
		p = pic("###,###.##", FieldType.NUMERIC);
		assertEquals(10, p.getFilled());
		assertEquals(1, p.getLiteralLength());
		assertEquals(6, p.getDigitCount());
		assertEquals(2, p.getFractionDigits());
		// An empty numeric picture yields 100 filled cells, ignoring the capacity of 10 that pic()
		// passes.
		assertEquals(100, pic("", FieldType.NUMERIC).getFilled());
		p = pic("C", FieldType.NUMERIC);
		assertEquals(75, p.getDigitCount());
		assertEquals(75, p.getFilled());
		assertEquals(99, p.getCharCount());
	}

	@Test
	public void buildPictureFromValues() {
		Locale.setDefault(Locale.US);
		Picture p = Picture.buildPicture(FieldType.NUMERIC, "-1,234.5", 10);
		// For -1,234.5 the test expects 4 integer digits, 1 fraction digit, and the N and C flags
		// for the minus sign; 4 + 1 + 1 + 2 credit cells give the expected 8.
		assertEquals("4.1NC", p.getPattern());
		assertTrue(p.isNegative() && p.isCredit());
		assertEquals(8, p.getFilled());
		assertEquals("", Picture.buildPicture(FieldType.NUMERIC, "", 10).getPattern());
		// DATE and TIME ignore the value and get fixed patterns; a null value is accepted for
		// them.
		assertEquals("##/##/####", Picture.buildPicture(FieldType.DATE, null, 10).getPattern());
		assertEquals("HH:MM:SS", Picture.buildPicture(FieldType.TIME, null, 8).getPattern());
		// the picture's decimal point is '.' whatever the locale's separator
		Locale.setDefault(Locale.GERMANY);
		p = Picture.buildPicture(FieldType.NUMERIC, "-1.234,5", 10);
		assertEquals("4.1NC", p.getPattern());
		assertEquals(1, p.getFractionDigits());
	}

	@Test
	public void errorsAreLogged() {
		ShadowLog.clear();
		// ALPHA has no builder, so null comes back and the reason goes to the log under the tag
		// read below.
		assertNull(Picture.buildPicture(FieldType.ALPHA, "x", 5));
		Picture blob = new Picture("x", FieldType.BLOB, 0);
		assertTrue(blob.isBlob());
		// A BLOB picture with non-empty text is logged and then treated as empty.
		assertEquals("{Picture: }", blob.toString());
		assertEquals(0, blob.getFilled());
		String logged = ShadowLog.getLogsForTag("Torrazo").toString();
		assertTrue(logged, logged.contains("no PICTURE building for type :ALPHA"));
		assertTrue(logged, logged.contains("PIC.PIC the picture of BLOB must be empty string"));
	}

	@Test
	public void alphaLengthLeavesOutLiterals() {
		Picture p = pic("X3-X2", FieldType.ALPHA);
		// The six cells are three X, the '-' literal and two X; the length of 5 leaves the literal
		// out.
		assertEquals(6, p.getFilled());
		assertEquals(5, p.getLength());
		assertEquals(4, p.getTrimmedCount());
		assertTrue(p.isSignificantAt(3));
		assertFalse(p.isSignificantAt(0) || p.isSignificantAt(99));
		// The first run holds the three X cells, so it stops at the '-' literal; that literal also
		// makes isFullRun false, while "10" is ten X cells with nothing else.
		assertEquals(3, p.countSameRun(0));
		assertFalse(p.isFullRun());
		assertTrue(pic("10", FieldType.ALPHA).isFullRun());
		p = pic("U2L#", FieldType.ALPHA);
		// U, L and # become codes 2, 3 and 4; the count 2 repeats U.
		assertEquals(c(2, 2, 3, 4), p.getCellText());
		assertTrue(p.isDigitSlot(3));
		// an escaped code letter is a literal
		p = pic("\\U2", FieldType.ALPHA);
		// The backslash makes U a literal, so "U2" gives two 'U' cells and no input cells, hence
		// length 0.
		assertEquals("UU", p.getCellText());
		assertEquals(0, p.getLength());
	}

	@Test
	public void formatCharFollowsCellCodes() {
		Locale.setDefault(Locale.US);
		Picture p = pic("U2L2#X-", FieldType.ALPHA);
		// Cells are U U L L # X -: U uppercases, L lowercases, # takes digits and '-' but gives
		// '\0' for a letter, X passes anything.
		assertEquals('A', p.formatChar('a', 0));
		assertEquals('b', p.formatChar('B', 2));
		assertEquals('\0', p.formatChar('x', 4));
		assertEquals('7', p.formatChar('7', 4));
		assertEquals('-', p.formatChar('-', 4));
		assertEquals('q', p.formatChar('q', 5));
		// The trailing literal at index 6 passes 'z', while the '-' literal at index 2 of "X2-U"
		// uppercases, as the U after it does.
		assertEquals('z', p.formatChar('z', 6));
		assertEquals('A', pic("X2-U", FieldType.ALPHA).formatChar('a', 2));
	}

	@Test
	public void numericKeysFollowLocaleSeparators() {
		Locale.setDefault(Locale.US);
		Picture p = pic("5.2", FieldType.NUMERIC);
		assertEquals('\0', p.formatChar('a', 0));
		assertEquals('.', p.formatChar('.', 0));
		assertEquals(',', p.formatChar(',', 0));
		assertEquals('+', p.formatChar('+', 0));
		assertEquals('7', p.formatChar('7', 0));
		Locale.setDefault(Locale.FRANCE);
		// Under FRANCE ',' is the decimal separator and '.' is refused, the reverse of the US case
		// above.
		assertEquals('\0', p.formatChar('.', 0));
		assertEquals(',', p.formatChar(',', 0));
	}

	@Test
	public void dateHashesFollowLocaleOrder() {
		Locale.setDefault(Locale.US);
		// Codes traced from the letter tests below: 7 for M, 9 for D, 6 for a four-digit Y; '#'
		// runs take them in the locale's order.
		String mdy = c(7, 7, '/', 9, 9, '/', 6, 6, 6, 6);
		assertEquals(mdy, pic("##/##/####", FieldType.DATE).getCellText());
		assertEquals(mdy, pic("", FieldType.DATE).getCellText());
		assertEquals('\0', pic("", FieldType.DATE).formatChar('a', 0));
		Locale.setDefault(Locale.GERMANY);
		// Under GERMANY the order becomes day, month, year with '.' as separator, even though the
		// picture holds '/'.
		assertEquals(c(9, 9, '.', 7, 7, '.', 6, 6, 6, 6), pic("##/##/####", FieldType.DATE).getCellText());
		Locale.setDefault(Locale.JAPAN);
		assertEquals(c(6, 6, 6, 6, '/', 7, 7, '/', 9, 9), pic("", FieldType.DATE).getCellText());
		// A two-digit year run takes code 5 instead of 6.
		assertEquals(c(5, 5, '/', 7, 7, '/', 9, 9), pic("##/##/##", FieldType.DATE).getCellText());
	}

	@Test
	public void dateLettersGiveCodes() {
		Locale.setDefault(Locale.US);
		assertEquals(c(9, 9, '/', 7, 7, '/', 6, 6, 6, 6), pic("DD/MM/YYYY", FieldType.DATE).getCellText());
		// Five M become code 8, and WWW and a lone W take different codes (0x0D and 0x0C).
		assertEquals(c(8, 8, 8, 8, 8, ' ', 0x0D, 0x0D, 0x0D, ' ', 0x0C), pic("MMMMM WWW W", FieldType.DATE).getCellText());
		Picture p = pic("TZ*YY Y", FieldType.DATE);
		assertTrue(p.isBlankZero() && p.isZeroFill());
		assertEquals('*', p.getZeroChar());
		// T and Z* set flags and make no cells; YY maps to 5, while the lone Y after the space
		// stays a literal.
		assertEquals(c(5, 5, ' ', 'Y'), p.getCellText());
	}

	@Test
	public void timeCodesAndDefault() {
		Locale.setDefault(Locale.US);
		Picture p = pic("HH:MM:SS", FieldType.TIME);
		// H, M and S map to 14, 15 and 16.
		assertEquals(c(14, 14, ':', 15, 15, ':', 16, 16), p.getCellText());
		assertEquals('\0', p.formatChar('a', 0));
		assertEquals('4', p.formatChar('4', 0));
		assertEquals(c(0x11, 0x11, ' ', 0x15, 0x15, 0x15, 'H', 'H'), pic("PM mmmH2", FieldType.TIME).getCellText());
		// With capacity 5 the default HH:MM:SS is cut to its first five cells; with capacity 10 in
		// the next test it stays 8 long.
		assertEquals(c(14, 14, ':', 15, 15), new Picture("", FieldType.TIME, 5).getCellText());
	}

	@Test
	public void emptyPicturesSpanTheCapacity() {
		Locale.setDefault(Locale.US);
		assertEquals(c(14, 14, ':', 15, 15, ':', 16, 16), new Picture("", FieldType.TIME, 10).getCellText());
		// Empty ALPHA and BOOLEAN pictures fill the whole capacity with code 1.
		assertEquals(c(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1), new Picture("", FieldType.ALPHA, 12).getCellText());
		assertEquals(c(1, 1, 1, 1, 1), new Picture("", FieldType.BOOLEAN, 5).getCellText());
		// a picture with cells takes no fallback cells
		assertEquals(3, new Picture("X3", FieldType.ALPHA, 12).getCharCount());
		assertEquals(2, new Picture("X2", FieldType.BOOLEAN, 5).getCharCount());
	}

	@Test
	public void hebrewMarksHours() {
		Locale.setDefault(new Locale("he"));
		// The hours flag comes from "HX3" only under a Hebrew default locale.
		assertTrue(pic("HX3", FieldType.ALPHA).isHoursSet());
		Locale.setDefault(Locale.US);
		assertFalse(pic("HX3", FieldType.ALPHA).isHoursSet());
	}

	@Test
	public void doubleByteWidthRules() {
		Locale.setDefault(Locale.JAPAN);
		Picture p = pic("J2T2S2", FieldType.ALPHA);
		// Under JAPAN, J, T and S runs take codes 28, 29 and 31.
		assertEquals(c(28, 28, 29, 29, 31, 31), p.getCellText());
		assertEquals(1, p.getCurrentCode());
		assertTrue(p.isAllowed('\u3042', '\0', 0));
		assertFalse(p.isAllowed('a', '\0', 0));
		// isAllowed at a J cell takes only full-width chars, and at an S cell only narrow ones.
		assertTrue(p.isAllowed('a', '\0', 4) && !p.isAllowed('\u3042', '\0', 4));
		assertTrue(p.isAllowed('a', 'b', 2) && !p.isAllowed('\u3042', 'b', 2));
		assertTrue(p.isAllowed('\u3042', '\u3044', 2) && !p.isAllowed('a', '\u3044', 2));
		// a full-width char takes two cells of the run
		assertEquals(4, pic("X3", FieldType.ALPHA).countMatches(0, 0, "\u3042\u3042"));
		Locale.setDefault(Locale.US);
		assertEquals(3, pic("X3", FieldType.ALPHA).countMatches(0, 0, "\u3042\u3042"));
	}

	@Test
	public void extendedKDigitSetsTheCodeAndLoneKIsALiteral() {
		Locale.setDefault(Locale.JAPAN);
		Picture p = pic("K0X2", FieldType.ALPHA);
		// K0 sets the current code to 15 and adds no cell; without a digit after it, K is a
		// literal, and "K12" repeats it twelve times.
		assertEquals(15, p.getCurrentCode());
		assertEquals(c(1, 1), p.getCellText());
		assertEquals("K" + c(1, 1), pic("KX2", FieldType.ALPHA).getCellText());
		assertEquals("KKKKKKKKKKKK", pic("K12", FieldType.ALPHA).getCellText());
	}
}
