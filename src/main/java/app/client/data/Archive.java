package app.client.data;

/** The runtime's archive of offline data; nothing is kept in it yet. */
public class Archive {
}
