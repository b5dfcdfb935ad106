/*
 * Holds a pattern's tokens in a private unmodifiable copy, so later changes to the caller's list
 * do not reach the pattern, and exposes first, last and size for matching; equality follows the
 * token list.
 */
package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.common.util.TailedIterable;

/**
 * The immutable token list of a pattern.
 */
final class PathTokens implements TailedIterable<PathToken> {

	private final List<PathToken> tokens;

	PathTokens(final List<PathToken> tokens) {
		this.tokens = Collections.unmodifiableList(new ArrayList<>(tokens));
	}

	@Override
	public PathToken first() {
		// Null rather than an exception for an empty list, which is what the pattern '/' parses
		// to.
		return tokens.isEmpty() ? null : tokens.get(0);
	}

	@Override
	public PathToken last() {
		return tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
	}

	@Override
	public int size() {
		return tokens.size();
	}

	@Override
	public Iterator<PathToken> iterator() {
		return tokens.iterator();
	}

	List<PathToken> list() {
		return tokens;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof PathTokens && tokens.equals(((PathTokens) obj).tokens);
	}

	@Override
	public int hashCode() {
		return tokens.hashCode();
	}

	@Override
	public String toString() {
		return tokens.toString();
	}
}
