package app.client.sql.gateway.cursor;

/** A range bound: no limit (min/max), a parameter value, or no value. */
public enum BoundType {
	RANGE_MIN_MAX, RANGE_PARAM, RANGE_NO_VAL
}
