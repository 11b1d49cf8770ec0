package engine.core.manager.data.fields;

import java.nio.charset.StandardCharsets;

public class DataFormat {
	// pad character of formatted values
	public static final char DEFAULT_CHAR = ' ';

	// the bytes of a BLOB value held as a one-byte-per-char string
	public static byte[] encode(String value) {
		return value.getBytes(StandardCharsets.ISO_8859_1);
	}
}
