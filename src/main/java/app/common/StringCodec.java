package app.common;

import android.util.Xml;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * URL-encoding and hex helpers for strings sent to and read from the application server.
 */
public final class StringCodec {
	private StringCodec() {
	}

	/** The Java charset of an Xml.Encoding: UTF_8 is "UTF-8". */
	private static Charset charset(Xml.Encoding encoding) {
		return Charset.forName(encoding.name().replace('_', '-'));
	}

	/** URL-encodes in UTF-8. */
	public static String encode(String value) {
		return encode(value, Xml.Encoding.UTF_8);
	}

	public static String encode(String value, Xml.Encoding encoding) {
		try {
			return URLEncoder.encode(value, charset(encoding).name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String decode(String value, Xml.Encoding encoding) {
		try {
			return URLDecoder.decode(value, charset(encoding).name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Escapes the spaces that a URL cannot hold: "http://h/a b" gives "http://h/a%20b". */
	public static String normalizeUrl(String url) {
		return url.trim().replace(" ", "%20");
	}

	/** Two lower-case hex digits for each byte of the value in the given encoding. */
	public static String toHex(String value, Xml.Encoding encoding) {
		StringBuilder sb = new StringBuilder();
		for (byte b : value.getBytes(charset(encoding)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
