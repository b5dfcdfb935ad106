/*
 * Splits a path or URI into base, raw parameters and fragment, answers lookups by decoded name and
 * value, and rebuilds the text. parse removes the fragment first and then splits at the first
 * question mark, so a question mark inside the fragment is not taken as the query. remove returns
 * a new instance and leaves the original as it was.
 */
package oracle.dbtools.common.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path or URI and the parameters of its query string, <code>a=1&amp;b=2</code>. Parameters are
 * kept as written, so a query string is rendered again unchanged apart from the parameters
 * removed.
 */
public final class QueryString {
	private final String base;
	private final List<String> parameters;
	private final String fragment;

	private QueryString(String base, List<String> parameters, String fragment) {
		this.base = base;
		this.parameters = Collections.unmodifiableList(parameters);
		this.fragment = fragment;
	}

	/**
	 * @param text a path or URI, with or without a query string
	 */
	public static QueryString parse(String text) {
		String fragment = null;
		int hash = text.indexOf('#');
		if (hash >= 0) {
			fragment = text.substring(hash);
			text = text.substring(0, hash);
		}
		int q = text.indexOf('?');
		List<String> parameters = new ArrayList<>();
		if (q >= 0) {
			// Empty parameters are dropped: "/p?a=1&&b#x" gives base /p, parameters a=1 and b, and
			// fragment #x, and renders as "/p?a=1&b#x", while a bare "/p?" renders as "/p".
			for (String parameter : text.substring(q + 1).split("&")) {
				if (!parameter.isEmpty()) {
					parameters.add(parameter);
				}
			}
		}
		return new QueryString(q < 0 ? text : text.substring(0, q), parameters, fragment);
	}

	/**
	 * @return the decoded value of the first parameter of the name, the empty text for a parameter
	 *         without a value, or null when there is none
	 */
	public String get(String name) {
		for (String parameter : parameters) {
			// Names are matched after decoding, so a%20b=c%2Bd matches get("a b") and gives "c+d";
			// a plus sign in a name or value decodes to a space.
			if (name.equals(decode(name(parameter)))) {
				int eq = parameter.indexOf('=');
				// Only the first '=' splits name from value, so x=a=b gives a=b.
				return eq < 0 ? "" : decode(parameter.substring(eq + 1));
			}
		}
		return null;
	}

	/**
	 * @return the query string without the parameters of the name
	 */
	public QueryString remove(String name) {
		List<String> kept = new ArrayList<>();
		for (String parameter : parameters) {
			if (!name.equals(decode(name(parameter)))) {
				kept.add(parameter);
			}
		}
		return new QueryString(base, kept, fragment);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(base);
		if (!parameters.isEmpty()) {
			b.append('?').append(String.join("&", parameters));
		}
		if (fragment != null) {
			b.append(fragment);
		}
		return b.toString();
	}

	private static String name(String parameter) {
		int eq = parameter.indexOf('=');
		return eq < 0 ? parameter : parameter.substring(0, eq);
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
