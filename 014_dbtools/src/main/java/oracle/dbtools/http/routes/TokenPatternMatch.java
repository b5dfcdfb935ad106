/*
 * Keeps the matched pattern's tokens, the raw path and the query parameters, and extracts
 * parameter values only when they are first asked for. Raw and decoded values are built
 * separately, and each is cached in its own volatile field.
 */
package oracle.dbtools.http.routes;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The match of a token pattern. Parameter values are extracted from the path only when asked for.
 */
final class TokenPatternMatch implements RoutePatternMatch {

	private final Iterable<PathToken> tokens;
	private final String path;
	private final MultiMap<String, String> queryParameters;
	private volatile ImmutableMultiMap<String, String> raw;
	private volatile ImmutableMultiMap<String, String> decoded;

	TokenPatternMatch(final Iterable<PathToken> tokens, final String path, final MultiMap<String, String> queryParameters) {
		this.tokens = tokens;
		this.path = path;
		this.queryParameters = queryParameters;
	}

	@Override
	public MultiMap<String, String> parameters() {
		if (raw == null) {
			raw = decode(false);
		}
		return raw;
	}

	@Override
	public MultiMap<String, String> parameters(final boolean decode) {
		if (!decode) {
			return parameters();
		}
		if (decoded == null) {
			decoded = decode(true);
		}
		return decoded;
	}

	@Override
	public MultiMap<String, String> queryParameters() {
		return queryParameters;
	}

	@Override
	public String path() {
		return path;
	}

	private ImmutableMultiMap<String, String> decode(final boolean decode) {
		final ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
		// Starts at 1 to step over the leading slash. Each token consumes its part of the path and
		// returns the next offset, or -1 to stop early.
		int offset = 1;
		for (final PathToken token : tokens) {
			offset = token.decode(decode, path, offset, parameters);
			if (offset == -1) {
				break;
			}
		}
		return parameters.build();
	}

	@Override
	public String toString() {
		// Printing a match computes and caches the raw parameters.
		return "TokenPatternMatch [path=" + path + ", parameters=" + parameters() + "]";
	}
}
