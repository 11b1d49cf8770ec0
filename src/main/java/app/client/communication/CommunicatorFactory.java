package app.client.communication;

/** Creates the communicator the worker thread registers as a service. */
public final class CommunicatorFactory {
	private CommunicatorFactory() {
	}

	public static Communicator create() {
		return new Communicator();
	}
}
