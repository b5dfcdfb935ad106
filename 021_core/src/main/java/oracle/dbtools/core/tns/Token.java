package oracle.dbtools.core.tns;

import java.util.Objects;

import oracle.dbtools.core.text.CharSequenceTrait;

/**
 * An atomic token element produced by {@code Tokenizer}
 */
class Token implements CharSequenceTrait {
    private static final String EOL = "\n";
    private static final String START_LIST = "(";
    private static final String END_LIST = ")";
    static final String EQ = "=";
    private static final String SEPARATOR = ",";

    private final Type type;
    private final OracleConfiguration.Position start;
    private final String text;

    /**
     * This is {@code transient} because it is trivial to recompute
     * from the type and text members.
     */
    final transient String rendered;

    private Token(Builder builder) {
        this.type = builder.type;
        this.text = builder.text == null ? null : builder.text.toString();
        this.rendered = render(builder.type, builder.text);
        this.start = builder.position;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns an escaped {@code text} by escaping (prefixing with a backslash)
     * delimiter code points (either {@code "} or {@code '}) and existing backslash (\\).
     * @param text the to-be escaped text
     * @param charToEscape the code point to escape
     * @return the escaped text
     */
    private static String escape(CharSequence text, int charToEscape) {
        // Eight extra chars leave room for a few escapes before the builder must grow.
        StringBuilder buffer = new StringBuilder(text.length() + 8);

        // A backslash is doubled and the delimiter gets one backslash before it, e.g. it's with '
        // becomes it\'s.
        text.codePoints().forEach(c -> {
            if (charToEscape == c) {
                buffer.appendCodePoint('\\');
            } else if ('\\' == c) {
                buffer.appendCodePoint('\\');
            }

            buffer.appendCodePoint(c);
        });

        return buffer.toString();
    }

    /**
     * Returns an unescaped {@code text} by removing escape characters (\\)
     * from {@code text} that precede either another literal escape
     * or the code point to unescape
     * @param text the to-be unescaped text
     * @param charToUnescape the code point to unescape
     * @return the unescaped text
     */
    static String unescape(CharSequence text, int charToUnescape) {
        StringBuilder buffer = new StringBuilder(text.length());
        char[] chars = text.toString().toCharArray();

        // It is critical that the following reach-ahead
        // stays below chars.length
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            boolean append = true;

            // The bound check keeps a trailing lone backslash, which is appended as is.
            if ('\\' == c && i + 1 < chars.length) {
                char next = chars[i + 1];

                // If c is an escape
                // and next is also an escape
                // or is the delimiting "charToUnescape" character
                // then c is "escaping" that next.
                //
                // The index is advanced past next, so an escaped escape
                // is appended once and does not escape the following character
                if ('\\' == next
                    || charToUnescape == next) {
                    c = next;
                    i++;
                }
            }

            if (append) {
                buffer.append(c);
            }
        }

        return buffer.toString();
    }

    private static String render(Type type, CharSequence text) {
        switch (type) {
            case BEGIN:
                return START_LIST;
            case END:
                return END_LIST;
            case EOL:
                // EOL keeps its actual text so "\r\n" round-trips; null falls back to "\n".
                return text == null ? EOL : text.toString();
            case SEPARATOR:
                return SEPARATOR;
            case EQ:
                return EQ;
            case WHITESPACE:
                return text == null ? "" : text.toString();
            case COMMENT:
                // The stored comment text excludes the leading "#".
                return "#" + text;
            case SINGLE_QUOTED_ATOM:
                return '\'' + escape(text, '\'') + '\'';
            case DOUBLE_QUOTED_ATOM:
                return '"' + escape(text, '"') + '"';
            default:
                return text == null ? "" : text.toString();
        }
    }

    boolean isValue() {
        return type().isValue();
    }

    boolean isSemantic() {
        return type().isSemantic();
    }

    @Override
    public boolean equals(Object o) {
        // Uses exact class comparison so subclasses never equal a Token.
        if (o == null || getClass() != o.getClass()) return false;
        Token token = (Token) o;
        return type() == token.type() &&
            Objects.equals(start(), token.start()) &&
            Objects.equals(text(), token.text());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type(), start(), text());
    }

    @Override
    public String toString() {
        return rendered;
    }

    OracleConfiguration.Position start() {
        return start;
    }

    OracleConfiguration.Position end() {
        // An EOL ends at column 0 of the next line regardless of its text length.
        if (type() == Type.EOL) {
            return OracleConfiguration.Position.of(start().line() + 1, 0);
        }

        // Text-less tokens such as BEGIN or EQ span one column; e.g. "abc" at (2,4) ends at (2,7).
        return start().plus(0, text() == null ? 1 : text().length());
    }

    String text() {
        return text;
    }

    Type type() {
        return type;
    }

    enum Type {
        BEGIN,
        END,
        EQ,
        EOL(c -> c == '\r' || c == '\n'),
        SEPARATOR,
        WHITESPACE(CharSequenceTrait.CodePointValidator.WHITESPACE),
        COMMENT(CharSequenceTrait.CodePointValidator.NO_NEW_LINE),
        SINGLE_QUOTED_ATOM(CharSequenceTrait.CodePointValidator.NO_LINE_BREAKS),
        DOUBLE_QUOTED_ATOM(CharSequenceTrait.CodePointValidator.NO_LINE_BREAKS),
        UNQUOTED_ATOM(CharSequenceTrait.CodePointValidator.UNQUOTED),
        ;

        final CharSequenceTrait.CodePointValidator validator;

        /**
         * Types without their own validator get NO_VALUE.
         */
        Type() {
            this(CharSequenceTrait.CodePointValidator.NO_VALUE);
        }

        Type(CharSequenceTrait.CodePointValidator validator) {
            this.validator = validator;
        }

        boolean isValue() {
            return this == SINGLE_QUOTED_ATOM
                || this == DOUBLE_QUOTED_ATOM
                || this == UNQUOTED_ATOM;
        }

        /**
         * EOL, whitespace and comments are layout only and are skipped by semantic checks.
         */
        boolean isSemantic() {
            switch (this) {
                case EOL:
                case WHITESPACE:
                case COMMENT:
                    return false;
                default:
                    return true;
            }
        }
    }

    /**
     * A fluent builder for creating {@code Token}.
     */
    static final class Builder {
        /**
         * Defaults to (0,0) so a token built without a position is still valid.
         */
        private OracleConfiguration.Position position = OracleConfiguration.Position.of(0, 0);
        private Type type;
        private CharSequence text;

        private Builder() {
        }

        Builder position(OracleConfiguration.Position position) {
            Objects.requireNonNull(position);
            this.position = position;
            return this;
        }

        Builder type(Type type) {
            Objects.requireNonNull(type);
            this.type = type;
            return this;
        }

        Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        Token build() {
            return new Token(this);
        }
    }
}
