package app.runtime.client.env;

import app.client.GuiController;
import app.client.http.HttpManager;
import app.client.remote.RemoteCommandsProcessor;

/** The session with the server: its processor (URL, cached files), its GUI session and its HTTP settings. */
public final class SessionState {
	private SessionState() {
	}

	/** CoreApplication.ClearOldData calls it before a new session. */
	public static void reset() {
		RemoteCommandsProcessor.reset();
		GuiController.reset();
		HttpManager.reset();
	}
}
