/*
 * Edits a private copy of a pattern's token list and inserts separators so that segments never run
 * together. It builds through the parser's type choice, so a kept glob still yields a glob
 * pattern.
 */
package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a token pattern by adding and removing segments.
 */
final class TokenPatternBuilder implements RoutePattern.Builder {

	private final List<PathToken> tokens;

	TokenPatternBuilder(final List<PathToken> tokens) {
		this.tokens = new ArrayList<>(tokens);
	}

	/**
	 * Removes the last segment together with the separator before it, keeping a trailing
	 * separator: {@code /a/b/} and {@code /a/b} both become {@code /a/}.
	 */
	@Override
	public RoutePattern.Builder pop() {
		// Further traces: '/a' becomes empty, and '/a/' also becomes empty, since both its segment
		// and its trailing separator are removed.
		final boolean trailing = !tokens.isEmpty() && tokens.get(tokens.size() - 1).type() == PathToken.Type.SEPARATOR;
		if (trailing) {
			tokens.remove(tokens.size() - 1);
		}
		if (!tokens.isEmpty()) {
			tokens.remove(tokens.size() - 1);
		}
		if (!tokens.isEmpty() && tokens.get(tokens.size() - 1).type() != PathToken.Type.SEPARATOR) {
			tokens.add(PathToken.separator());
		}
		return this;
	}

	@Override
	public RoutePattern.Builder literal(final String text) {
		separate();
		tokens.add(PathToken.literal(text));
		return this;
	}

	@Override
	public RoutePattern.Builder parameter(final String name) {
		separate();
		tokens.add(PathToken.parameter(name, null));
		return this;
	}

	@Override
	public RoutePattern.Builder parameter(final RoutePattern.ParameterModifier modifier, final Iterable<String> names) {
		separate();
		tokens.add(PathToken.compoundParameter(new ArrayList<>(toList(names)), modifier));
		return this;
	}

	@Override
	public RoutePattern.Builder separator() {
		// Added even after another separator, so calling this twice gives two separators.
		tokens.add(PathToken.separator());
		return this;
	}

	@Override
	public RoutePattern build() {
		return RoutePatternParser.pattern(tokens);
	}

	private void separate() {
		// No separator goes first, since the leading slash is never a token: literal 'a' and then
		// parameter 'id' on an empty builder give '/a/:id'.
		if (!tokens.isEmpty() && tokens.get(tokens.size() - 1).type() != PathToken.Type.SEPARATOR) {
			tokens.add(PathToken.separator());
		}
	}

	private static List<String> toList(final Iterable<String> names) {
		final List<String> list = new ArrayList<>();
		for (final String name : names) {
			list.add(name);
		}
		return list;
	}
}
