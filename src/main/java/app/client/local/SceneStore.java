package app.client.local;

/** Store of the local (offline) scenes of the runtime; nothing is kept in it yet. */
public class SceneStore {
}
