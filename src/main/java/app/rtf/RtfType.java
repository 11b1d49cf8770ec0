package app.rtf;

/** Storage types of record fields; code 0 is the 4-byte integer a row id is kept in. */
public enum RtfType {
	INTEGER(0), ALPHA_STRING(1), ALPHA_ZSTRING(2), UNICODE_ZSTRING(3), NUMERIC_STRING(4), DATE_STRING(5), TIME_STRING(6);

	private final int code;

	RtfType(int code) {
		this.code = code;
	}

	/** Unknown codes give null. */
	public static RtfType fromCode(int code) {
		for (RtfType type : values()) {
			if (type.code == code)
				return type;
		}
		return null;
	}
}
