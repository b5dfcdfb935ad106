package oracle.dbtools.extension.apex.core.apexlang;

/**
 * This class represents a hover item that contains the range of source code to which
 * the hover applies, and the hover text (in Markdown format)
 */

public class APEXLangHoverItem {
    private final APEXLangRange range;
    private final String markdownText;

    private APEXLangHoverItem(Builder builder) {
        this.range = builder.range;
        this.markdownText = builder.markdownText;
    }

    public APEXLangRange range() {
        return range;
    }

    public String markdownText() {
        return markdownText;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private APEXLangRange range;
        private String markdownText;

        private Builder() {
        }

        public Builder range(APEXLangRange range) {
            this.range = range;
            return this;
        }

        public Builder markdownText(String markdownText) {
            this.markdownText = markdownText;
            return this;
        }

        public APEXLangHoverItem build() {
            return new APEXLangHoverItem(this);
        }
    }
}
