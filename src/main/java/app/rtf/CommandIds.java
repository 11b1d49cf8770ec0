package app.rtf;

/** Keys of the runtime's localized messages (LanguageData) and internal event codes. */
public final class CommandIds {
	public static final String ERROR_TITLE = "ERROR_TITLE";
	public static final String WARNING_TITLE = "WARNING_TITLE";
	public static final String PIPE_DISCONNECTED = "PIPE_DISCONNECTED";
	public static final String PATH_OUTSIDE_CACHE = "PATH_OUTSIDE_CACHE";
	public static final String MANDATORY_FIELD = "MANDATORY_FIELD";

	/** Internal event raised when menu items bound to events changed. */
	public static final int MENU_EVENTS_CHANGED = 1050;

	/** Internal event raised when a task's window is being closed. */
	public static final int CLOSE_FORM = 1051;

	/** Internal event raised when the user clicks a control or chooses in it (its new value goes with it). */
	public static final int CONTROL_CLICK = 1052;

	/** Internal event raised when the user leaves an edit control (its text goes with it). */
	public static final int CONTROL_LEFT = 1053;

	/** Internal event answering a device request of the server (LocationProvider.requestDevice) with its value. */
	public static final int DEVICE_VALUE = 1054;

	private CommandIds() {
	}
}
