package app.client.util;

/** An error of the client itself (not reported by the server); handleError shows it as a warning. */
public class ClientException extends RuntimeException {
	public ClientException(String message) {
		super(message);
	}

	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
