/*
 * Predicates over single code points. The lexer reads characters while one of them holds, and the
 * entry parser rechecks each token's text against the predicate its type carries.
 */
package oracle.dbtools.core.tns;

interface CodePointValidator {

    final CodePointValidator NO_VALUE = c -> false;
    final CodePointValidator UNQUOTED = CodePointValidator::unquoted;
    final CodePointValidator WHITESPACE = c -> c != '\n' && Character.isWhitespace(c);
    final CodePointValidator NO_LINE_BREAKS = c -> c != '\r' && c != '\n';
    final CodePointValidator NO_NEW_LINE = c -> c != '\n';

    /**
     * Unquoted text stops at a line feed, '=', ')', ',' or '#'. '(' and whitespace are accepted
     * here, so the lexer trims trailing whitespace itself.
     */
    static boolean unquoted(int c) {
        switch (c) {
            case '\n':
            case '=':
            case ')':
            case ',':
            case '#':
                return false;
            default:
                break;
        }
        return true;
    }
    
    boolean test(int c);

}
