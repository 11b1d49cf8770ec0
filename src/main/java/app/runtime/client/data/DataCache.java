package app.runtime.client.data;

import app.client.content.ContentRetriever;
import app.task.DataContainerTable;

import engine.core.manager.AppContext;

/** The session's data: its containers with their tasks, and the content and menu tables fetched from the server. */
public final class DataCache {
	private DataCache() {
	}

	/** CoreApplication.ClearOldData calls it before a new session. */
	public static void clear() {
		DataContainerTable.reset();
		ContentRetriever.reset();
		AppContext.resetMenus();
	}
}
