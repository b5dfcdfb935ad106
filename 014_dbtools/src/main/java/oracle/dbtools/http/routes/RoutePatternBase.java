/*
 * Gives every pattern one ordering and one equality through a canonical character array, and
 * leaves the matching itself to subclasses. Both public matches methods normalize their input to a
 * raw path that starts with a slash. They then call the protected matches with the query
 * parameters, which are empty for a bare path.
 */
package oracle.dbtools.http.routes;

import java.util.Arrays;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Orders, compares and matches patterns through their canonical expansion: the pattern text with
 * every parameter and glob replaced by a placeholder character that ranks below any literal
 * character.
 */
abstract class RoutePatternBase implements RoutePattern {

	private final char[] canonical;

	protected RoutePatternBase(final char[] canonical) {
		this.canonical = canonical;
	}

	/**
	 * Where the canonical expansions first differ, the higher character is the more specific and
	 * sorts first; where one is a prefix of the other the longer sorts first. Patterns with the
	 * same expansion, such as {@code /a/:x} and {@code /a/:y}, are ordered by their text.
	 */
	@Override
	public int compareTo(final RoutePattern o) {
		if (this == o) {
			return 0;
		}
		if (o instanceof RoutePatternBase) {
			final char[] other = ((RoutePatternBase) o).canonical;
			final int n = Math.min(canonical.length, other.length);
			for (int i = 0; i < n; ++i) {
				if (canonical[i] != other[i]) {
					// Example: where one expansion has a literal 'x' and the other has the lower
					// placeholder at the first differing position, the literal pattern gets a
					// negative result and sorts first.
					return other[i] - canonical[i];
				}
			}
			if (canonical.length != other.length) {
				// For 'a/b/' against 'a/b' the longer one gets a negative result and sorts first.
				return other.length - canonical.length;
			}
		}
		return toString().compareTo(o.toString());
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RoutePatternBase)) {
			return false;
		}
		final RoutePatternBase other = (RoutePatternBase) obj;
		return Arrays.equals(canonical, other.canonical) && toString().equals(other.toString());
	}

	@Override
	public int hashCode() {
		// Hashing the text alone stays consistent with equals, since equal patterns always have
		// equal text.
		return toString().hashCode();
	}

	@Override
	public RoutePatternMatch matches(final UriRequest uri) {
		String path = uri.getRawPathInfo();
		if (path == null || path.isEmpty()) {
			path = "/";
		}
		return matches(path, uri.getQueryParameters());
	}

	@Override
	public RoutePatternMatch matches(final String path) {
		// For example, 'items/3' becomes '/items/3', and null or empty becomes '/'.
		final String text = path == null || path.isEmpty() ? "/" : (path.charAt(0) == '/' ? path : "/" + path);
		return matches(text, Immutables.multiMaps().<String, String>empty());
	}

	/**
	 * Matches a raw path that starts with a slash.
	 */
	protected abstract RoutePatternMatch matches(String rawPath, MultiMap<String, String> queryParameters);
}
