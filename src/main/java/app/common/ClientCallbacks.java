package app.common;

/** Hooks through which lower layers read the client's session values. */
public final class ClientCallbacks {
	public interface CtxGroupProvider {
		String getCtxGroup();
	}

	public interface ClientIdProvider {
		String getClientId();
	}

	public interface GenericErrorProvider {
		boolean showGenericError();
	}

	public static CtxGroupProvider ctxGroupProvider;
	public static ClientIdProvider clientIdProvider;
	public static GenericErrorProvider genericErrorProvider;

	private ClientCallbacks() {
	}
}
