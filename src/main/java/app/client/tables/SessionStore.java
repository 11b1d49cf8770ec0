package app.client.tables;

/** One of the runtime's tables (SessionStore); nothing is kept in it yet. */
public class SessionStore {
}
