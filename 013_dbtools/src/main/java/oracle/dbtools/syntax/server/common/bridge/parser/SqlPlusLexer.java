/*
 * Splits a command line into words, '=' signs, quoted strings and single punctuation characters,
 * and drops whitespace. The token grammar is a rule table on the generic Lexer, keyed on the type
 * of the previous token. Each token type's matches decides both whether it can start at a code
 * point and whether the token in progress can take the next one. KeyWord then finds a command word
 * among the resulting tokens, optionally accepting an abbreviation.
 */
package oracle.dbtools.syntax.server.common.bridge.parser;

import static oracle.dbtools.syntax.server.common.bridge.parser.SqlPlusLexer.Token.Type.CHARACTER;
import static oracle.dbtools.syntax.server.common.bridge.parser.SqlPlusLexer.Token.Type.EQUALS;
import static oracle.dbtools.syntax.server.common.bridge.parser.SqlPlusLexer.Token.Type.QUOTED;
import static oracle.dbtools.syntax.server.common.bridge.parser.SqlPlusLexer.Token.Type.WHITESPACE;
import static oracle.dbtools.syntax.server.common.bridge.parser.SqlPlusLexer.Token.Type.WORD;

import java.util.Locale;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import oracle.dbtools.syntax.utils.core.CharSequenceTrait;
import oracle.dbtools.syntax.utils.core.Text;

public class SqlPlusLexer implements Lexer<SqlPlusLexer.Token> {

    /**
     * After a WORD only whitespace or '=' may follow, and QUOTED or CHARACTER must be followed by
     * whitespace or the end of input; anything else throws LexerException. After whitespace, WORD
     * is tried before EQUALS, QUOTED and CHARACTER, so '=' and quotes never become CHARACTER.
     * Example: SET x='a b' yields WORD SET, WHITESPACE, WORD x, EQUALS and QUOTED 'a b'.
     */
    private final Lexer<Token> lexer = Lexer.<Token>tokenFactory(Token::build)
            .expectFirst(WORD)
            .when(WORD).expectAnyOf(WHITESPACE, EQUALS)
            .when(WHITESPACE).expectAnyOf(WORD, EQUALS, QUOTED, CHARACTER)
            .when(EQUALS).expectAnyOf(WHITESPACE, WORD, QUOTED)
            .when(QUOTED).expect(WHITESPACE)
            .when(CHARACTER).expect(WHITESPACE)
            .build();

    @Override
    public Stream<Token> parse(final IntStream input) {
        // Whitespace tokens are still lexed, because the rules depend on them as the previous
        // token; they are removed only from the result.
        return lexer.parse(input).filter(token -> !Token.Type.WHITESPACE.equals(token.type()));
    }

    public static class Token implements Lexer.Token {

        private final Lexer.Token delegate;

        Token(final Lexer.Token delegate) {
            this.delegate = delegate;
        }

        /**
         * Used as the token factory, so every token from the inner lexer is wrapped in this type
         * and type() can cast back to the enum.
         */
        static Token build(final Lexer.Token.Builder delegate) {
            return new Token(Lexer.Token.build(delegate));
        }

        @Override
        public Type type() {
            // The cast holds because the rules above only create tokens of these enum types.
            return (Type) delegate.type();
        }

        @Override
        public String toString() {
            return delegate.toString();
        }

        public enum Type implements Lexer.Token.Type {
            CHARACTER,
            WORD, 
            WHITESPACE,
            EQUALS,
            QUOTED
            ;

            /**
             * True once the text is a closed quote, for example '' or 'ab'. A closing quote that
             * directly follows another quote, as in 'a'', does not count as closing. The closing
             * quote must be the same character as the opening quote.
             */
            private static boolean isTerminatedQuotedText(final String text) {
                // For 'ab' (length 4) the first and last characters are both the quote and the
                // second to last is b, so the result is true. For 'a'' the second to last is a
                // quote, so the result is false and the token keeps growing.
                final int length = text.length();
                switch (length) {
                    case 0: return false;
                    case 1: return false;
                    case 2: return (text.charAt(0) == text.charAt(1));
                    default:
                        return (text.charAt(0) == text.charAt(length - 1)) && (text.charAt(0) != text.charAt(length - 2));
                }
            }

            @Override
            public boolean matches(Lexer.Context<?> context) {
                switch (this) {
                    case CHARACTER:
                        return inCharacter(context);
                    case WHITESPACE:
                        return inWhitespace(context);
                    case EQUALS:
                        return inEquals(context);
                    case QUOTED:
                        return inQuoted(context);
                    default:
                        return inWord(context);
                }
            }

            /**
             * Accepts ASCII letters, ASCII digits, '_' and '&'; any other code point, including
             * non-ASCII letters, ends a word.
             */
            private boolean inWord(final Lexer.Context<?> context) {
                final int current = context.current();
                return  (current >=  97) && (current <= 122) ||
                        (current >=  65) && (current <=  90) ||
                        (current >=  48) && (current <=  57) ||
                        (current ==  95) || (current ==  38) ;
            }

            /**
             * When starting (text null), only a single or double quote opens the token. While
             * growing, each code point is accepted until the text so far is a closed quote, so the
             * closing quote is included and the code point after it ends the token. At the end of
             * input an unclosed quote is still emitted.
             */
            private boolean inQuoted(final Lexer.Context<?> context) {
                final int current = context.current();
                final String text = context.text();
                if (null == text) {
                    return ('\'' == current) || ('\"' == current);
                }
                final boolean terminated = isTerminatedQuotedText(text);
                return !terminated;
            }

            private boolean inEquals(final Lexer.Context<?> context) {
                // length() <= 0 holds only when starting, so an EQUALS token is always a single
                // '='. A second '=' right after it matches none of the types allowed after EQUALS,
                // so it throws.
                return '=' == context.current() && context.length() <= 0;
            }

            private boolean inWhitespace(final Lexer.Context<?> context) {
                return Character.isWhitespace(context.current());
            }

            private boolean inCharacter(final Lexer.Context<?> context) {
                final int current = context.current();
                // A single code point that is not whitespace, a letter, a digit or a single quote;
                // the length test limits the token to one code point.
                return !Character.isWhitespace(current) && !Character.isLetterOrDigit(current) && '\'' != current && context.length() <= 0;
            }
        }
    }

    /**
     * A command word with an optional minimum abbreviation length; -1 means the full word is
     * required.
     */
    public static class KeyWord implements CharSequenceTrait {

        private final String name;
        private final int abbreviation;

        private KeyWord(final String name, final int abbreviation) {
            // Upper-cased with Locale.ROOT, so the comparison does not depend on the default
            // locale.
            this.name = name.toUpperCase(Locale.ROOT);
            this.abbreviation = abbreviation;
        }

        public static KeyWord of(final String text) {
            return of(text, -1);
        }

        public static KeyWord of(final String text, final int abbreviation) {
            return new KeyWord(text, abbreviation);
        }

        /**
         * Returns the position, counted over all tokens of the iterable and not only words, of the
         * first WORD that matches, or -1. Example: of("DESCRIBE", 4) matches desc at length 4 and
         * describe, but not des or describes.
         */
        public int indexOf(final Iterable<? extends Token> tokens) {
            int index = 0;
            for (Token token : tokens) {
                if (WORD.equals(token.type())) {

                    final String tokenName = Text.upperCase(token.toString());
                    final int length = tokenName.length();

                    // Without an abbreviation, only an exact, case-insensitive match counts.
                    if ((-1 == abbreviation || length >= name.length()) && name.equals(tokenName) )  {
                        return index;
                    }

                    // A prefix matches only when an abbreviation is allowed and the word is at
                    // least as long as the abbreviation value.
                    if (-1 != abbreviation && length >= abbreviation && name.startsWith(tokenName)) {
                        return index;
                    }
                }
                ++index;
            }
            return -1;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
