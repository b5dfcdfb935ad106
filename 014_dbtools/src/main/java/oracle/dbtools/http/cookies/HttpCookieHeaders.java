/*
 * Reads both filter lists once, at construction, from the configuration. Each method splits Cookie
 * header values on semicolons, trims each cookie and skips blanks. It then keeps either the
 * passing cookies or the filtered ones and rejoins them with "; ".
 */
package oracle.dbtools.http.cookies;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Filters the cookies passed on to the database. A cookie is filtered out when its name is in the
 * cookie name filter list, or its value contains an entry of the cookie value filter list; both
 * lists are comma separated settings, and empty lists filter nothing.
 */
@Provides
public class HttpCookieHeaders {

	public static final String NAME_FILTER_LIST = "security.cookie.nameFilterList";
	public static final String VALUE_FILTER_LIST = "security.cookie.valueFilterList";

	private final Set<String> names;
	private final List<String> values;

	@Inject
	@SuppressWarnings("rawtypes")
	public HttpCookieHeaders(SecureConfiguration conf) {
		// Names go into a set for exact, case-sensitive lookup; value entries stay a list because
		// each one is tested as a substring.
		this.names = new LinkedHashSet<>(list(conf.get(NAME_FILTER_LIST)));
		this.values = list(conf.get(VALUE_FILTER_LIST));
	}

	/**
	 * The cookies of the Cookie header value that pass the filters, in the same form.
	 */
	public String filter(String cookies) {
		// A null header gives an empty string, because select skips null entries.
		return join(select(Collections.singletonList(cookies), true));
	}

	/**
	 * The cookies of all the Cookie header values that pass the filters, joined in one value.
	 */
	public String filterCombine(Enumeration<String> cookies) {
		return join(select(cookies == null ? Collections.emptyList() : Collections.list(cookies), true));
	}

	/**
	 * The cookies of all the Cookie header values that the filters take out, joined in one value,
	 * or null when there are none.
	 */
	public String getFilteredCookies(Enumeration<String> cookies) {
		// Example: with name list "sid" and value list "bad", the headers "sid=1; lang=en" and
		// "x=bad" give "sid=1; x=bad" here and "lang=en" from filterCombine.
		List<String> filtered = select(cookies == null ? Collections.emptyList() : Collections.list(cookies), false);
		return filtered.isEmpty() ? null : join(filtered);
	}

	private List<String> select(List<String> headers, boolean passing) {
		List<String> selected = new ArrayList<>();
		for (String header : headers) {
			if (header == null) {
				continue;
			}
			for (String cookie : header.split(";")) {
				String trimmed = cookie.trim();
				if (trimmed.isEmpty()) {
					continue;
				}
				// passing is true to keep the cookies that are not filtered, and false to keep the
				// filtered ones.
				if (filtered(trimmed) != passing) {
					selected.add(trimmed);
				}
			}
		}
		return selected;
	}

	private boolean filtered(String cookie) {
		int eq = cookie.indexOf('=');
		// A cookie without "=" is taken as a name with an empty value.
		String name = eq == -1 ? cookie : cookie.substring(0, eq).trim();
		String value = eq == -1 ? "" : cookie.substring(eq + 1);
		if (names.contains(name)) {
			return true;
		}
		for (String part : values) {
			if (value.contains(part)) {
				return true;
			}
		}
		return false;
	}

	private static String join(List<String> cookies) {
		return String.join("; ", cookies);
	}

	/**
	 * Splits on commas, trims each item and drops blanks, so a null or empty setting gives an
	 * empty list.
	 */
	private static List<String> list(String text) {
		List<String> list = new ArrayList<>();
		if (text != null) {
			for (String item : text.split(",")) {
				if (!item.trim().isEmpty()) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}
}
