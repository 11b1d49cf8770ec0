package app.client.sql.gateway.cursor.def;

/** One segment of a key. */
public record KeyPart(ColumnDef column) {
}
