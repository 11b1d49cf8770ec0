package cyrorix;

import app.client.sql.gateway.cursor.BoundType;
import app.client.sql.gateway.cursor.Cursor;
import app.client.sql.gateway.cursor.Range;
import app.client.sql.gateway.cursor.def.BlobValue;
import app.client.sql.gateway.cursor.def.ColumnDef;
import app.client.sql.gateway.cursor.def.KeyPart;
import app.client.sql.gateway.cursor.def.TableDef;
import app.rtf.FieldType;
import app.rtf.Logger;
import app.rtf.RtfType;

import com.magic.java.elemnts.Ref;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * The SQL gateway under the descriptor areas: it describes sqlvars from bindings and turns runtime
 * values (YYYYMMDD dates, hhmmss times, texts) into database values (YYYY-MM-DD, hh:mm:ss,
 * YYYY-MM-DD hh:mm:ss). Size and mode arguments kept from the C interface are not needed with Java
 * strings.
 */
public class Gateway {
	/** Turns a stored date or time into text: YYYYMMDD gives YYYY-MM-DD and hh:mm:ss gives hhmmss. */
	public static class DateConverter {
		public void convert(Object value, Ref<String> out, int outLength, int width, Object format) {
			String text = String.valueOf(value);
			if (width > 0 && text.length() > width)
				text = text.substring(0, width);
			String digits = text.replaceAll("[^0-9]", "");
			if (text.indexOf(':') >= 0)
				out.value = digits;
			else if (digits.length() == 8)
				out.value = digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6);
			else
				out.value = text;
		}
	}

	public int nameCounter;
	/** The offset of a value that the binding holds itself, not the cursor's values. */
	public int defaultIndex = -1;
	public String lastError;
	public final HashMap<Cursor, Layout> layouts = new HashMap<Cursor, Layout>();
	public final HashMap<TableDef, Indicator> indicators = new HashMap<TableDef, Indicator>();
	public final DateConverter dateConverter = new DateConverter();

	/**
	 * Describes binding.sqlvar: name, type, width and date mode. An input sqlvar takes its
	 * nullability from the column; reset clears value and indicator; fromBuffer takes the value
	 * from the cursor's values at binding.offset.
	 */
	public void convert(Ref<Binding> binding, boolean input, boolean reset, boolean fromBuffer) {
		Binding b = binding.value;
		Sqlvar v = b.sqlvar;
		v.name = b.name;
		if (v.sqlType != SqlType.SQL3TYPE_ROWID)
			v.sqlType = sqlType(b);
		switch (v.sqlType) {
		case SQL3TYPE_DBTIMESTAMP:
			v.width = 19;
			break;
		case SQL3TYPE_DBDATE:
			v.width = 10;
			break;
		case SQL3TYPE_DBTIME:
			v.width = 8;
			break;
		default:
			v.width = b.length;
		}
		if ((b.rtfType == RtfType.DATE_STRING) || (b.rtfType == RtfType.TIME_STRING))
			v.dateMode = dateMode(b.table, b.column);
		if (input)
			v.nullable = b.hasIndicator;
		if (reset) {
			v.value = null;
			v.indicator = 0;
		}
		if (fromBuffer) {
			Cursor.Values values = b.cursor.values();
			Object raw = values.isNull(b.offset) ? null : values.get(b.offset);
			v.value = toSql(v, raw instanceof BlobValue ? ((BlobValue) raw).data : raw, b.column);
			v.indicator = raw == null ? -1 : 0;
		}
	}

	private SqlType sqlType(Binding b) {
		ColumnDef c = b.column;
		if (b.isBlob())
			return (isType(c, "BLOB") || isType(c, "BINARY")) ? SqlType.SQL3TYPE_BYTES : c.isWide() ? SqlType.SQL3TYPE_WSTR : SqlType.SQL3TYPE_STR;
		if (c.fieldCode() == FieldType.BOOLEAN.getCode())
			return SqlType.SQL3TYPE_BOOL;
		switch (b.rtfType) {
		case DATE_STRING:
		case TIME_STRING:
			DateMode mode = dateMode(b.table, c);
			if (mode == DateMode.DATE_TO_SQLCHAR)
				return SqlType.SQL3TYPE_STR;
			// a date paired with a time column is bound as one date-time
			if ((mode != DateMode.DATE_TO_DATE) || ((b.rtfType == RtfType.DATE_STRING) && (c.keyRef() != 0)))
				return SqlType.SQL3TYPE_DBTIMESTAMP;
			return b.rtfType == RtfType.DATE_STRING ? SqlType.SQL3TYPE_DBDATE : SqlType.SQL3TYPE_DBTIME;
		case UNICODE_ZSTRING:
			return SqlType.SQL3TYPE_WSTR;
		case NUMERIC_STRING:
		case INTEGER:
			return isType(c, "DECIMAL") ? SqlType.SQL3TYPE_DECIMAL : SqlType.SQL3TYPE_NUMERIC;
		default:
			return SqlType.SQL3TYPE_STR;
		}
	}

	/** Describes the sqlvar unless setOnly, then binds binding.value converted to the sqlvar's type. */
	public void bindValue(Sqlvar sqlvar, Binding binding, int idx, boolean setOnly, int mode) {
		if (!setOnly)
			convert(new Ref<Binding>(binding), true, true, false);
		sqlvar.posIdx = idx;
		sqlvar.value = toSql(sqlvar, binding.value, binding.column);
		if (!setOnly)
			sqlvar.indicator = binding.value == null ? -1 : 0;
	}

	private Object toSql(Sqlvar sqlvar, Object raw, Object source) {
		if (!(raw instanceof String))
			return raw;
		Ref<Object> out = new Ref<Object>(raw);
		convertValue(out, sqlvar.width, sqlvar.sqlType, sqlvar.width, source, (String) raw, 3, sqlvar.fixed);
		return out.value;
	}

	/** Turns text into a value of the given type; fixed texts are padded with blanks to width. */
	public void convertValue(Ref<Object> value, int width, SqlType type, int length, Object source, String text, int mode, boolean fixed) {
		Logger.getInstance().log("Gateway.convertValue(): %1$s to %2$s", source, type);
		String digits = text.replaceAll("[^0-9]", "");
		Ref<String> out = new Ref<String>(null);
		switch (type) {
		case SQL3TYPE_DBDATE:
			packDate(digits, out, 8);
			value.value = out.value;
			break;
		case SQL3TYPE_DBTIME:
			packTime(digits, out);
			value.value = out.value;
			break;
		case SQL3TYPE_DBTIMESTAMP:
			packDateTime(digits, out, 41);
			value.value = out.value;
			break;
		case SQL3TYPE_BOOL:
			value.value = (short) (text.trim().equals("1") ? 1 : 0);
			break;
		case SQL3TYPE_ROWID:
			value.value = Integer.valueOf(text.trim());
			break;
		case SQL3TYPE_NUMERIC:
		case SQL3TYPE_DECIMAL:
			value.value = text.trim();
			break;
		case SQL3TYPE_BYTES:
			value.value = text.getBytes(StandardCharsets.ISO_8859_1);
			break;
		default:
			StringBuilder sb = new StringBuilder(text);
			while (fixed && (sb.length() < width))
				sb.append(' ');
			value.value = sb.toString();
		}
	}

	public boolean isType(ColumnDef column, String type) {
		return column.type().equalsIgnoreCase(type);
	}

	/** Dates and times of DATE or TIME columns are database dates; DATETIME ones are read as text. */
	public DateMode dateMode(TableDef table, ColumnDef column) {
		String type = column.type().toUpperCase();
		if (type.equals("DATE") || type.equals("TIME"))
			return DateMode.DATE_TO_DATE;
		if (type.equals("DATETIME"))
			return DateMode.DATETIME_TO_CHAR;
		if (type.equals("SMALLDATETIME"))
			return DateMode.DATETIME4_TO_CHAR;
		return DateMode.DATE_TO_SQLCHAR;
	}

	/** A key part is skipped when its column is already one of the cursor's. */
	public boolean isSkipped(Cursor crsr, ColumnDef column) {
		return crsr.indexOf(column) >= 0;
	}

	public int fieldIndex(Cursor crsr, ColumnDef column) {
		return crsr.indexOf(column);
	}

	/** Fills the layout's dbPosIdx: a part's column index, or the next index past the columns. */
	public void fillIndicators(Cursor crsr) {
		Layout layout = layouts.get(crsr);
		layout.dbPosIdx = new ArrayList<Integer>();
		int extra = crsr.definition().columns().size();
		for (KeyPart part : layout.keys.parts) {
			int i = crsr.indexOf(part.column());
			layout.dbPosIdx.add(i >= 0 ? i : extra++);
		}
	}

	/** length bytes from offset; bytes past the end read as 0. */
	public byte[] slice(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/** Unicode as UTF-16LE, numbers as little-endian integers, the rest as text up to a NUL. */
	public Object decode(byte[] data, FieldType type) {
		if (type == FieldType.UNICODE)
			return new String(data, StandardCharsets.UTF_16LE).split("\0", -1)[0];
		if (type == FieldType.NUMERIC) {
			long n = data.length == 0 ? 0 : data[data.length - 1];
			for (int k = data.length - 2; k >= 0; k--)
				n = (n << 8) | (data[k] & 0xff);
			return n;
		}
		return new String(data, StandardCharsets.ISO_8859_1).split("\0", -1)[0];
	}

	/** YYYYMMDD (or YYMMDD, taken as 20YY) cut to length gives YYYY-MM-DD. */
	public void packDate(String date, Ref<String> out, int length) {
		String d = date.length() > length ? date.substring(0, length) : date;
		if (d.length() == 6)
			d = "20" + d;
		out.value = d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
	}

	/** hhmmss gives hh:mm:ss. */
	public void packTime(String time, Ref<String> out) {
		out.value = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
	}

	/** A date (cut to dateLength) and a time give YYYY-MM-DD hh:mm:ss. */
	public void packPair(String date, String time, Ref<String> out, int dateLength) {
		Ref<String> d = new Ref<String>(null);
		Ref<String> t = new Ref<String>(null);
		packDate(date, d, dateLength);
		packTime(time, t);
		out.value = d.value + " " + t.value;
	}

	/** YYYYMMDD[hhmmss] gives a date-time (midnight without a time); hhmmss alone gives hh:mm:ss. */
	public void packDateTime(String value, Ref<String> out, int size) {
		if (value.length() <= 6)
			packTime(value, out);
		else
			packPair(value.substring(0, 8), value.length() >= 14 ? value.substring(8) : "000000", out, 8);
	}

	/** A time that a date refers to, hhmmss, gives hh:mm:ss. */
	public void packKeyTime(String time, Ref<String> out, int size) {
		packTime(time.replaceAll("[^0-9]", ""), out);
	}

	/** hh:mm:ss gives hhmmss, cut to length. */
	public String convertTime(String value, String out, int length) {
		String digits = value.replaceAll("[^0-9]", "");
		return digits.length() > length ? digits.substring(0, length) : digits;
	}

	/** Pads a high bound with the highest character to length, so that it takes in every longer value. */
	public String normalize(String value, int length) {
		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < length)
			sb.append('\u00ff');
		return sb.toString();
	}

	/**
	 * 3 both bounds, 4 equal bounds, 1 low only and 2 high only (6 and 7 for a time bound on its
	 * own), 5 none. A bound counts when it is a parameter with a value and not open.
	 */
	public char rangeMode(Cursor crsr, Range range, ColumnDef column, boolean compatibility, char combined) {
		boolean low = isLimit(range.low());
		boolean high = isLimit(range.high());
		boolean timeAlone = compatibility && (combined == 2);
		if (low && high)
			return Objects.equals(range.low().value().raw(), range.high().value().raw()) ? (char) 4 : (char) 3;
		if (low)
			return timeAlone ? (char) 6 : (char) 1;
		if (high)
			return timeAlone ? (char) 7 : (char) 2;
		return 5;
	}

	private static boolean isLimit(Range.Bound bound) {
		return (bound != null) && (bound.type() == BoundType.RANGE_PARAM) && !bound.isOpen() && !bound.value().isEmpty();
	}
}
