package app.client.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * The execution properties (server, protocol, requester, appname, prgname, ...) in Java's
 * properties XML format: &lt;!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd"&gt;
 * &lt;properties&gt;&lt;entry key="server"&gt;host&lt;/entry&gt;...&lt;/properties&gt;.
 */
public class ExecutionProperties {
	private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

	public String getProperty(String key) {
		return values.get(key);
	}

	public String getValue(String key) {
		return getProperty(key);
	}

	public void setProperty(String key, String value) {
		values.put(key, value);
	}

	public void remove(String key) {
		values.remove(key);
	}

	public int size() {
		return values.size();
	}

	public Iterable<String> keys() {
		return values.keySet();
	}

	/**
	 * Adds the entries of the XML text in the given encoding;
	 * throws IllegalArgumentException when it is not valid.
	 */
	public void loadFromXml(String xml, String encoding) {
		try {
			Properties props = new Properties();
			props.loadFromXML(new ByteArrayInputStream(xml.getBytes(encoding)));
			for (String key : props.stringPropertyNames())
				values.put(key, props.getProperty(key));
		} catch (IOException | RuntimeException e) {
			throw new IllegalArgumentException("Invalid execution properties: " + e.getMessage(), e);
		}
	}

	/** Loads content fetched from the application URL; invalid content leaves the properties as they were. */
	public void load(String content) {
		try {
			loadFromXml(content, "UTF-8");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void writeTo(StringBuilder sb) {
		Properties props = new Properties();
		props.putAll(values);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			props.storeToXML(out, null, "UTF-8");
			sb.append(out.toString("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public ExecutionProperties clone() {
		ExecutionProperties copy = new ExecutionProperties();
		copy.values.putAll(values);
		return copy;
	}
}
