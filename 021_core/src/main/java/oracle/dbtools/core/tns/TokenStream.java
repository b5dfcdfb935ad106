/*
 * Wraps an immutable copy of a token list so it can be read as a slice and as a character
 * sequence. Every stream is built through of(), which reuses an existing stream or the shared
 * empty one instead of copying again. Slicing, filtering and trimming all return new streams
 * through of(), so the original is never changed. The text from join() is computed on first use
 * and then cached.
 */
package oracle.dbtools.core.tns;

import java.util.function.Predicate;

import oracle.dbtools.core.collections.Slice;
import oracle.dbtools.core.text.CharSequenceTrait;

class TokenStream extends Slice.Base<Token> implements CharSequenceTrait {
	private static final TokenStream EMPTY = new TokenStream(Slice.empty());

	private final Slice.Immutable<Token> tokens;
	/**
	 * Filled lazily by toString(); safe to cache because the token list never changes.
	 */
	private transient String text;

	private TokenStream(Slice.Immutable<Token> tokens) {
		this.tokens = tokens;
	}

	static TokenStream of(Slice<? extends Token> tokens) {
		// Already immutable, so it is returned as is without a copy.
		if (tokens instanceof TokenStream) return (TokenStream) tokens;

		if (tokens.isEmpty()) return EMPTY;

		return new TokenStream(Slice.Immutable.copyOf(tokens));
	}

	private static boolean isTrimmable(Token token) {
		return token.type() == Token.Type.WHITESPACE || token.type() == Token.Type.EOL;
	}

	@Override
	public Token get(int index) throws IndexOutOfBoundsException {
		return tokens.get(index);
	}

	TokenStream filter(Predicate<? super Token> predicate) {
		return of(tokens.stream().filter(predicate).collect(Slice.toSlice()));
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public int size() {
		return tokens.size();
	}

	@Override
	public TokenStream slice() {
		return this;
	}

	@Override
	public TokenStream slice(int offset, int length) {
		return of(tokens.slice(offset, length));
	}

	@Override
	public TokenStream slice(int offset) {
		return slice(offset, tokens.size() - offset);
	}

	@Override
	public String toString() {
		if (text == null) {
			text = join();
		}
		return text;
	}

	TokenStream trim() {
		int length = size();
		int start = 0;
		while(start < length && isTrimmable(get(start))) start++;
		while(start < length && isTrimmable(get(length - 1))) length--;
		// Strips leading and trailing WHITESPACE and EOL tokens, and returns this when nothing was
		// stripped. For example, [WHITESPACE, A, EOL] gives start 1 and length 2, so slice(1, 1)
		// holds only A.
		TokenStream trimmed = start <= 0 && length >= size() ? this : slice(start, length - start);
		return trimmed;
	}

	OracleConfiguration.Position start() {
		// An empty stream has no position, so callers must handle null.
		if (isEmpty()) return null;
		return get(0).start();
	}

	public OracleConfiguration.Position end() {
		if (isEmpty()) return null;
		return get(size() - 1).end();
	}
}
