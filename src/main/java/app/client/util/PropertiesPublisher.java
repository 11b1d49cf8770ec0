package app.client.util;

import android.content.Context;

import com.torrazo.core.CoreApplication;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Publishes the (hex-encoded) execution properties to the app's private file PUBLISHED_FILE,
 * where a restart of the program reads them.
 */
public final class PropertiesPublisher {
	public static final String PUBLISHED_FILE = "published_execution.properties";

	private PropertiesPublisher() {
	}

	public static void publish(String encodedProperties) {
		try (FileOutputStream out = CoreApplication.getInstance().openFileOutput(PUBLISHED_FILE, Context.MODE_PRIVATE)) {
			out.write(encodedProperties.getBytes("US-ASCII"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
