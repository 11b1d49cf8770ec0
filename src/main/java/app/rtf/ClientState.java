package app.rtf;

/** Life cycle of the runtime: built, running the program, ending it. */
public enum ClientState {
	INITIALIZING, EXECUTING, TERMINATING
}
