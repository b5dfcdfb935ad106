/*
 * Splits a command line into words, each keeping its unquoted text and the offset where it starts;
 * Parser shows that offset in its format errors.
 */
package oracle.dbtools.raptor.newscriptrunner.util.tokenizer;

import java.util.ArrayList;
import java.util.List;

/**
 * A word of a command line: its text, without the quotes that may surround it, and where it starts
 * in the line.
 */
public final class Token {

    private final String value;
    private final int start;

    public Token(String value, int start) {
        this.value = value;
        this.start = start;
    }

    /**
     * @return the text, unquoted
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the offset of the token's first character (its opening quote, if quoted)
     */
    public int getStart() {
        return start;
    }

    /**
     * Splits a command line at whitespace. Text between double or single quotes is one token,
     * whitespace included, and a doubled quote inside it stands for one quote.
     */
    public static List<Token> tokenize(String text) {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        int n = text.length();
        // Whitespace between words is skipped; each pass of the outer loop builds one word.
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            StringBuilder value = new StringBuilder();
            // A word runs until whitespace outside quotes, and quoted and unquoted parts join. So
            // ab"c d"e is one token, abc de, starting at the a.
            while (i < n && !Character.isWhitespace(text.charAt(i))) {
                char q = text.charAt(i);
                // Either quote opens a section that only the same kind closes, so "it's" keeps its
                // single quote.
                if (q == '"' || q == '\'') {
                    i++;
                    // If no closing quote follows, the section runs to the end of the text.
                    while (i < n) {
                        if (text.charAt(i) == q) {
                            // A doubled quote inside the section is one literal quote, so 'it''s'
                            // gives it's.
                            if (i + 1 < n && text.charAt(i + 1) == q) {
                                value.append(q);
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        value.append(text.charAt(i++));
                    }
                } else {
                    value.append(q);
                    i++;
                }
            }
            tokens.add(new Token(value.toString(), start));
        }
        return tokens;
    }

    @Override
    public String toString() {
        return value;
    }
}
