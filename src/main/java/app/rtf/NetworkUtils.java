/*
 * Asks the system connectivity service, through the application context, whether an active network
 * is connected; a missing service or no active network both count as offline.
 */
package app.rtf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torrazo.core.CoreApplication;

/** Connectivity check before the execution properties are fetched. */
public final class NetworkUtils {
	private NetworkUtils() {
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) CoreApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
