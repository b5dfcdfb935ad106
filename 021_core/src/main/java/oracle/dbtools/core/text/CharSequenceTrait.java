/*
 * Lets a type act as a CharSequence by deriving all three methods from toString(), and declares
 * CodePointValidator, a test of which code points a kind of text may contain.
 */
package oracle.dbtools.core.text;

/**
 * Makes a type a {@link CharSequence} over the text given by its {@code toString()}.
 */
public interface CharSequenceTrait extends CharSequence {

    @Override
    default int length() {
        // toString() is evaluated on each call, so a loop over charAt rebuilds the text once per
        // character.
        return toString().length();
    }

    @Override
    default char charAt(int index) {
        return toString().charAt(index);
    }

    @Override
    default CharSequence subSequence(int start, int end) {
        // Bounds are checked by String, which throws IndexOutOfBoundsException for bad indexes.
        return toString().subSequence(start, end);
    }

    /**
     * Tells whether a code point is allowed in some kind of text.
     */
    @FunctionalInterface
    interface CodePointValidator {

        /** Allows nothing */
        CodePointValidator NO_VALUE = c -> false;
        /**
         * Allows what may be in an unquoted atom: anything but a line feed, '=', ')', ',' or '#'
         */
        CodePointValidator UNQUOTED = c -> c != '\n' && c != '=' && c != ')' && c != ',' && c != '#';
        /** Allows whitespace other than a line feed */
        CodePointValidator WHITESPACE = c -> c != '\n' && Character.isWhitespace(c);
        /** Allows anything but a carriage return or line feed */
        CodePointValidator NO_LINE_BREAKS = c -> c != '\r' && c != '\n';
        /** Allows anything but a line feed */
        CodePointValidator NO_NEW_LINE = c -> c != '\n';

        /**
         * Takes an int code point, so a character outside the BMP arrives as one value.
         */
        boolean test(int c);
    }
}
