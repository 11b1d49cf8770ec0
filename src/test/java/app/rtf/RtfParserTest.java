/*
 * Feeds RTF strings to RtfParser and checks both the ParseResult and the plain text appended to
 * the builder. The cases cover group text, skipped destinations, paragraph and tab words, hex,
 * Unicode and binary escapes, and malformed or non-RTF input.
 */
package app.rtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.rtf.RtfParser.ParseResult;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtfParserTest {
	private StringBuilder sb;

	/**
	 * Each call gets a fresh builder, so a check of sb only sees the text of the latest parse.
	 */
	private ParseResult parse(String rtf) {
		sb = new StringBuilder();
		return new RtfParser().parse(rtf, sb);
	}

	@Test
	public void extractsTextOfGroupsAndSkipsDestinations() {
		assertSame(ParseResult.OK, parse("{\\rtf1\\ansi{\\fonttbl{\\f0\\fcharset238 Arial;}}"
				+ "{\\*\\generator Gen;}a{\\b b}c}"));
		assertEquals("abc", sb.toString());
	}

	@Test
	public void parGivesLineFeedTabIsDropped() {
		assertSame(ParseResult.OK, parse("{\\rtf1 a\\par b\\tab c}"));
		assertEquals("a\nbc", sb.toString());
		// \par before CR LF adds nothing (the CR LF ends the line); later control words are handled
		assertSame(ParseResult.OK, parse("{\\rtf1 a\\par\r\nb{\\*\\comment hidden}\\u8364?\\par c}"));
		assertEquals("a\r\nb\u20ac\nc", sb.toString());
	}

	@Test
	public void hexAndUnicodeEscapes() {
		assertSame(ParseResult.OK, parse("{\\rtf1 caf\\'e9/\\'C9/\\u233?x\\u8364 ?}"));
		assertEquals("caf\u00e9/\u00c9/\u00e9x\u20ac", sb.toString());
		// a hex escape as the Unicode character's fallback gives way to it
		assertSame(ParseResult.OK, parse("{\\rtf1 \\u8364\\'80 5}"));
		// The space after \'80 survives, which gives "€ 5": the hex escape takes no delimiter,
		// unlike a control word.
		assertEquals("\u20ac 5", sb.toString());
	}

	@Test
	public void binTakesCountedCharactersRaw() {
		assertSame(ParseResult.OK, parse("{\\rtf1 \\bin3 {\\}x}"));
		// \bin3 copies the next three characters, "{\}", unparsed, so the brace and the backslash
		// reach the text and x follows.
		assertEquals("{\\}x", sb.toString());
	}

	@Test
	public void malformedAndNonRtfInput() {
		assertSame(ParseResult.UNCLOSED_GROUP, parse("{\\rtf1 abc"));
		assertEquals("abc", sb.toString());
		// The stray closing brace after the document's group stops parsing, so b never reaches the
		// text.
		assertSame(ParseResult.END_OF_INPUT, parse("{\\rtf1 a}}b"));
		assertEquals("a", sb.toString());
		assertSame(ParseResult.INVALID_HEX, parse("{\\rtf1 \\'g1}"));
		assertSame(ParseResult.INVALID_HEX, parse("{\\rtf1 \\'?1}"));
		assertSame(ParseResult.OK, parse("plain {text}"));
		// Input that does not open with an \rtf group gives no text, even when it holds a plain
		// group, yet still reports OK.
		assertEquals("", sb.toString());
		assertSame(ParseResult.OK, parse(null));
	}
}
