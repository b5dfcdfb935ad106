package oracle.dbtools.extension.apex.core.apexlang;

/**
 * Any amount of text added with {@code text} will be inserted at, deleted from, or replace
 * the range denoted by {@code range}, depending on whether {@code range} is zero length,
 * empty string, or has non-zero length and non-empty string, respectively.
 */
@Deprecated
public class APEXLangEditItem {

    private final APEXLangRange range;
    private final String text;

    public APEXLangRange range() {
        return range;
    }

    public String text() {
        return text;
    }

    private APEXLangEditItem(Builder builder) {
        this.range = builder.range;
        this.text = builder.text;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private APEXLangRange range;
        private String text;

        public Builder range(APEXLangRange range) {
            this.range = range;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public APEXLangEditItem build() {
            return new APEXLangEditItem(this);
        }
    }

}
