package cyrorix;

import app.client.sql.gateway.cursor.Cursor;
import app.client.sql.gateway.cursor.def.ColumnDef;
import app.client.sql.gateway.cursor.def.TableDef;
import app.rtf.RtfType;

/**
 * What the gateway needs to describe a sqlvar: the field it stands for, its length and where its
 * value is (offset into the cursor's values, or the gateway's defaultIndex when value holds it).
 */
public class Binding {
	public String name;
	public Sqlvar sqlvar;
	public ColumnDef column;
	public Cursor cursor;
	public TableDef table;
	public boolean hasIndicator;
	public RtfType rtfType;
	public int precision;
	public int decimals;
	public int length;
	public int offset;
	public int refIdx;
	public Object value;

	public boolean isBlob() {
		return column != null && column.isBlob();
	}
}
