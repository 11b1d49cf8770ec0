package app.client.sql.gateway.cursor.def;

import app.rtf.FieldType;
import app.rtf.RtfType;

/**
 * A cursor column. type is the SQL type; fieldCode a FieldType code; length the stored length
 * (zero-terminated strings include the terminator) and size the record size; keyRef the id of the
 * column a date or time is paired with, or 0.
 */
public record ColumnDef(int id, String name, String type, char fieldCode, RtfType rtfType, int length, int size,
		int precision, int decimals, boolean hasIndicator, boolean isWide, int keyRef, char fieldFlag) {

	public boolean isBlob() {
		return fieldCode == FieldType.BLOB.getCode();
	}
}
