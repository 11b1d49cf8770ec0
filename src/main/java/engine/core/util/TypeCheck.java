/*
 * True only for the alpha, unicode and memo field types.
 */
package engine.core.util;

import app.rtf.FieldType;

public class TypeCheck {

	public static boolean isStringType(FieldType type) {
		return type == FieldType.ALPHA || type == FieldType.UNICODE || type == FieldType.MEMO;
	}
}
