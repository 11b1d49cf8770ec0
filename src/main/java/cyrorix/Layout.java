package cyrorix;

import app.client.sql.gateway.cursor.def.KeyDef;

import java.util.ArrayList;

/**
 * A cursor's layout: offsets (the index in the cursor's values) per field, the position key and
 * its last position bytes, and for joins the join flag per field.
 */
public class Layout {
	public ArrayList<Integer> offsets;
	public int count;
	public KeyDef keys;
	/** Per key part: its column's index in the cursor, or past the columns for parts not in it. */
	public ArrayList<Integer> dbPosIdx;
	public byte[] data;
	public boolean hasJoin;
	public ArrayList<Integer> joinFlags;
	public Cyrorix cyrorix;
}
