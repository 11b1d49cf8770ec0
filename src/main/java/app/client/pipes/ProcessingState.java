package app.client.pipes;

/** Where a request stands while a processor runs it. */
public enum ProcessingState {
	SENDING, PROCESSING_RESPONSE, DONE
}
