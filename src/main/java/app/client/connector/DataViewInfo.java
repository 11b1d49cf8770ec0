package app.client.connector;

/** Data-view details passed along when tasks start. */
public class DataViewInfo {
}
