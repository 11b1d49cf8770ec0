package app.client.tables;

/** One of the runtime's tables (NetworkStore); nothing is kept in it yet. */
public class NetworkStore {
}
