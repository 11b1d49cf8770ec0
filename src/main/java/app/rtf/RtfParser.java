/*
 * Extracts plain text from an RTF string and appends the visible characters to a caller's
 * StringBuilder. parse scans character by character: braces go to pushGroup and popGroup, which
 * save and restore the parser state and escape mode on a stack. A backslash goes to
 * readControlWord, which reads a word and its numeric parameter and dispatches through the
 * controlWords table; other characters go to handleCharacter. Destination words, and unknown words
 * after \*, switch to a skipping state that lasts until their group closes, formatting words add
 * no text, and hex, Unicode and binary escapes change how the following characters are read.
 */
package app.rtf;

import android.util.SparseArray;

import com.magic.java.elemnts.StringUtils;

import java.util.Hashtable;
import java.util.Stack;

public class RtfParser {

  // indexed by ControlCode.getCode()
  private static final SymbolMapping[] symbolMappings = {
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.PLAIN),   // 0
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.PLAIN),
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.PLAIN),
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.PLAIN),
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.PLAIN),

      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.PLAIN),   // 5
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.PLAIN),
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.PLAIN),
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.PLAIN),
      new SymbolMapping(SymbolSet.ASCII, ToggleKind.SPACING),

      new SymbolMapping(SymbolSet.ASCII, ToggleKind.SPACING),       // 10
      new SymbolMapping(SymbolSet.ASCII, ToggleKind.SPACING),
      new SymbolMapping(SymbolSet.ASCII, ToggleKind.SHADING),
      new SymbolMapping(SymbolSet.ASCII, ToggleKind.SHADING),
      new SymbolMapping(SymbolSet.ASCII, ToggleKind.SHADING),

      new SymbolMapping(SymbolSet.ASCII, ToggleKind.STYLE),         // 15
      new SymbolMapping(SymbolSet.ASCII, ToggleKind.STYLE),
      new SymbolMapping(SymbolSet.ASCII, ToggleKind.STYLE),
      new SymbolMapping(SymbolSet.ASCII, ToggleKind.STYLE),
      new SymbolMapping(SymbolSet.ASCII, ToggleKind.STYLE),

      new SymbolMapping(SymbolSet.ASCII, ToggleKind.STYLE),         // 20
      new SymbolMapping(SymbolSet.ASCII, ToggleKind.STYLE),
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.SHADING),
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.SHADING),
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.STYLE),

      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.STYLE),   // 25
      new SymbolMapping(SymbolSet.SYMBOL_FONT, ToggleKind.SPACING),
      new SymbolMapping(SymbolSet.UNICODE_SET, ToggleKind.SPACING),
      new SymbolMapping(SymbolSet.UNICODE_SET, ToggleKind.PLAIN),
      new SymbolMapping(SymbolSet.UNICODE_SET, ToggleKind.SHADING)
  };
  /**
   * Searched linearly by name in handleControlWord, and the first equal name wins. The value's
   * class must match the type, because handleControlWord casts it: ControlCode for TOGGLE,
   * SpecialChar or Character for TEXT, CharProperty for CHAR_PROPERTY; a mismatch throws
   * ClassCastException. DESTINATION values are not read. Single-character names such as "{" or "'"
   * are control symbols, matched when the backslash is followed by a non-letter.
   */
  private static final RtfControlWord controlWords[] = {
      new RtfControlWord ("b", ControlType.TOGGLE, ControlCode.BOLD),
      new RtfControlWord ("ul", ControlType.TOGGLE, ControlCode.UNDERLINE),
      new RtfControlWord ("i", ControlType.TOGGLE, ControlCode.ITALIC),
      new RtfControlWord ("li", ControlType.TOGGLE, ControlCode.LEFT_INDENT),
      new RtfControlWord ("ri", ControlType.TOGGLE, ControlCode.RIGHT_INDENT),
      new RtfControlWord ("fi", ControlType.TOGGLE, ControlCode.FIRST_LINE_INDENT),
      new RtfControlWord ("cols", ControlType.TOGGLE, ControlCode.COLUMNS),
      new RtfControlWord ("sbknone", ControlType.TOGGLE, ControlCode.SECTION_BREAK),
      new RtfControlWord ("sbkcol", ControlType.TOGGLE, ControlCode.SECTION_BREAK),
      new RtfControlWord ("sbkeven", ControlType.TOGGLE, ControlCode.SECTION_BREAK),
      new RtfControlWord ("sbkodd", ControlType.TOGGLE, ControlCode.SECTION_BREAK),
      new RtfControlWord ("sbkpage", ControlType.TOGGLE, ControlCode.SECTION_BREAK),
      new RtfControlWord ("pgnx", ControlType.TOGGLE, ControlCode.PAGE_NUMBER_X),
      new RtfControlWord ("pgny", ControlType.TOGGLE, ControlCode.PAGE_NUMBER_Y),
      new RtfControlWord ("pgndec", ControlType.TOGGLE, ControlCode.PAGE_NUMBER_FORMAT),
      new RtfControlWord ("pgnucrm", ControlType.TOGGLE, ControlCode.PAGE_NUMBER_FORMAT),
      new RtfControlWord ("pgnlcrm", ControlType.TOGGLE, ControlCode.PAGE_NUMBER_FORMAT),
      new RtfControlWord ("pgnucltr", ControlType.TOGGLE, ControlCode.PAGE_NUMBER_FORMAT),
      new RtfControlWord ("pgnlcltr", ControlType.TOGGLE, ControlCode.PAGE_NUMBER_FORMAT),
      new RtfControlWord ("qc", ControlType.TOGGLE, ControlCode.PARAGRAPH_ALIGNMENT),
      new RtfControlWord ("ql", ControlType.TOGGLE, ControlCode.PARAGRAPH_ALIGNMENT),
      new RtfControlWord ("qr", ControlType.TOGGLE, ControlCode.PARAGRAPH_ALIGNMENT),
      new RtfControlWord ("qj", ControlType.TOGGLE, ControlCode.PARAGRAPH_ALIGNMENT),
      new RtfControlWord ("paperw", ControlType.TOGGLE, ControlCode.PAPER_WIDTH),
      new RtfControlWord ("paperh", ControlType.TOGGLE, ControlCode.PAPER_HEIGHT),
      new RtfControlWord ("margl", ControlType.TOGGLE, ControlCode.MARGIN_LEFT),
      new RtfControlWord ("margr", ControlType.TOGGLE, ControlCode.MARGIN_RIGHT),
      new RtfControlWord ("margt", ControlType.TOGGLE, ControlCode.MARGIN_TOP),
      new RtfControlWord ("margb", ControlType.TOGGLE, ControlCode.MARGIN_BOTTOM),
      new RtfControlWord ("pgnstart", ControlType.TOGGLE, ControlCode.PAGE_START),
      new RtfControlWord ("facingp", ControlType.TOGGLE, ControlCode.FACING_PAGES),
      new RtfControlWord ("landscape", ControlType.TOGGLE, ControlCode.LANDSCAPE),

      /* text word */
      new RtfControlWord ("par", ControlType.TEXT, SpecialChar.LF),
      new RtfControlWord ("\n", ControlType.TEXT, SpecialChar.LF),
      new RtfControlWord ("\r", ControlType.TEXT, SpecialChar.LF),
      new RtfControlWord ("tab", ControlType.TEXT, SpecialChar.TAB),
      new RtfControlWord ("ldblquote", ControlType.TEXT, '"'),
      new RtfControlWord ("rdblquote", ControlType.TEXT, '"'),
      new RtfControlWord ("lquote", ControlType.TEXT, '\''),
      new RtfControlWord ("rquote", ControlType.TEXT, '\''),
      new RtfControlWord ("bullet", ControlType.TEXT, SpecialChar.BULLET),
      new RtfControlWord ("endash", ControlType.TEXT, '-'),
      new RtfControlWord ("emdash", ControlType.TEXT, '-'),
      new RtfControlWord ("~", ControlType.TEXT, SpecialChar.TILDA),
      new RtfControlWord ("-", ControlType.TEXT, SpecialChar.DASH),
      new RtfControlWord ("{", ControlType.TEXT, '{'),
      new RtfControlWord ("}", ControlType.TEXT, '}'),
      new RtfControlWord ("\\", ControlType.TEXT, '\\'),

      /* character property */
      new RtfControlWord ("bin", ControlType.CHAR_PROPERTY, CharProperty.BINARY_DATA),
      new RtfControlWord ("*", ControlType.CHAR_PROPERTY, CharProperty.IGNORABLE),
      new RtfControlWord ("'", ControlType.CHAR_PROPERTY, CharProperty.HEX_CHAR),
      new RtfControlWord ("f", ControlType.CHAR_PROPERTY, CharProperty.FONT_INDEX),
      new RtfControlWord ("fcharset", ControlType.CHAR_PROPERTY, CharProperty.FONT_CHARSET),
      new RtfControlWord ("u", ControlType.CHAR_PROPERTY, CharProperty.UNICODE_CHAR),

      /* destination */
      new RtfControlWord ("author", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("buptim", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("colortbl", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("comment", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("creatim", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("doccomm", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("fonttbl", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("footer", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("footerf", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("footerl", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("footerr", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("footnote", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("ftncn", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("ftnsep", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("ftnsepc", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("header", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("headerf", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("headerl", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("headerr", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("info", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("keywords", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("operator", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("pict", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("printim", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("private1", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("revtim", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("rxe", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("stylesheet", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("subject", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("tc", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("title", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("txe", ControlType.DESTINATION, DestinationKind.DEFAULT),
      new RtfControlWord ("xe", ControlType.DESTINATION, DestinationKind.DEFAULT)
  };
  /**
   * Filled only when FeatureFlags.isCharsetParsingEnabled() is true: \fcharset stores its
   * parameter under the current fontIndex, with Integer keys and Long values, so "\f1\fcharset204"
   * stores 1 to 204.
   */
  private final Hashtable fontCharsets;
  /**
   * Holds one SavedState per open brace; its size and groupDepth change together in pushGroup and
   * popGroup.
   */
  private Stack groupStack;
  private long groupDepth;
  /**
   * Characters still to be taken as raw data after \binN; handleCharacter counts it down and
   * leaves BINARY mode once it reaches zero or below.
   */
  private long binaryBytesLeft;
  private long numericParam;
  /**
   * Set by \* and cleared by the next control word; if that word is not in controlWords, its group
   * is skipped from there on.
   */
  private boolean ignoreNextChar;
  /** Set for a hex escape right after a Unicode escape: it is that character's fallback. */
  private boolean unicodeFallback;
  /** Set for a \par followed by CR LF, which is then not handled. */
  private boolean endOfParagraph;
  /**
   * Scan cursor shared by parse and readControlWord, which advances it past the control word and
   * steps back one character when the word ends on anything but a space.
   */
  private int charIndex;
  /**
   * Only TEXT_STATE lets characters reach the output; enterSkipState and an unknown word after \*
   * switch it to SKIPPING until popGroup restores the enclosing value.
   */
  private ParserState parserState;
  /**
   * Decides how the next plain character is read: NORMAL appends it, HEX collects it as a hex
   * digit, UNICODE replaces it with numericParam, and BINARY takes it as raw data regardless of
   * braces or backslashes.
   */
  private EscapeMode escapeMode;
  /**
   * Font number from the last \fN handled, used as the key for the next \fcharset.
   */
  private int fontIndex;

  public RtfParser () {
    fontCharsets = new Hashtable();
    groupStack = new Stack();
    groupDepth = 0;
    binaryBytesLeft = 0;
    numericParam = 0;
    ignoreNextChar = false;
    endOfParagraph = false;
    parserState = ParserState.TEXT_STATE;
    escapeMode = EscapeMode.NORMAL;
    fontIndex = 0;
  } // ctor

  /**
   * Only a string that starts exactly with "{\rtf" counts; leading whitespace or a different case
   * makes parse return OK without output.
   */
  public static boolean isRtf (String rtfInput) {
    return (rtfInput != null && rtfInput.startsWith("{\\rtf"));
  } // isRtf

  /**
   * Keeps characters from space upward plus CR and LF, and drops other control characters and the
   * middle dot 0xB7. So \tab, which maps to 0x9, adds nothing, while the LF from \par and the
   * 0x2022 from \bullet are appended. Always returns OK.
   */
  private ParseResult appendPrintable (char c, StringBuilder sb) {
    if ((c >= ' ' ||
        c == SpecialChar.CR.getCode() || c == SpecialChar.LF.getCode())
        && c != 0xB7) //Middle dot
    {
      sb.append(c);
    }

    return ParseResult.OK;
  } // appendPrintable

  /**
   * Appends the text of rtfInput to sb and returns the first non-OK result met; after an error
   * return sb keeps whatever was appended before it. A null, empty or non-RTF input returns OK and
   * leaves sb untouched. Only endOfParagraph, charIndex and parserState are reset here;
   * groupDepth, the group stack, escapeMode, ignoreNextChar and fontCharsets keep their values
   * from any earlier call on the same instance.
   */
  public final ParseResult parse (String rtfInput, StringBuilder sb) {
    long rtfSize = 0;
    boolean done;
    int i;
    long hexValue, hexDigit;
    ParseResult result;
    endOfParagraph = false;
    rtfSize = rtfInput == null ? 0 : rtfInput.length();
    charIndex = 0;
    parserState = ParserState.TEXT_STATE;

    if (rtfInput == null || rtfSize == 0 || !isRtf(rtfInput))
      return ParseResult.OK;

    while (charIndex < rtfSize) {
      // the hex accumulator restarts after each complete \'hh escape
      hexValue = 0;
      hexDigit = 2;
      done = false;
      while (!done && charIndex < rtfSize) {
        i = rtfInput.charAt(charIndex++);
        if (groupDepth < 0) {
          return ParseResult.END_OF_INPUT;
        }
        // Raw bytes after \binN bypass the switch, so braces and backslashes inside binary data
        // neither open groups nor start control words; each byte still goes through
        // handleCharacter and is appended only if printable and in TEXT_STATE. With "\bin3 {x}"
        // the three characters {x} are taken as data.
        if (escapeMode == EscapeMode.BINARY) {
          result = handleCharacter((char)i, sb);
          if (result != ParseResult.OK) {
            return result;
          } else {
            continue;
          }
        }
        switch (i) {
          // A brace is acted on in every escape mode except BINARY, since the switch comes before
          // the escape checks.
          case '{':
            result = pushGroup();
            if (result != ParseResult.OK)
              return result;
            break;
          case '}':
            result = popGroup();
            if (result != ParseResult.OK)
              return result;
            break;
          case '\\':
            result = readControlWord(rtfInput, sb);
            if (result != ParseResult.OK)
              return result;
            break;
          default:
            // Plain text is appended in TEXT_STATE and dropped while skipping; raw CR and LF in
            // the input count as text here too.
            if (escapeMode == EscapeMode.NORMAL) {
              result = handleCharacter((char)i, sb);
              if (result != ParseResult.OK) {
                return result;
              } else {
                continue;
              }
            }
            if (escapeMode == EscapeMode.UNICODE) {
              result = handleCharacter((char)(int)numericParam, sb);
              if (result != ParseResult.OK)
                return result;
              escapeMode = EscapeMode.NORMAL;
              continue;
            }
            if (escapeMode != EscapeMode.HEX) {
              return ParseResult.UNEXPECTED;
            }
            // Builds the value most significant digit first: for \'e9, 'e' gives 14, then 14 * 16
            // + 9 = 233, emitted after the second digit. Only digits, a-f and A-F pass; any other
            // letter or symbol returns INVALID_HEX.
            hexValue = hexValue << 4;
            if (Character.isDigit((char)i)) {
              i-= '0';
            }
            else if (Character.isLowerCase((char)i)) {
              if (i < 'a' || i > 'f')
                return ParseResult.INVALID_HEX;
              i+= 10;
              i-= 'a';
            }
            else {
              if (i < 'A' || i > 'F')
                return ParseResult.INVALID_HEX;
              i+= 10;
              i-= 'A';
            }

            hexValue+= i;
            hexDigit--;

            // Waits for the second digit, since hexDigit starts at 2 on each outer pass.
            if (hexDigit != 0) {
              continue;
            }

            // the fallback of a Unicode escape gives way to the Unicode character
            result = handleCharacter((char)(int)(unicodeFallback ? numericParam : hexValue), sb);
            if (result != ParseResult.OK)
              return result;

            // Setting done ends the inner loop so the outer loop resets hexValue and hexDigit
            // before the next escape.
            escapeMode = EscapeMode.NORMAL;
            done = true;
        }
      }
    }

    // Checked only after the scan, so text from an input with unbalanced braces is already in sb
    // when the error is returned: "{\rtf1 abc" leaves "abc" in sb and returns UNCLOSED_GROUP.
    if (groupDepth < 0)
      return ParseResult.END_OF_INPUT;

    if (groupDepth > 0)
      return ParseResult.UNCLOSED_GROUP;

    // strip a trailing CR LF CR or LF CR CR
    int strLength = sb.length();
    // Only one such run is removed, and only at the very end; a trailing CR LF pair on its own
    // stays.
    if (strLength >= 3 &&
        ((sb.charAt(strLength - 3) == (char) SpecialChar.CR.getCode()
                && sb.charAt(strLength - 2) == (char) SpecialChar.LF.getCode()
                && sb.charAt(strLength - 1) == (char) SpecialChar.CR.getCode())
            || (sb.charAt(strLength - 3) == (char) SpecialChar.LF.getCode()
                && sb.charAt(strLength - 2) == (char) SpecialChar.CR.getCode()
                && sb.charAt(strLength - 1) == (char) SpecialChar.CR.getCode()))) {
      sb.delete(strLength-3, strLength);
    }

    return ParseResult.OK;
  } // parse

  /**
   * Counts binary bytes before the state check, so bytes inside a skipped group still end BINARY
   * mode after the right count. Any state other than TEXT_STATE drops the character. Always
   * returns OK.
   */
  private ParseResult handleCharacter (char ch, StringBuilder sb) {
    ParseResult parseResult;
    parseResult = ParseResult.OK;

    if (escapeMode == EscapeMode.BINARY) {
      binaryBytesLeft--;
      if (binaryBytesLeft <= 0) {
        escapeMode = EscapeMode.NORMAL;
      }
    }

    if (parserState == ParserState.SKIPPING || parserState != ParserState.TEXT_STATE)
      return parseResult;

    appendPrintable(ch, sb);

    return parseResult;
  } // handleCharacter

  /**
   * Saves the enclosing group's state and starts the new group with escapeMode NORMAL while
   * keeping parserState, so a group opened inside a skipped destination is skipped too: in
   * "{\info{\title X}}" the inner group inherits SKIPPING and X is dropped.
   */
  private ParseResult pushGroup () {
    SavedState ss = new SavedState();

    ss.parserState = ParserState.resolve(parserState);
    ss.escapeMode = EscapeMode.resolve(escapeMode);

    escapeMode = EscapeMode.NORMAL;

    groupStack.push( ss);
    groupDepth ++;

    return ParseResult.OK;
  } // pushGroup

  /**
   * Restores the state saved by the matching '{', which ends any skipping begun inside the group.
   * A '}' with no open group returns END_OF_INPUT and leaves groupDepth unchanged, so the depth
   * does not drop below zero here.
   */
  private ParseResult popGroup () {
    SavedState ss = groupStack.isEmpty() ? null : (SavedState)groupStack.pop();
    if (ss == null)
      return ParseResult.END_OF_INPUT;

    parserState = ParserState.resolve(ss.parserState);
    escapeMode = EscapeMode.resolve(ss.escapeMode);
    groupDepth--;

    return ParseResult.OK;
  } // popGroup

  /**
   * Reads a control word starting just after the backslash; a NUL there returns END_OF_STRING. A
   * non-letter forms a one-character control symbol with no parameter, as in \{ or \'. Otherwise
   * letters form the word, followed by an optional '-' and digits that set numericParam; a single
   * space after it is consumed as the delimiter, and anything else is left for the main loop.
   * Example: "\fs24 x" gives word "fs" and numericParam 24, eats the space, and, since "fs" is not
   * in controlWords, is ignored.
   */
  private ParseResult readControlWord (String rtfInput, StringBuilder out) {
    char ch;
    boolean neg = false;
    String word = "";
    String arg = "";

    ch = rtfInput.charAt(charIndex++);
    if (ch == '\0')
      return ParseResult.END_OF_STRING;

    if (!Character.isLetter(ch)) {
      word += String.valueOf(ch);
      return handleControlWord(word, out);
    }

    while (Character.isLetter(ch)) {
      word+= String.valueOf(ch);
      ch = rtfInput.charAt(charIndex++);
    }

    if (ch == '-') {
      neg = true;
      ch = rtfInput.charAt(charIndex++);
      if (ch == '\0')
        return ParseResult.END_OF_STRING;
    }

    if (Character.isDigit(ch)) {
      while (Character.isDigit(ch)) {
        arg+= String.valueOf(ch);
        ch = rtfInput.charAt(charIndex++);
      }

      numericParam = Long.parseLong(arg);
      if (neg)
        numericParam = -numericParam;
    }

    if (ch != ' ') {
      charIndex--;
    }

    // a \par followed by CR LF ends the paragraph: that \par is not handled, so it adds no LF
    endOfParagraph = StringUtils.compare(word, "par") == 0
        && (rtfInput.charAt(charIndex) == (char) SpecialChar.CR.getCode()
          && rtfInput.charAt(charIndex + 1) == (char) SpecialChar.LF.getCode());
    // The CR and LF are then read by parse as plain text, so in TEXT_STATE "\par\r\n" outputs CR
    // LF instead of a single LF.
    if (endOfParagraph)
      return ParseResult.OK;

    return handleControlWord(word, out);
  } // readControlWord

  /**
   * Formatting toggles such as \b or \qc add no text. Every entry in symbolMappings uses one of
   * the four toggle kinds and one of the three symbol sets, so both checks pass and OK is
   * returned; a mapping with another kind or set would produce UNKNOWN_CONTROL.
   */
  private ParseResult handleControlCode (ControlCode c) {
    ParseResult parseResult = ParseResult.OK;

    if (parserState == ParserState.SKIPPING)
      return parseResult;

    if (symbolMappings[c.getCode()].toggleKind != ToggleKind.STYLE &&
        symbolMappings[c.getCode()].toggleKind != ToggleKind.SHADING &&
        symbolMappings[c.getCode()].toggleKind != ToggleKind.SPACING &&
        symbolMappings[c.getCode()].toggleKind != ToggleKind.PLAIN &&
        symbolMappings[c.getCode()].set != SymbolSet.UNICODE_SET) {
      parseResult = ParseResult.UNKNOWN_CONTROL;
    }

    if (symbolMappings[c.getCode()].set != SymbolSet.UNICODE_SET &&
        symbolMappings[c.getCode()].set != SymbolSet.SYMBOL_FONT &&
        symbolMappings[c.getCode()].set != SymbolSet.ASCII) {
      parseResult = ParseResult.UNKNOWN_CONTROL;
    }

    return parseResult;
  } // handleControlCode

  /**
   * Applies a character property word. Which properties take effect depends on
   * FeatureFlags.isCharsetParsingEnabled() and on whether the group is skipped; the other cases
   * return OK with no effect. BINARY_DATA is applied even while skipping, so raw data inside a
   * skipped group is still consumed as data rather than parsed.
   */
  private ParseResult handleCharProperty (CharProperty p) {
    ParseResult result = ParseResult.OK;
    if (!FeatureFlags.isCharsetParsingEnabled()) {
      // in skipping state only BINARY_DATA is handled; FONT_INDEX, FONT_CHARSET and UNICODE_CHAR are always ignored.
      if (parserState == ParserState.SKIPPING
          && !(p == CharProperty.BINARY_DATA)) {
        return result;
      }
      else if (p == CharProperty.FONT_INDEX
          || p == CharProperty.FONT_CHARSET
          || p == CharProperty.UNICODE_CHAR) {
        return result;
      }
    } else {
      // if the parser is currently in skipping state but the char property is one of these - BINARY_DATA, FONT_INDEX, FONT_CHARSET or UNICODE_CHAR then don't skip it.
      // other char properties - HEX_CHAR, IGNORABLE will cause the exit from this method immediately.
      if (parserState == ParserState.SKIPPING
          && !(p == CharProperty.BINARY_DATA)
          && !(p == CharProperty.FONT_INDEX)
          && !(p == CharProperty.FONT_CHARSET)
          && !(p == CharProperty.UNICODE_CHAR)) {
        return result;
      }
    }

    if (p == CharProperty.BINARY_DATA) {
      escapeMode = EscapeMode.BINARY;
      // A \bin without digits reuses numericParam from an earlier word, and a count of zero or
      // less still takes the next character as binary before returning to NORMAL.
      binaryBytesLeft = numericParam;
    }
    else if (p == CharProperty.IGNORABLE) {
      ignoreNextChar = true;
    }
    else if (p == CharProperty.HEX_CHAR) {
      unicodeFallback = escapeMode == EscapeMode.UNICODE;
      escapeMode = EscapeMode.HEX;
    } else if (p == CharProperty.FONT_INDEX ) {
      fontIndex = (int) numericParam;
    } else if (p == CharProperty.FONT_CHARSET) {
      // With charset parsing on, "{\fonttbl{\f0\fcharset177 X;}}" records 0 to 177 even though the
      // font table itself is skipped.
      fontCharsets.put(fontIndex, numericParam);
    } else if (p == CharProperty.UNICODE_CHAR) {
      escapeMode = EscapeMode.UNICODE;
    } else {
      result = ParseResult.UNKNOWN_CONTROL;
    }

    return result;
  } // handleCharProperty

  /**
   * Used for every destination word; the skip lasts until popGroup restores the state saved when
   * the enclosing group opened. Calling it while already skipping changes nothing.
   */
  private ParseResult enterSkipState () {
    if (parserState == ParserState.SKIPPING)
      return ParseResult.OK;

    parserState = ParserState.SKIPPING;
    return ParseResult.OK;
  } // enterSkipState

  /**
   * Unknown words return OK and are ignored unless \* came just before, in which case the rest of
   * their group is skipped. For a known word the UNKNOWN_CONTROL set first is always replaced,
   * because every table entry has one of the four types dispatched below.
   */
  private ParseResult handleControlWord (String word, StringBuilder out) {
    int i;

    ParseResult parseResult = ParseResult.OK;

    for (i = 0; i < controlWords.length; i++) {
      if (StringUtils.compare(word, controlWords[i].name) == 0)
        break;
    }

    if (i != controlWords.length) {
      parseResult = ParseResult.UNKNOWN_CONTROL;
    }
    else if (ignoreNextChar) {
      // an unknown control word after \* starts a group that is skipped
      parserState = ParserState.SKIPPING;
    }

    // Cleared before dispatch so that \* itself, handled below, can set it again for the word that
    // follows.
    ignoreNextChar = false;

    if (i != controlWords.length) {
      if (controlWords[i].type == ControlType.TOGGLE) {
        parseResult = handleControlCode((ControlCode)controlWords[i].value);
      }
      else if (controlWords[i].type == ControlType.TEXT) {
        Object value = controlWords[i].value;
        // TEXT values are either a SpecialChar, giving its code, or a boxed Character such as '"'.
        char ch = value instanceof SpecialChar ? (char)((SpecialChar)value).getCode() : (Character)value;
        parseResult = handleCharacter(ch, out);
      }
      else if (controlWords[i].type == ControlType.DESTINATION) {
        parseResult = enterSkipState();
      }
      else if (controlWords[i].type == ControlType.CHAR_PROPERTY) {
        parseResult = handleCharProperty((CharProperty)controlWords[i].value);
      }
    }

    return parseResult;
  } // handleControlWord

  /**
   * Result codes compared by identity; OK is the only success value, and parse returns the first
   * other value it receives.
   */
  public static class ParseResult {
    public static final ParseResult OK = new ParseResult();
    public static  final ParseResult END_OF_INPUT = new ParseResult();
    public static final ParseResult UNCLOSED_GROUP = new ParseResult();
    public static final ParseResult INVALID_HEX = new ParseResult();
    public static final ParseResult UNKNOWN_CONTROL = new ParseResult();
    public static final ParseResult UNEXPECTED = new ParseResult();
    public static final ParseResult END_OF_STRING = new ParseResult();
  } // ParseResult

  /**
   * Character codes for RTF text words and for the CR and LF checks in parse: 0xA0 is the no-break
   * space from \~ and 0xAD the soft hyphen from \-. lookupTable has no initializer, so the entries
   * the constructors add during constant creation are kept.
   */
  private enum SpecialChar {
    CR(0xD), LF(0xA), TAB(0x9), BULLET(0x2022), TILDA(0xA0), DASH(0xAD);

    private int code;
    private static SparseArray<SpecialChar> lookupTable;

    SpecialChar(int code){
      this.code = code;
      lookupMap().put(code, this);
    }

    private static SparseArray<SpecialChar> lookupMap(){
      if(lookupTable == null) {
        synchronized (SpecialChar.class){
          if(lookupTable == null){
            lookupTable = new SparseArray<SpecialChar>();
          }
        }
      }
      return lookupTable;
    }

    public int getCode(){
      return this.code;
    }

  } // SpecialChar

  private static final class RtfControlWord {
    public String name;
    public ControlType type;
    public Object value;

    public RtfControlWord (String n, ControlType t, Object v) {
      name = n;
      type = t;
      value = v;
    } // ctor
  } // RtfControlWord

  /**
   * These token classes are compared with ==, so only their static constants carry meaning.
   */
  private static class ControlType {
    public static final ControlType TEXT = new ControlType();
    public static final ControlType DESTINATION = new ControlType();
    public static final ControlType TOGGLE = new ControlType();
    public static final ControlType CHAR_PROPERTY = new ControlType();
  }

  private static class ToggleKind {
    public static final ToggleKind PLAIN = new ToggleKind();
    public static final ToggleKind SPACING = new ToggleKind();
    public static final ToggleKind SHADING = new ToggleKind();
    public static final ToggleKind STYLE = new ToggleKind();
  }

  private static class SymbolSet {
    public static final SymbolSet UNICODE_SET = new SymbolSet();
    public static final SymbolSet SYMBOL_FONT = new SymbolSet();
    public static final SymbolSet ASCII = new SymbolSet();
  }

  private static class CharProperty {
    public static final CharProperty BINARY_DATA = new CharProperty();
    public static final CharProperty HEX_CHAR = new CharProperty();
    public static final CharProperty IGNORABLE = new CharProperty();
    public static final CharProperty FONT_INDEX = new CharProperty();
    public static final CharProperty FONT_CHARSET = new CharProperty();
    public static final CharProperty UNICODE_CHAR = new CharProperty();
  }

  private static class DestinationKind {
    public static final DestinationKind DEFAULT = new DestinationKind();
  }

  /**
   * The number indexes symbolMappings in handleControlCode, so it must stay below that array's 30
   * entries; several words share a code, such as the five sbk words that all map to SECTION_BREAK
   * (22).
   */
  private static class ControlCode {
    public static final ControlCode BOLD = new ControlCode(0);
    public static final ControlCode ITALIC = new ControlCode(1);
    public static final ControlCode UNDERLINE = new ControlCode(2);
    public static final ControlCode LEFT_INDENT = new ControlCode(9);
    public static final ControlCode RIGHT_INDENT = new ControlCode(10);
    public static final ControlCode FIRST_LINE_INDENT = new ControlCode(11);
    public static final ControlCode COLUMNS = new ControlCode(12);
    public static final ControlCode PAGE_NUMBER_X = new ControlCode(13);
    public static final ControlCode PAGE_NUMBER_Y = new ControlCode(14);
    public static final ControlCode PAPER_WIDTH = new ControlCode(15);
    public static final ControlCode PAPER_HEIGHT = new ControlCode(16);
    public static final ControlCode MARGIN_LEFT = new ControlCode(17);
    public static final ControlCode MARGIN_RIGHT = new ControlCode(18);
    public static final ControlCode MARGIN_TOP = new ControlCode(19);
    public static final ControlCode MARGIN_BOTTOM = new ControlCode(20);
    public static final ControlCode PAGE_START = new ControlCode(21);
    public static final ControlCode SECTION_BREAK = new ControlCode(22);
    public static final ControlCode PAGE_NUMBER_FORMAT = new ControlCode(23);
    public static final ControlCode FACING_PAGES = new ControlCode(24);
    public static final ControlCode LANDSCAPE = new ControlCode(25);
    public static final ControlCode PARAGRAPH_ALIGNMENT = new ControlCode(26);

    private int code;

    public ControlCode (int c) {
      code = c;
    } // ctor

    public final int getCode () {
      return code;
    } // getCode
  } // ControlCode

  /**
   * resolve returns its argument when it is one of the four constants and null otherwise;
   * pushGroup and popGroup pass the state through it when saving and restoring.
   */
  private static class ParserState {
    public static final ParserState TEXT_STATE = new ParserState();
    public static final ParserState DESTINATION_STATE = new ParserState();
    public static final ParserState SKIPPING = new ParserState();
    public static final ParserState BINARY_STATE = new ParserState();

    static public ParserState resolve (ParserState value) {
      if (value == TEXT_STATE)
        return TEXT_STATE;
      if (value == DESTINATION_STATE)
        return DESTINATION_STATE;
      if (value == SKIPPING)
        return SKIPPING;
      if (value == BINARY_STATE)
        return BINARY_STATE;
      return null;
    } // resolve
  } // ParserState

  private static class EscapeMode {
    public static final EscapeMode NORMAL = new EscapeMode();
    public static final EscapeMode BINARY = new EscapeMode();
    public static final EscapeMode HEX = new EscapeMode();
    public static final EscapeMode UNICODE = new EscapeMode();

    static public EscapeMode resolve (EscapeMode value) {
      if (value == NORMAL)
        return NORMAL;
      if (value == BINARY)
        return BINARY;
      if (value == HEX)
        return HEX;
      if (value == UNICODE)
        return UNICODE;
      return null;
    } // resolve
  } // EscapeMode

  /**
   * One stack entry per open group, holding the values restored when that group's '}' arrives.
   */
  private class SavedState {
    public ParserState parserState ;
    public EscapeMode escapeMode;
  } // SavedState

  private static final class SymbolMapping {
    public SymbolSet set;
    public ToggleKind toggleKind;

    public SymbolMapping (SymbolSet s, ToggleKind t) {
      set = s;
      toggleKind = t;
    } // ctor
  } // SymbolMapping
}
