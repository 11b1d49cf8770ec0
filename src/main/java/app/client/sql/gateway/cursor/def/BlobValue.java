package app.client.sql.gateway.cursor.def;

/** A blob column's value: its data and its size in bytes. */
public class BlobValue {
	public Object data;
	public int size;
}
