package app.client.remote;

/** An error of the application server or of talking to it, with its error code. */
public class ApplicationException extends RuntimeException {
	/** The server could not be reached. */
	public static final int ERR_CONNECTION = -1;
	/** The server answered with an error. */
	public static final int ERR_SERVER = -2;

	private final int errorCode;

	public ApplicationException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public ApplicationException(String message, int errorCode, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
