package app.client.data;

/** Activity-monitor data of a session start; the runtime passes it on to the tasks it starts. */
public class ActivityInfo {
}
