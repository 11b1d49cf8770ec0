/*
 * Drives Cyrorix, which fills a list of Sqlvar descriptors from a cursor's columns, ranges and
 * stored position and copies fetched values back into the cursor's buffer. Every test shares one
 * Gateway subclass, which records each binding offset it converts, and one Cyrorix built on it.
 * The cursor() helper registers a layout for each cursor in the gateway. allocate() must run
 * before a test reads sqlvars through v(). An Indicator in gw.indicators for the table decides
 * whether a position is bound as key parts (true) or as one ROWID (false).
 */
package cyrorix;

import static app.rtf.RtfType.*;
import static org.junit.Assert.*;

import app.client.sql.gateway.cursor.BoundType;
import app.client.sql.gateway.cursor.Cursor;
import app.client.sql.gateway.cursor.CursorKind;
import app.client.sql.gateway.cursor.DbPos;
import app.client.sql.gateway.cursor.Range;
import app.client.sql.gateway.cursor.def.BlobValue;
import app.client.sql.gateway.cursor.def.ColumnDef;
import app.client.sql.gateway.cursor.def.KeyDef;
import app.client.sql.gateway.cursor.def.KeyPart;
import app.client.sql.gateway.cursor.def.TableDef;
import app.rtf.RtfType;
import com.magic.java.elemnts.Ref;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CyrorixTest {
	private final ArrayList<Integer> offsets = new ArrayList<>();
	/**
	 * convert() is overridden only to log the binding offset before delegating, which lets a test
	 * see the order in which columns were bound.
	 */
	private final Gateway gw = new Gateway() {
		@Override
		public void convert(Ref<Binding> binding, boolean input, boolean reset, boolean fromBuffer) {
			offsets.add(binding.value.offset);
			super.convert(binding, input, reset, fromBuffer);
		}
	};
	private final Cyrorix cy = new Cyrorix(gw);
	private final TableDef table = new TableDef();
	private final byte[] pic = {1, 2, 3};
	/**
	 * The ind argument is true for name and blob, the columns that the tests below see as
	 * nullable.
	 */
	private final ColumnDef code = col(1, "code", "CHAR", 'A', ALPHA_STRING, 5, false, false, 0, ' ');
	private final ColumnDef name = col(2, "name", "VARCHAR", 'A', ALPHA_ZSTRING, 11, true, false, 0, ' ');
	private final ColumnDef title = col(3, "title", "NVARCHAR", 'U', UNICODE_ZSTRING, 22, false, true, 0, ' ');
	private final ColumnDef qty = col(4, "qty", "NUMERIC", 'N', NUMERIC_STRING, 6, false, false, 0, 'Y');
	private final ColumnDef day = col(5, "day", "DATE", 'D', DATE_STRING, 8, false, false, 6, ' ');
	private final ColumnDef at = col(6, "at", "TIME", 'T', TIME_STRING, 6, false, false, 0, ' ');
	private final ColumnDef blob = col(7, "pic", "BLOB", 'O', ALPHA_STRING, 0, true, false, 0, ' ');
	private final ColumnDef seq = col(8, "seq", "INTEGER", 'N', INTEGER, 4, false, false, 0, ' ');
	/**
	 * The key of code and seq is what output() and update() append after the columns.
	 */
	private final KeyDef key = new KeyDef(new ArrayList<>(Arrays.asList(new KeyPart(code), new KeyPart(seq))));
	private Cursor crsr;
	private Layout layout;

	private static ColumnDef col(int id, String n, String type, char fc, RtfType rtf, int len, boolean ind, boolean wide, int keyRef, char flag) {
		return new ColumnDef(id, n, type, fc, rtf, len, len, 0, 0, ind, wide, keyRef, flag);
	}

	private Cursor cursor(CursorKind kind, Layout lay, ColumnDef... cols) {
		// The cursor's stored position, read back by update() and fromDbpos() as the key-part
		// values the tests expect.
		byte[] pos = {0, 5, 'A', 'B', ' ', ' ', ' ', 0, 4, 42, 0, 0, 0};
		Cursor c = new Cursor(new Cursor.Definition(table, new ArrayList<>(Arrays.asList(cols)), key, new DbPos(pos)), kind);
		// Each column's buffer offset is simply its index, so offsets recorded by the gateway can
		// be compared to 0..6.
		lay.offsets = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
		lay.keys = key;
		lay.cyrorix = cy;
		gw.layouts.put(c, lay);
		return c;
	}

	@Before
	public void setUp() {
		layout = new Layout();
		crsr = cursor(CursorKind.REGULAR, layout, code, name, title, qty, day, at, blob);
		// An Indicator set to true makes the table's positions bind as key parts; several tests
		// replace it with false to get a row id.
		gw.indicators.put(table, new Indicator(true));
		BlobValue b = new BlobValue();
		b.data = pic;
		b.size = 3;
		// Buffer values in column order; date and time are held without separators.
		Object[] values = {"AB", "Bob", "h\u00e9llo", "000", "20240315", "102030", b};
		for (int i = 0; i < values.length; i++)
			crsr.values().set(i, values[i]);
	}

	private Sqlvar v(int i) {
		return cy.sqlvars.get(i);
	}

	private static Range rng(int col, Object low, Object high) {
		return new Range(col, 0, new Range.Bound(low == null ? BoundType.RANGE_MIN_MAX : BoundType.RANGE_PARAM, low),
				new Range.Bound(high == null ? BoundType.RANGE_MIN_MAX : BoundType.RANGE_PARAM, high));
	}

	@Test
	public void allocateNamesAndFreeEmpties() {
		gw.nameCounter = 7;
		// The name is taken from the gateway's counter, which then moves on by one: 7 gives
		// CYRORIX7 and leaves 8.
		cy.allocate(3);
		assertEquals("CYRORIX7", cy.cyrorixName);
		assertEquals(8, gw.nameCounter);
		assertEquals(3, cy.sqlvars.size());
		assertNotSame(v(0), v(1));
		assertEquals(0, cy.reserved(crsr, v(0), true));
		assertEquals(0, cy.free());
		assertTrue(cy.sqlvars.isEmpty());
		// free() empties the list but keeps the element count; freeing again, or a Cyrorix never
		// allocated, also gives 0.
		assertEquals(3, cy.elementCount);
		assertEquals(0, cy.free());
		assertEquals(0, new Cyrorix(gw).free());
	}

	@Test
	public void outputDescribesColumnsKeyPartAndDbposOrRowId() {
		cy.allocate(9);
		cy.output(crsr);
		SqlType[] types = {SqlType.SQL3TYPE_STR, SqlType.SQL3TYPE_STR, SqlType.SQL3TYPE_WSTR, SqlType.SQL3TYPE_NUMERIC,
				SqlType.SQL3TYPE_DBTIMESTAMP, SqlType.SQL3TYPE_DBTIME, SqlType.SQL3TYPE_BYTES, SqlType.SQL3TYPE_NUMERIC, SqlType.SQL3TYPE_NUMERIC};
		// Zero-terminated lengths shrink (11 to 10, 22 to 20), dates widen to the 19 chars of
		// yyyy-mm-dd hh:mm:ss, and times to the 8 of hh:mm:ss.
		int[] widths = {5, 10, 20, 6, 19, 8, 0, 4, 4};
		for (int i = 0; i < 9; i++) {
			assertEquals("sqlvar " + i, types[i], v(i).sqlType);
			assertEquals("sqlvar " + i, widths[i], v(i).width);
		}
		assertEquals("code", v(0).name);
		assertEquals("seq", v(7).name);
		assertEquals("seq", v(8).name);
		assertTrue(v(6).nullable);
		// The position starts at sqlvar 0 and at sqlvar 7, where the key's seq part follows the
		// seven columns.
		assertEquals(Arrays.asList(0, 7), layout.dbPosIdx);
		assertEquals(DateMode.DATE_TO_DATE, v(4).dateMode);

		gw.indicators.put(table, new Indicator(false));
		cy.allocate(8);
		cy.output(crsr);
		// Without the indicator the key parts are replaced by one ROWID sqlvar, so eight are
		// enough.
		assertEquals(SqlType.SQL3TYPE_ROWID, v(7).sqlType);
		assertEquals(4, v(7).width);
		assertEquals(TypeAffinity.TYPE_AFFINITY_INTEGER, v(7).affinity);
	}

	@Test
	public void outputGivesEachColumnItsOffset() {
		cy.allocate(9);
		cy.output(crsr);
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), offsets.subList(0, 7));
	}

	@Test
	public void toBufferStoresFetchedValues() {
		cy.allocate(9);
		cy.output(crsr);
		Object[] fetched = {"AB   ", "Bob", "h\u00e9llo", "42", "2024-03-15 10:20:30", "10:20:30", pic};
		for (int i = 0; i < fetched.length; i++)
			v(i).value = fetched[i];
		cy.toBuffer(crsr);
		Object[] expected = {"AB   ", "Bob", "h\u00e9llo", "42", "20240315", "102030"};
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], crsr.values().get(i));
		BlobValue b = (BlobValue) crsr.values().get(6);
		assertSame(pic, b.data);
		assertEquals(3, b.size);

		// no indicator entry: a YYYYMMDD date and an hh:mm:ss time read into 6-long fields
		TableDef plain = new TableDef();
		ColumnDef d6 = col(9, "d6", "CHAR", 'D', DATE_STRING, 6, false, false, 0, ' ');
		Cursor c = new Cursor(new Cursor.Definition(plain, new ArrayList<>(Arrays.asList(d6, at)), null, null), CursorKind.REGULAR);
		gw.layouts.put(c, layout);
		cy.allocate(2);
		cy.output(c);
		v(0).value = "20240315";
		v(1).value = "07:05:09";
		assertEquals(8, v(1).width);
		cy.toBuffer(c);
		assertEquals("240315", c.values().get(0));
		assertEquals("070509", c.values().get(1));
	}

	@Test
	public void inputBindsSelectedColumnsFromBuffer() {
		// Deselecting title means qty lands in sqlvar 2, and blob ends at 5 with width 3 taken
		// from its size.
		crsr.definition().selected().set(2, false);
		crsr.values().setNull(1, true);
		cy.allocate(7);
		cy.input(crsr, false);
		assertEquals("AB", v(0).value);
		assertNull(v(1).value);
		assertEquals(-1, v(1).indicator);
		assertTrue(v(1).nullable);
		assertEquals("000", v(2).value);
		// A date-only buffer value binds as midnight of that day.
		assertEquals("2024-03-15 00:00:00", v(3).value);
		assertEquals("10:20:30", v(4).value);
		assertSame(pic, v(5).value);
		assertEquals(3, v(5).width);

		cy.input(crsr, true);
		assertEquals(4, v(3).indicator);
		gw.indicators.put(table, new Indicator(false));
		v(6).value = "x";
		// After the switch to false, sqlvar 6 is cleared to null on the second input call.
		cy.input(crsr, true);
		assertNull(v(6).value);
	}

	@Test
	public void updateBindsNonNullValuesThenPosition() {
		crsr.values().setNull(1, true);
		cy.allocate(8);
		// The null name is skipped, so title moves to sqlvar 1; after the six other columns come
		// code padded to 5 and seq as a long.
		assertEquals(0, cy.update(crsr, null, false));
		Object[] expected = {"AB", "h\u00e9llo", "000", "2024-03-15 10:20:30", "10:20:30", pic, "AB   ", 42L};
		for (int i = 0; i < expected.length; i++)
			assertEquals("sqlvar " + i, expected[i], v(i).value);
		assertEquals(SqlType.SQL3TYPE_WSTR, v(1).sqlType);
		assertEquals(3, v(5).width);
		// update() still returns 0 here even though the gateway's last error records an overflow.
		assertTrue(gw.lastError.contains("Overflow"));
	}

	@Test
	public void indicatorsToBufferMarksNulls() {
		cy.allocate(7);
		v(0).indicator = -1;
		v(1).indicator = -1;
		v(6).indicator = -1;
		// Indicator -1 marks a column null; the null blob also gets its size reset to 0.
		cy.indicatorsToBuffer(crsr, false);
		assertFalse(crsr.values().isNull(0));
		assertTrue(crsr.values().isNull(1));
		assertTrue(crsr.values().isNull(6));
		assertEquals(0, ((BlobValue) crsr.values().get(6)).size);

		v(1).indicator = 1;
		cy.indicatorsToBuffer(crsr, true);
		assertTrue(crsr.values().isNull(1));
		// With the flag true, column 1 stays null and the blob column is no longer null even
		// though its indicator is still -1.
		assertFalse(crsr.values().isNull(6));
	}

	@Test
	public void rangeBindsBoundsAndRangeAllRepeatsOrSplitsJoins() {
		crsr.ranges().addAll(Arrays.asList(rng(0, "A", "M"), rng(4, "20240101", "20240131"), rng(3, "5", null)));
		cy.allocate(5);
		// Bounds count 2 + 2 + 1: the low of code is padded to width 5, the date range spans
		// midnight to 23:59:59, and the open high of qty binds nothing.
		assertEquals(5, cy.range(crsr, 0, false));
		Object[] expected = {"A    ", "M", "2024-01-01 00:00:00", "2024-01-31 23:59:59", "5"};
		for (int i = 0; i < expected.length; i++)
			assertEquals("sqlvar " + i, expected[i], v(i).value);
		assertTrue(v(0).fixed);

		for (int i = 0; i < 5; i++)
			v(i).value = null;
		assertEquals(5, cy.rangeAll(crsr, layout, false));
		for (int i = 0; i < expected.length; i++)
			assertEquals("again sqlvar " + i, expected[i], v(i).value);

		Layout jl = new Layout();
		Cursor join = cursor(CursorKind.JOIN, jl, code, name, title, qty, day, at, blob);
		jl.hasJoin = true;
		jl.joinFlags = new ArrayList<>(Arrays.asList(1, 0, 0, 0, 0, 0, 0));
		join.ranges().addAll(crsr.ranges());
		// Column 0 has join flag 1, so its range goes in a separate pass from the others; the
		// second pass reuses sqlvars from 0, yet the count is still 5.
		assertEquals(5, cy.rangeAll(join, jl, false));
		// pass 2 starts again at sqlvar 0
		assertEquals("2024-01-01 00:00:00", v(0).value);
		assertEquals("5", v(2).value);
	}

	@Test
	public void rangeOnBinaryTablePadsAlphaHighAndRestoresOnlyIt() {
		Layout bl = new Layout();
		Cursor bin = new Cursor(new Cursor.Definition(new TableDef(TableDef.Flag.BINARY_TABLE_MASK),
				new ArrayList<>(Arrays.asList(code, name, qty)), key, null), CursorKind.REGULAR);
		gw.layouts.put(bin, bl);
		bin.ranges().addAll(Arrays.asList(rng(0, "A", "M"), rng(1, "B", null), rng(2, "5", "9")));
		cy.allocate(5);
		assertEquals(5, cy.range(bin, 0, false));
		assertEquals("M\u00ff\u00ff\u00ff\u00ff", v(1).value);
		assertEquals("M", bin.ranges().get(0).high().value().raw());
		assertNull(bin.ranges().get(1).high().value().raw());
		assertEquals("9", bin.ranges().get(2).high().value().raw());
	}

	@Test
	public void rangeBindsTimeAloneBesideItsDateRange() {
		ColumnDef atRef = col(6, "at", "TIME", 'T', TIME_STRING, 6, false, false, 5, ' ');
		Layout tl = new Layout();
		Cursor c = new Cursor(new Cursor.Definition(table, new ArrayList<>(Arrays.asList(day, atRef)), key, null), CursorKind.REGULAR);
		gw.layouts.put(c, tl);
		Range time = new Range(1, 1, new Range.Bound(BoundType.RANGE_PARAM, "080000"), new Range.Bound(BoundType.RANGE_PARAM, "170000"));
		c.ranges().addAll(Arrays.asList(rng(0, "20240101", "20240131"), time));
		cy.allocate(4);
		// The time range follows the date range's two sqlvars, so its bounds land in 2 and 3 as
		// hh:mm:ss.
		assertEquals(4, cy.range(c, 0, false));
		assertEquals("08:00:00", v(2).value);
		assertEquals("17:00:00", v(3).value);
	}

	@Test
	public void fromRangeAndSetTimeValueConvertTimes() {
		cy.allocate(1);
		Binding b = new Binding();
		b.sqlvar = v(0);
		b.name = "at";
		b.column = at;
		b.rtfType = TIME_STRING;
		b.table = table;
		b.length = 6;
		// Mode 2 reformats the six-digit time; mode 3 passes the full timestamp text through
		// unchanged.
		cy.fromRange(b, false, (char) 2, "102030", 41);
		assertEquals(SqlType.SQL3TYPE_DBTIME, v(0).sqlType);
		assertEquals(13, v(0).width);
		assertEquals("10:20:30", v(0).value);
		cy.fromRange(b, true, (char) 3, "2024-01-01 10:20:30", 41);
		assertEquals("2024-01-01 10:20:30", v(0).value);

		cy.setTimeValue(b, false, "093000", true);
		assertEquals(8, v(0).width);
		assertEquals("09:30:00", v(0).value);
		v(0).sqlType = SqlType.SQL3TYPE_STR;
		v(0).width = 6;
		cy.setTimeValue(b, true, "0930", true);
		// With a STR sqlvar of width 6, the value is kept raw and right-padded with spaces.
		assertEquals("0930  ", v(0).value);
	}

	@Test
	public void copyNonNullSkipsNullsAndWidensDateTimes() {
		cy.allocate(3);
		v(0).indicator = 1;
		v(0).value = "x";
		v(1).dateMode = DateMode.DATETIME_TO_CHAR;
		v(1).sqlType = SqlType.SQL3TYPE_DBTIMESTAMP;
		v(1).width = 19;
		v(1).value = "2024-03-15 10:20:30";
		v(2).sqlType = SqlType.SQL3TYPE_NUMERIC;
		v(2).value = " 42 ";
		ArrayList<Sqlvar> dst = new ArrayList<>(Arrays.asList(null, null, null, null));
		// The sqlvar with indicator 1 is not copied; v(1) and v(2) land at positions 1 and 2, and
		// the call returns 3.
		assertEquals(3, cy.copyNonNull(dst, 1));
		assertNull(dst.get(0));
		assertSame(v(1), dst.get(1));
		assertEquals("SQL3TYPE_CHAR", v(1).name);
		assertEquals(SqlType.SQL3TYPE_STR, v(1).sqlType);
		// A DATETIME_TO_CHAR timestamp is turned into a CHAR string one wider than its 19 chars,
		// and the numeric text is trimmed.
		assertEquals(20, v(1).width);
		assertEquals("2024-03-15 10:20:30", v(1).value);
		assertEquals("42", dst.get(2).value);
	}

	@Test
	public void fromDbposDecodesSegmentsOrRowId() {
		layout.keys = new KeyDef(new ArrayList<>(Arrays.asList(new KeyPart(code), new KeyPart(day), new KeyPart(at), new KeyPart(name))));
		byte[] data = {0, 5, 'A', 'B', ' ', ' ', ' ', 0, 8, '2', '0', '2', '4', '0', '3', '1', '5', 0, 6, '1', '0', '2', '0', '3', '0', 0, 0};
		cy.allocate(4);
		// A NULL segment leaves sqlvar 3 null and is not counted, so the three other key parts
		// give 3.
		assertEquals(3, cy.fromDbpos(crsr, 0, new DbPos(data), false, false));
		assertEquals("AB   ", v(0).value);
		assertEquals("2024-03-15 10:20:30", v(1).value);
		assertEquals("10:20:30", v(2).value);
		assertNull(v(3).value);
		// setOnly: the NULL segment takes a sqlvar too, with the stored position as value
		assertEquals(4, cy.fromDbpos(crsr, 0, null, true, false));
		assertArrayEquals(data, (byte[]) v(3).value);

		gw.indicators.put(table, new Indicator(false));
		// With the indicator false the whole position binds one sqlvar, the row id 42.
		assertEquals(1, cy.fromDbpos(crsr, 0, new DbPos(new byte[] {0, 0, 0, 0, 42, 0, 0, 0}), false, false));
		assertEquals(42, v(0).value);
	}

	@Test
	public void currOutputDescribesOneSqlvarPerColumn() {
		cy.allocate(7);
		v(0).nullable = true;
		v(6).nullable = true;
		cy.currOutput(crsr);
		assertFalse(v(0).nullable);
		assertEquals(5, v(0).width);
		// day's keyRef of 6 shows up as index 5.
		assertEquals(5, v(4).keyRefIdx);
		assertEquals(SqlType.SQL3TYPE_BYTES, v(6).sqlType);
		assertTrue(v(6).nullable);
	}
}
