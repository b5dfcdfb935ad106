/*
 * Groups a stream of lexer tokens into configuration entries. One EntryGatherer receives every
 * token in order: it checks the token's characters, buffers it, and decides whether the buffer now
 * holds a complete entry. An entry is complete when its parentheses balance back to zero, when a
 * line holds one name = value without parentheses, or when a value follows a closing parenthesis.
 * Syntax errors go to the supplied handler and the tokens keep flowing. Once the tokens run out,
 * whatever non-blank tokens remain are emitted as a final entry.
 */
package oracle.dbtools.core.tns;

import java.io.Reader;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.stream.Stream;

import lombok.val;
import oracle.dbtools.core.collections.Iterables;
import oracle.dbtools.core.collections.Slice;
import oracle.dbtools.core.tns.OracleConfiguration.Entry;
import oracle.dbtools.core.tns.OracleConfiguration.Position;
import oracle.dbtools.core.tns.OracleConfiguration.SyntaxError;
import oracle.dbtools.core.tns.Token.Type;
import oracle.dbtools.core.util.Throwables;

class EntryParser {

	private final Lexer lexer;

	private EntryParser(final Lexer lexer) {
		this.lexer = lexer;
	}

	static EntryParser of(final Lexer lexer) {
		return new EntryParser(lexer);
	}

	private static class EntryGatherer {

		private final Consumer<OracleConfigurationSyntaxException> onSyntaxError;
		private final TokenBuffer tokens;
		/**
		 * Count of parentheses open in the current entry: BEGIN adds one, END subtracts one, and
		 * returning to zero emits the entry.
		 */
		private int depth;

		EntryGatherer(final Consumer<OracleConfigurationSyntaxException> onSyntaxError) {
			this.onSyntaxError = onSyntaxError;
			tokens = new TokenBuffer();
		}

		/**
		 * Only tokens accepted by Token.isSemantic count toward entry boundaries, so other
		 * buffered tokens cannot affect them.
		 */
		private Slice<Token> semanticTokens() {
			return tokens.stream().filter(Token::isSemantic).collect(Slice.toSlice());
		}

		/**
		 * Called before the current token is buffered, so this is the semantic token that precedes
		 * it.
		 */
		private Token previousToken() {
			final val semanticTokens = semanticTokens();
			return semanticTokens.isEmpty() ? null : semanticTokens.last();
		}
		
		/**
		 * Columns advance by code point from the token's start, so the error points at the
		 * offending character. For example, a token starting at column 4 whose third code point
		 * fails is reported at column 6. Tokens without text are not checked. The exception thrown
		 * here is caught in parseNextEntry.
		 */
		private void validate(final Token token) {
			final val text = token.text();
			if (text != null) {
				final IntConsumer validator = new IntConsumer() {
					private int column = token.start().column();
								
					@Override
					public void accept(final int c) {
						if (token.type().validator.test(c)) {
							column++;
						} else {
							final val errorPosition = Position.of(token.start().line(), column);
							final String pattern = "Character: {0} is not permitted in token of type: {1}";
							final String message = MessageFormat.format(pattern, Character.toString(c),
									token.type().name());
							final SyntaxError error = SyntaxError.of(errorPosition, message);
							throw OracleConfigurationSyntaxException.of(error);
						}
					}
				};

				text.codePoints().forEach(validator);
			}
		}

		/**
		 * The malformed check runs before the token is buffered, so a value that starts a new
		 * entry is left out of the entry emitted for the previous tokens. It then opens the fresh
		 * buffer.
		 */
		Stream<Entry> parseNextEntry(final Token token) {
			Entry entry = null;
			try {
				entry = checkForMalformedEntry(token);
				validate(token);
				tokens.add(token);
				switch (token.type()) {
				case EOL:
					if (entry == null) {
						entry = checkForSingleLineEntry(token);
					}
					break;
				case BEGIN:
					depth++;
					break;
				case END:
					depth--;
					if (depth == 0) {
						entry = emitEntry();
					}
					break;
				default:
					break;
				}
				// If validation fails after checkForMalformedEntry emitted an entry, the failing
				// token is not buffered, but the final return still delivers that entry.
				if (entry != null) {
					return Stream.of(entry);
				}
			} catch (final OracleConfigurationSyntaxException e) {
				onSyntaxError.accept(e);
			}
			return entry != null ? Stream.of(entry) : Stream.empty();
		}

		private Entry checkForMalformedEntry(final Token token) {
			final Token previous = previousToken();
			if (token.isValue() && previous != null && previous.type() == Type.END) {
				// A value directly after a closing parenthesis starts a new entry,
				// so emit what has been gathered so far
				return emitEntry();
			}
			return null;
		}

		/**
		 * Emits only when every semantic token lies on this line, an '=' is present, and the
		 * tokens after the first '=' are non-empty and contain no parenthesis. So "A = b" is
		 * emitted at its line end, while "A =" and "A = (" keep gathering.
		 */
		private Entry checkForSingleLineEntry(final Token token) {
			final val line = token.start().line();
			final val tokens = semanticTokens();
			final val equals = Iterables.indexOf(tokens, t -> t.type() == Type.EQ);
			final boolean allSameLine = tokens.stream().filter(t -> t.start().line() == line).count() == tokens.size();
			if (allSameLine && equals != -1) {
				final val rhs = tokens.slice(equals + 1);
				final boolean noNesting = rhs.stream()
						.noneMatch(t -> t.type() == Type.BEGIN || t.type() == Type.END);
				if (!rhs.isEmpty() && noNesting) {
					return emitEntry();
				}
			}
			return null;
		}

		/**
		 * Hands over every buffered token, not only the semantic ones, then clears the buffer and
		 * resets the depth for the next entry.
		 */
		private Entry emitEntry() {
			final val entry = Entry.of(tokens.slice());
			tokens.clear();
			depth = 0;
			return entry;
		}

		/**
		 * Returns null when nothing non-blank remains, which stops the generate/takeWhile in
		 * parse. Because emitEntry clears the buffer, the call after an emitted entry returns
		 * null.
		 */
		Entry lastEntry() {
			final val tokens = this.tokens.trim();
			if (tokens.isEmpty()) {
				return null;
			}
			return emitEntry();
		}
	}

	EntryStream parse(final Stream<Token> content,
			final Consumer<OracleConfigurationSyntaxException> onSyntaxError) {
		final val gatherer = new EntryGatherer(onSyntaxError);
		final Stream<Entry> entries = content.flatMap(gatherer::parseNextEntry);
		// Stream.concat drains the token-driven entries first, so lastEntry runs only after every
		// token has passed through the gatherer.
		final Stream<Entry> lastEntry = Stream.generate(gatherer::lastEntry).takeWhile(Objects::nonNull);
		return EntryStream.of(Stream.concat(entries, lastEntry), onSyntaxError);
	}

	public EntryStream parse(final Reader content,
			final Consumer<OracleConfigurationSyntaxException> onSyntaxError) {
		final Stream<Token> tokens = lexer.parse(content);
		return parse(tokens, onSyntaxError);
	}

	/**
	 * Throwables::raise is used as the error handler in place of a caller-supplied one.
	 */
	public EntryStream parse(final CharSequence content) {
		final Stream<Token> tokens = lexer.parse(content);
		return parse(tokens, Throwables::raise);
	}

}
