package app.client.pipes;

/** Store of the runtime's request pipes; nothing is kept in it yet. */
public class PipeStore {
}
