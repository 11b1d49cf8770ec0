package app.util.xml;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Cursor over the XML text of a server response: the runtime and the control model read tags
 * and attributes from the current index onwards.
 */
public class XmlParser {
	private String xmlData = "";
	private int currIndex;
	private final Stack<Object[]> saved = new Stack<>();

	public String getXMLData() {
		return xmlData;
	}

	public void setXMLData(String data) {
		xmlData = data != null ? data : "";
	}

	public int getCurrIndex() {
		return currIndex;
	}

	public void setCurrIndex(int index) {
		currIndex = index;
	}

	public void addToIndex(int count) {
		currIndex += count;
	}

	/** The text from the current index up to end (exclusive). */
	public String getXMLSubstring(int end) {
		return xmlData.substring(currIndex, end);
	}

	/** Saves data and index, so a nested response can be parsed. */
	public void push() {
		saved.push(new Object[] { xmlData, currIndex });
	}

	public void pop() {
		Object[] state = saved.pop();
		xmlData = (String) state[0];
		currIndex = (Integer) state[1];
	}

	/**
	 * Moves to the next '<' and returns the tag name there ("task", "/task"), or null at the
	 * end of the data. The index stays on the '<'.
	 */
	public String getNextTag() {
		int start = xmlData.indexOf('<', currIndex);
		if (start == -1)
			return null;
		currIndex = start;
		int end = start + 1;
		while (end < xmlData.length()) {
			char ch = xmlData.charAt(end);
			if (Character.isWhitespace(ch) || ch == '>' || (ch == '/' && end > start + 1))
				break;
			end++;
		}
		return xmlData.substring(start + 1, end);
	}

	/** Moves past the next '>'. */
	public void moveToEndOfTag() {
		int end = xmlData.indexOf('>', currIndex);
		currIndex = end == -1 ? xmlData.length() : end + 1;
	}

	/** Reads the text between the current tag and the next one, moving past both tags. */
	public String getBody() {
		moveToEndOfTag();
		String body = readTagContent();
		moveToEndOfTag();
		return body;
	}

	/** Reads the text up to the next '<' and leaves the index there. */
	public String readTagContent() {
		int end = xmlData.indexOf('<', currIndex);
		if (end == -1)
			end = xmlData.length();
		String content = xmlData.substring(currIndex, end);
		currIndex = end;
		return unescape(content);
	}

	/**
	 * Reads the attributes of the tag at the current index ('<close task="3"/>' gives task=3) and
	 * moves past it.
	 */
	public java.util.HashMap<String, String> readAttributes() {
		int end = xmlData.indexOf('>', currIndex);
		String inner = xmlData.substring(currIndex + 1, end);
		int space = 0;
		while (space < inner.length() && !Character.isWhitespace(inner.charAt(space)))
			space++;
		ArrayList<String> tokens = splitTrimmedTokens(inner.substring(space), "\"");
		java.util.HashMap<String, String> attributes = new java.util.HashMap<>();
		for (int i = 0; i + 1 < tokens.size(); i += 2)
			attributes.put(tokens.get(i), tokens.get(i + 1));
		currIndex = end + 1;
		return attributes;
	}

	/** True when the tag that ends just before the current index was self-closing ("/>"). */
	public boolean wasEmptyTag() {
		return currIndex >= 2 && xmlData.charAt(currIndex - 2) == '/';
	}

	// names the control model uses for the same cursor operations
	public String getText() {
		return getXMLData();
	}

	public int getPosition() {
		return getCurrIndex();
	}

	public void setPosition(int index) {
		setCurrIndex(index);
	}

	public void advance(int count) {
		addToIndex(count);
	}

	public String substringFromPos(int end) {
		return getXMLSubstring(end);
	}

	public void nextTag() {
		moveToEndOfTag();
	}

	/**
	 * Splits attribute text on the delimiter: 'name="value" other="x"' on '"' gives name, value,
	 * other, x. Names (even positions) are trimmed of blanks and '='; values are unescaped; a
	 * trailing empty or "/" name is dropped.
	 */
	public static ArrayList<String> splitTrimmedTokens(String text, String delimiter) {
		ArrayList<String> tokens = new ArrayList<>();
		String[] parts = text.split(java.util.regex.Pattern.quote(delimiter), -1);
		for (int i = 0; i < parts.length; i++) {
			if (i % 2 == 0) {
				String name = parts[i].trim();
				while (name.endsWith("="))
					name = name.substring(0, name.length() - 1).trim();
				if (i == parts.length - 1 && (name.length() == 0 || name.equals("/")))
					break;
				tokens.add(name);
			} else {
				tokens.add(unescape(parts[i]));
			}
		}
		return tokens;
	}

	public static String unescape(String s) {
		if (s.indexOf('&') == -1)
			return s;
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** "1", "Y" or "true" (any case) are true. */
	public static boolean toBoolean(String value) {
		return value != null && (value.equals("1") || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true"));
	}

	public static int toInt(String value) {
		return Integer.parseInt(value.trim());
	}
}
