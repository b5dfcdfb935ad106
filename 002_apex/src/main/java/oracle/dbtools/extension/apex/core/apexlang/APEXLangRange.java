/*
 * Immutable pair of start and end positions, made through Builder or the package-private of()
 * shortcut. Neither path checks that start precedes end or that either position is non-null.
 */
package oracle.dbtools.extension.apex.core.apexlang;

public class APEXLangRange {
    private final APEXLangPosition start;
    private final APEXLangPosition end;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private APEXLangPosition start;
        private APEXLangPosition end;

        private Builder() {}

        public Builder start(APEXLangPosition start) {
            this.start = start;
            return this;
        }

        public Builder end(APEXLangPosition end) {
            this.end = end;
            return this;
        }

        public APEXLangRange build() {
            return new APEXLangRange(this);
        }
    }

    private APEXLangRange(Builder builder) {
        this.start = builder.start;
        this.end = builder.end;
    }

    public APEXLangPosition start() {
        return this.start;
    }

    public APEXLangPosition end() {
        return this.end;
    }

    /**
     * Creates a range with specific start and end coordinates
     *
     */
    static APEXLangRange of(int startLine, int startChar, int endLine, int endChar) {
        return builder().start(APEXLangPosition.builder().line(startLine).character(startChar).build())
                .end(APEXLangPosition.builder().line(endLine).character(endChar).build()).build();
    }

}
