/*
 * Turns text into a lazy stream of tokens, producing one token per tryAdvance: punctuation, line
 * ends, whitespace runs, comments, and quoted and unquoted atoms. Each token records the line and
 * column where it starts. The spliterator then moves the column on by the token's length, or to
 * the next line at column 0 after an EOL. A PushbackReader lets the scanners read past a token's
 * end and push characters back so the next token starts with them. I/O failures become syntax
 * exceptions at the current position.
 */
package oracle.dbtools.core.tns;

import static java.util.stream.StreamSupport.stream;
import static oracle.dbtools.core.tns.Token.unescape;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Spliterators.AbstractSpliterator;
import java.util.function.Consumer;
import java.util.stream.Stream;

import lombok.val;
import oracle.dbtools.core.io.InputOutputStreams;
import oracle.dbtools.core.tns.OracleConfiguration.Position;
import oracle.dbtools.core.tns.OracleConfiguration.SyntaxError;
import oracle.dbtools.core.tns.Token.Type;
import oracle.dbtools.core.util.Throwables;

class Lexer {

	private final static char CR = '\r';
	private final static char LF = '\n';
	
	private final static String CRLF = new String(new char[] { CR, LF });
	
	private static boolean matches(final int character, final int... candidates) {
		for (final int candidate : candidates) {
			if (candidate == character) {
				return true;
			}
		}
		return false;
	}

	private static class TokenSpliterator extends AbstractSpliterator<Token> {

		private final PushbackReader text;
		private int line;
		private int column;

		protected TokenSpliterator(final Reader text) {
			super(Long.MAX_VALUE, IMMUTABLE | ORDERED);
			// The capacity bounds how many characters can be pushed back at once, for example an
			// unquoted atom's trailing whitespace plus its terminator.
			this.text = new PushbackReader(text, 1024);
		}

		@Override
		public boolean tryAdvance(Consumer<? super Token> action) {
			try {
				// The token takes its position from line and column before they are updated below,
				// so it records its start.
				final Token token = nextToken();
				if (token == null) {
					return false;
				}
				if (Token.Type.EOL == token.type()) {
					line++;
					column = 0;
				} else {
					column += token.length();
				}
				action.accept(token);
				return true;
			} catch (final IOException e) {
				final Position position = position();
				final SyntaxError error = SyntaxError.of(position, Throwables.message(e));
				throw OracleConfigurationSyntaxException.of(error, e);
			}
		}

		private Token nextToken() throws IOException {
			final int c = text.read();
			switch (c) {
			case '=':
				return eq();
			case ')':
				return endPair();
			case '(':
				return beginPair();
			case LF:
				return eol();
			case CR:
				// A lone CR is whitespace, while CR followed by LF forms one EOL token.
				return whitespaceOrEol(c);
			case ',':
				return separator();
			case '"':
				return quotedAtom('"');
			case '\'':
				return quotedAtom('\'');
			case -1:
				return eos();
			case '#':
				return comment();
			default:
				// Every character not matched above and not whitespace starts an unquoted atom.
				if (CodePointValidator.WHITESPACE.test(c)) {
					return whitespace(c);
				} else {
					return unquotedAtom(c);
				}
			}
		}

		private Token whitespaceOrEol(final int firstCharacter) throws IOException {
			final int next = text.read();
			if (LF == next) {
				return eol(CRLF);
			} else {
				// End of input is not pushed back, because unread(-1) would insert a character.
				if (next != -1) {
					text.unread(next);
				}
				return whitespace(firstCharacter);
			}
		}

		private Token endPair() {
			return token(Type.END);
		}

		private Token separator() {
			return token(Type.SEPARATOR);
		}

		private Token eq() {
			return token(Type.EQ);
		}

		interface TerminatingAction {
			void accept(int character) throws IOException;
		}
		
		/**
		 * Reads the next collection of unicode codepoints that conform to the
		 * relevant criteria and returns it. The specified terminator action is called
		 * once the condition is not met.
		 * 
		 * @param condition  The condition to match
		 * @param terminated Action to take when the condition is no longer matched.
		 * @return The String built from the codepoints that meet the condition
		 * @throws IOException If thrown by the underlying reader
		 */

		private String readWhile(final CodePointValidator condition, final TerminatingAction terminated) throws IOException {
			final StringBuilder buffer = new StringBuilder();
			// The first failing character goes to terminated, which pushes it back with
			// text::unread or discards it, as for a closing quote.
			for (int c = text.read(); c != -1; c = text.read()) {
				if (!condition.test(c)) {
					terminated.accept(c);
					break;
				}
				buffer.appendCodePoint(c);
			}
			return buffer.toString();
		}
		
		/**
		 * The comment and whitespace readers stop at LF, so a CR before it lands in their text. If
		 * the text ends in CR and LF follows, the CR is dropped and LF then CR are pushed back;
		 * pushback is last-in-first-out, so CR is read next. For "# x\r\n", the comment text
		 * becomes " x" and the next token is a "\r\n" EOL.
		 */
		private String detectCRLF(final String input) throws IOException {
			String trimmed = input;
			final int len = trimmed.length();
			if (len > 0 && CR == input.charAt(len - 1)) {
				final int next = text.read();
				if (LF == next) {
					trimmed = trimmed.substring(0, trimmed.length() - 1);
					text.unread(next);
					text.unread(CR);
				} else if (next != -1) {
					text.unread(next);
				}
			}
			return trimmed;
		}

		/**
		 * The text excludes the '#', which nextToken already consumed, and runs to the end of the
		 * line.
		 */
		private Token comment() throws IOException {
			final String comment = detectCRLF(readWhile(CodePointValidator.NO_NEW_LINE, text::unread));
			return token(Type.COMMENT, comment);
		}

		private Token eos() {
			return null;
		}

		private Token eol() {
			return eol("\n");
		}

		private Token eol(final CharSequence text) {
			return token(Type.EOL, text);
		}

		private Token beginPair() {
			return token(Type.BEGIN);
		}

		/**
		 * Trailing whitespace is pushed back from the end so it is reread in order as a whitespace
		 * token. For "abc  =", the atom is "abc". The first character is never whitespace, so the
		 * loop stops at index 0 at the latest.
		 */
		private Token unquotedAtom(final int firstCharacter) throws IOException {
			text.unread(firstCharacter);
			final String atom = readWhile(CodePointValidator.UNQUOTED, text::unread);
			int pos = atom.length() - 1;
			final int end = pos;
			while (Character.isWhitespace(atom.charAt(pos))) {
				text.unread(atom.charAt(pos));
				pos--;
			}
			if (pos < end) {
				return token(Type.UNQUOTED_ATOM, atom.substring(0, pos + 1));
			} else {
				return token(Type.UNQUOTED_ATOM, atom);
			}
		}

		private Token whitespace(final int firstCharacter) throws IOException {
			text.unread(firstCharacter);
			final String whitespace = detectCRLF(readWhile(CodePointValidator.WHITESPACE, text::unread));
			return token(Type.WHITESPACE, whitespace);
		}

		private Token quotedAtom(final int quoteMark) throws IOException {
			final Quoted condition = new Quoted(quoteMark);
			// The closing quote is consumed and dropped; without one, reading continues to the end
			// of input.
			final String atom = unescape(readWhile(condition, c -> {
			}), quoteMark);
			final Type type = quoteMark == '\'' ? Type.SINGLE_QUOTED_ATOM : Type.DOUBLE_QUOTED_ATOM;
			return token(type, atom);
		}

		private Token token(final Type type) {
			return token(type, null);
		}

		private Token token(final Type type, final CharSequence text) {
			// The position is taken before tryAdvance advances the column, so it marks the token's
			// start.
			final val token = Token.builder().type(type).position(position());
			if (text != null) {
				token.text(text);
			}
			return token.build();
		}

		private Position position() {
			return Position.of(line, column);
		}

	}

	Stream<Token> parse(final CharSequence text) {
		// A CharSequence is wrapped as a Reader and lexed the same way.
		return parse(InputOutputStreams.instance().asReader(text));
	}

	Stream<Token> parse(final Reader text) {
		return stream(new TokenSpliterator(text), false);
	}

}
