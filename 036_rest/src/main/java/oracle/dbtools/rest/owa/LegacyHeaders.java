/*
 * Copies every request header into an immutable multimap keyed by its CGI style name, keeping each
 * of a header's values as a separate entry.
 */
package oracle.dbtools.rest.owa;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The request headers under the names gateways that pass headers as CGI variables give them: HTTP_
 * followed by the header name, upper cased, with hyphens as underscores. For example
 * {@code X-Forwarded-For} is {@code HTTP_X_FORWARDED_FOR}.
 */
final class LegacyHeaders {

	private LegacyHeaders() {
	}

	static MultiMap<String, String> legacyHeaders(HttpServletRequest request) {
		ImmutableMultiMap.Builder<String, String> headers = Immutables.multiMaps().builder();
		Enumeration<String> names = request.getHeaderNames();
		// The servlet API may return null for the header names when the container does not allow
		// reading them, which yields an empty map.
		while (names != null && names.hasMoreElements()) {
			String name = names.nextElement();
			// Names that differ only in letter case or in hyphen against underscore, such as
			// x-token and X_TOKEN, share one key, and their values are gathered under it.
			String legacyName = "HTTP_" + name.toUpperCase(Locale.ROOT).replace('-', '_');
			Enumeration<String> values = request.getHeaders(name);
			while (values != null && values.hasMoreElements()) {
				headers.add(legacyName, values.nextElement());
			}
		}
		return headers.build();
	}
}
