/*
 * Tests code points one at a time, remembering only whether the previous one was an escaping
 * backslash.
 */
package oracle.dbtools.core.tns;

/**
 * Accepts the code points of a quoted atom up to its closing quote mark. A backslash escapes the
 * code point after it, so an escaped quote mark or backslash does not end the atom; the escapes
 * are kept and removed later by {@link Token#unescape(CharSequence, int)}.
 * Each instance keeps state, so it serves one atom only.
 */
class Quoted implements CodePointValidator {

    private final int quoteMark;
    private boolean escaped;

    Quoted(int quoteMark) {
        this.quoteMark = quoteMark;
    }

    @Override
    public boolean test(int c) {
        // Example with '"' as quote mark: for a\"b" it accepts a, \, " and b, and rejects the
        // final ".
        if (escaped) {
            escaped = false;
            return true;
        }
        if (c == '\\') {
            escaped = true;
            return true;
        }
        return c != quoteMark;
    }
}
