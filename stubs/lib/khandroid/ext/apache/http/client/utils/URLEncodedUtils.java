/*
 * A plain stand-in for khandroid's URLEncodedUtils (a repackaged HTTP client), not the real library:
 * reads the name/value pairs of a URI's query.
 */
package khandroid.ext.apache.http.client.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import khandroid.ext.apache.http.NameValuePair;

public class URLEncodedUtils {

	private URLEncodedUtils() {
	}

	/**
	 * The pairs of the query of uri, in their order, names and values decoded with charset
	 * ("+" is a space). A name without "=" gets the value "". The list may be changed by the caller.
	 */
	public static List<NameValuePair> parse(URI uri, String charset) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String query = uri.getRawQuery();
		if (query == null || query.length() == 0)
			return pairs;
		for (String part : query.split("&")) {
			if (part.length() == 0)
				continue;
			int eq = part.indexOf('=');
			String name = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			pairs.add(new Pair(decode(name, charset), decode(value, charset)));
		}
		return pairs;
	}

	private static String decode(String text, String charset) {
		try {
			return URLDecoder.decode(text, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unknown charset " + charset, e);
		}
	}

	private static final class Pair implements NameValuePair {

		private final String name;
		private final String value;

		Pair(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}
}
