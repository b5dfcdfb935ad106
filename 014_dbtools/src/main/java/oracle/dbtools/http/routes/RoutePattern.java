/*
 * Defines what all route patterns share: ordering by specificity, matching a request or a raw path
 * to a match or null, and deriving a new pattern through a builder. ParameterModifier maps the
 * modifier symbol at the end of a parameter segment, and Builder edits a copy of a pattern's
 * segments.
 */
package oracle.dbtools.http.routes;

import oracle.dbtools.http.servlet.UriRequest;

/**
 * A parsed path template, such as {@code /items/:id}, {@code /files/*} or {@code /docs/:path*}.
 * <p>
 * The natural order puts the more specific of two patterns first: where two patterns first differ,
 * a literal character ranks before a parameter, a parameter before an optional parameter, an
 * optional parameter before an eager one, and an eager parameter before a glob. So when several
 * patterns match a path, the first in this order is the best match.
 */
public interface RoutePattern extends Comparable<RoutePattern> {

	/**
	 * Modifiers of a parameter token.
	 */
	enum ParameterModifier {
		/**
		 * {@code :name?} also matches an empty segment.
		 */
		OPTIONAL('?'),
		/**
		 * {@code :name*} matches the rest of the path, slashes included.
		 */
		EAGER('*');

		/**
		 * The character written after a parameter name in pattern text.
		 */
		private final char symbol;

		ParameterModifier(char symbol) {
			this.symbol = symbol;
		}

		public char symbol() {
			return symbol;
		}

		/**
		 * Looks up a modifier by its symbol. Any other character gives null, which the parser
		 * reads as no modifier, so ':id' keeps its last letter.
		 */
		static ParameterModifier from(char symbol) {
			for (ParameterModifier modifier : values()) {
				if (modifier.symbol == symbol) {
					return modifier;
				}
			}
			return null;
		}
	}

	/**
	 * Builds a pattern from an existing one.
	 */
	interface Builder {
		/**
		 * Removes the last segment, e.g. {@code /a/b/} becomes {@code /a/}.
		 */
		Builder pop();

		/**
		 * Appends a literal segment.
		 */
		Builder literal(String text);

		/**
		 * Appends a parameter segment.
		 */
		Builder parameter(String name);

		/**
		 * Appends a compound parameter segment holding several comma separated values.
		 */
		Builder parameter(ParameterModifier modifier, Iterable<String> names);

		/**
		 * Appends a trailing separator.
		 */
		Builder separator();

		RoutePattern build();
	}

	/**
	 * True if the pattern ends with a separator, i.e. names a collection of resources.
	 */
	boolean isCollection();

	/**
	 * Matches the path of the request below its context path.
	 *
	 * @return the match, or null if the path does not match
	 */
	RoutePatternMatch matches(UriRequest uri);

	/**
	 * Matches a raw (not decoded) path, which starts with a slash.
	 *
	 * @return the match, or null if the path does not match
	 */
	RoutePatternMatch matches(String path);

	/**
	 * Starts a builder seeded with this pattern's segments; URI templates throw
	 * UnsupportedOperationException instead.
	 */
	Builder modify();

	/**
	 * The tokens of the pattern. A pattern that is not made of path tokens has none.
	 */
	Iterable<PathToken> tokens();
}
