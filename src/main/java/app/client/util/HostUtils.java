package app.client.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Names of this device on the network. */
public final class HostUtils {
	private HostUtils() {
	}

	public static String getLocalHostName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}
}
