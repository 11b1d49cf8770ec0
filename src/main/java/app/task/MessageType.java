package app.task;

/** Kind of server response being parsed. */
public enum MessageType {
	/** the answer to the session's first request */
	INITIAL,
	/** the answer to commands sent during the session */
	NORMAL
}
