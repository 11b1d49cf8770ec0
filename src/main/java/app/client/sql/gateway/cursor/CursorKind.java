package app.client.sql.gateway.cursor;

/** How a cursor takes part in a statement: on its own, as a join, or as part of an outer join. */
public enum CursorKind {
	REGULAR, JOIN, PART_OF_OUTER
}
