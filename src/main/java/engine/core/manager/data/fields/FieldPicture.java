package engine.core.manager.data.fields;

import app.rtf.FieldType;

// Type-level facts of a field: its type, pad char, whether the user may change it.
public class FieldPicture {
	protected final FieldType type;
	private final boolean updatable;
	private final boolean protectedField;

	public FieldPicture(FieldType type, boolean updatable, boolean protectedField) {
		this.type = type;
		this.updatable = updatable;
		this.protectedField = protectedField;
	}

	public FieldType getType() {
		return type;
	}

	public char getPadChar() {
		return DataFormat.DEFAULT_CHAR;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public boolean isProtected() {
		return protectedField;
	}

	// the value shown for an empty field of the type
	public static String getDefaultValue(FieldType type) {
		switch (type) {
			case NUMERIC:
			case DATE:
			case TIME:
				return "0";
			case BOOLEAN:
				return "0";
			default:
				return "";
		}
	}

	// the value of a null field of the type
	public static String getNullDefault(FieldType type) {
		return type == FieldType.BOOLEAN ? "0" : getDefaultValue(type);
	}
}
