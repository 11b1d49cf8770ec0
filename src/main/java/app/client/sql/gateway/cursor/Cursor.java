/*
 * Pairs a Definition with a Values record sized to its column count, plus a list of ranges. A
 * column's position in the columns list is the index used by both the selected list and Values.
 * indexOf maps a ColumnDef to that position.
 */
package app.client.sql.gateway.cursor;

import app.client.sql.gateway.cursor.def.ColumnDef;
import app.client.sql.gateway.cursor.def.KeyDef;
import app.client.sql.gateway.cursor.def.TableDef;

import java.util.ArrayList;

/** A database cursor: its definition, its record values and its ranges. */
public class Cursor {
	public static class Definition {
		public final TableDef table;
		public final KeyDef keys;
		private final ArrayList<ColumnDef> columns;
		private final ArrayList<Boolean> selected = new ArrayList<Boolean>();
		private final DbPos bytes;

		/** Every column starts out selected; bytes is the current record position. */
		public Definition(TableDef table, ArrayList<ColumnDef> columns, KeyDef keys, DbPos bytes) {
			this.table = table;
			this.columns = columns;
			this.keys = keys;
			this.bytes = bytes;
			// Adds one true per column, so selected.get(i) lines up with columns.get(i).
			for (int i = 0; i < columns.size(); i++)
				selected.add(true);
		}

		public ArrayList<ColumnDef> columns() {
			return columns;
		}

		public ArrayList<Boolean> selected() {
			return selected;
		}

		public DbPos bytes() {
			return bytes;
		}
	}

	/** The record: one value and one null flag per column. */
	public static class Values {
		private final Object[] values;
		private final boolean[] nulls;

		/**
		 * Values start null and null flags start false; the flag is kept apart from whether the
		 * stored value is null.
		 */
		public Values(int count) {
			values = new Object[count];
			nulls = new boolean[count];
		}

		public Object get(int i) {
			return values[i];
		}

		public void set(int i, Object value) {
			values[i] = value;
		}

		public boolean isNull(int i) {
			return nulls[i];
		}

		public void setNull(int i, boolean isNull) {
			nulls[i] = isNull;
		}
	}

	private final Definition definition;
	private final CursorKind kind;
	private final Values values;
	private final ArrayList<Range> ranges = new ArrayList<Range>();

	public Cursor(Definition definition, CursorKind kind) {
		this.definition = definition;
		this.kind = kind;
		// Sized once from the column count at construction.
		this.values = new Values(definition.columns().size());
	}

	public Definition definition() {
		return definition;
	}

	public CursorKind kind() {
		return kind;
	}

	public Values values() {
		return values;
	}

	public ArrayList<Range> ranges() {
		return ranges;
	}

	/** The column's position in the cursor, or -1. */
	public int indexOf(ColumnDef column) {
		// ColumnDef is a record, so an equal copy with the same components also matches; the first
		// matching position is returned.
		return definition.columns().indexOf(column);
	}
}
