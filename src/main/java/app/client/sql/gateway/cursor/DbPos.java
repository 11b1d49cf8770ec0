package app.client.sql.gateway.cursor;

/** A record position: key segments (2-byte big-endian length, then data) or the row id at bytes 4-7. */
public record DbPos(byte[] bytes) {
}
