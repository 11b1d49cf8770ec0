package app.common;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * The host's charset names as on a device: Android's lookup (ICU) ignores '_' against '-', so
 * "UTF_8" (Xml.Encoding.UTF_8.toString()) names UTF-8 there, as the code expects.
 */
public class DeviceCharsetNames extends CharsetProvider {
	@Override
	public Charset charsetForName(String name) {
		String plain = name.replace('_', '-');
		return !plain.equals(name) && Charset.isSupported(plain) ? Charset.forName(plain) : null;
	}

	@Override
	public Iterator<Charset> charsets() {
		return Collections.emptyIterator();
	}
}
