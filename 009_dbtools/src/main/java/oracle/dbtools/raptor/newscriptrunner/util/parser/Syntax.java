/*
 * Pairs the text shown for one element of a usage line with whether the user types it word for
 * word. Synonyms builds the literal form of a name, and Parser puts get() into its format errors.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * How an element of a command is written in a usage line: a literal word, such as "export", or a
 * placeholder, such as "&lt;dir&gt;".
 */
public final class Syntax {

    private final String text;
    private final boolean literal;

    /**
     * @param text    the text of the usage line
     * @param literal true for a word typed as it is, false for a placeholder of a value
     */
    public Syntax(String text, boolean literal) {
        this.text = text;
        this.literal = literal;
    }

    public String get() {
        return text;
    }

    public boolean isLiteral() {
        return literal;
    }

    @Override
    public String toString() {
        return text;
    }
}
