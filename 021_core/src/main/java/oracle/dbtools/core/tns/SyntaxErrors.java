/*
 * Builds the parser's syntax-error exceptions with standard messages. expected lists the allowed
 * token types and the character actually found. allow throws that error when a token's type is not
 * among the allowed ones. unbalancedParens reports mismatched parentheses at a token's start.
 */
package oracle.dbtools.core.tns;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Utility methods for dealing with well known
 * syntax errors; in particular "expected(...)"
 * to standardize the message
 */
abstract class SyntaxErrors {

    /**
     * Although it declares a return type, this method always throws, so a caller's "throw
     * unbalancedParens(...)" never reaches its own throw.
     */
    static OracleConfigurationSyntaxException unbalancedParens(
        Token actual, Throwable cause) {
        OracleConfiguration.Position position =
            actual.start();
        String message = "Unbalanced parentheses detected";
        OracleConfiguration.SyntaxError syntaxError = OracleConfiguration.SyntaxError.builder()
            .kind(OracleConfiguration.SyntaxError.Kind.UNBALANCED_PARENS)
            .position(position)
            .message(message)
            .build();
        throw OracleConfigurationSyntaxException.of(syntaxError, cause);
    }

    static OracleConfigurationSyntaxException expected(Token actual, Token.Type... expected) {
        // Only the first character of the offending token is reported as what was found.
        return expected(actual.start(), actual.charAt(0), expected);
    }

    static OracleConfigurationSyntaxException expected(OracleConfiguration.Position position, int actual, Token.Type... expected) {
        String pattern = "Expected one of: {0}, but got: {1}";
        // For example, allowed types EQ and END with ')' found give "Expected one of: EQ,END, but
        // got: )".
        String exp = Arrays.stream(expected).map(Enum::toString).collect(Collectors.joining(","));
        String act = Character.toString(actual);
        String message = MessageFormat.format(pattern, exp, act);
        OracleConfiguration.SyntaxError error = OracleConfiguration.SyntaxError.of(position, message);
        return OracleConfigurationSyntaxException.of(error);
    }

    static void allow(Token actual, Token.Type... allowed) throws OracleConfigurationSyntaxException {
        List<Token.Type> legal = List.of(allowed);
        if (!legal.contains(actual.type())) {
            throw expected(actual, allowed);
        }
    }
}
