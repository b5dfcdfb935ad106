/*
 * Unchecked exception thrown while lexing when a rule fires but none of its expected token types
 * accepts the current code point. It records the offset, the code point read and the types
 * expected.
 */
package oracle.dbtools.syntax.server.common.bridge.parser;

import java.util.Arrays;
import java.util.List;

import oracle.dbtools.syntax.server.common.bridge.parser.Lexer.Token;

public class LexerException extends IllegalStateException {

    private final int offset;
    private final int actual;
    private final List<Token.Type> expected;

    /**
     * Example: offset 3, actual '=' and an expected enum type WORD give the message "Unexpected
     * token: = at offset: 3 expected one of: [WORD]".
     */
    LexerException(final int offset, final int actual, final Token.Type...expected) {
        super(message(offset, actual, expected));
        this.offset = offset;
        this.actual = actual;
        // List.of keeps an unmodifiable copy of the expected types.
        this.expected = List.of(expected);
    }

    private static String message(final int offset, final int actual, final Lexer.Token.Type...expected) {
        StringBuilder message = new StringBuilder();
        message.append("Unexpected token: ");
        // actual is written as a code point, so a supplementary character prints whole. EOS, which
        // is negative and not a valid code point, is written as EOS.
        if (Character.isValidCodePoint(actual)) {
            message.appendCodePoint(actual);
        } else {
            message.append("EOS");
        }
        message.append(" at offset: ");
        message.append(offset);
        message.append(" expected one of: ");
        message.append(Arrays.toString(expected));
        return message.toString();
    }

    static <E extends Lexer.Token> LexerException of(final int offset, final int actual, final Token.Type... expected) {
        return new LexerException(offset, actual, expected);
    }

    public int offset() {
        return offset;
    }

    public int actual() {
        return actual;
    }

    public List<Token.Type> expected() {
        return expected;
    }
}
