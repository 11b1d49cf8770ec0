package app.menu;

import app.rtf.Logger;

/**
 * Reports runtime errors, through the runtime's log.
 */
public final class ErrorReporter {
	private ErrorReporter() {
	}

	public static void logError(String message) {
		Logger.getInstance().writeErrorToLog(message);
	}
}
