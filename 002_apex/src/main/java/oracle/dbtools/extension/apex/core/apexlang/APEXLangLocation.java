package oracle.dbtools.extension.apex.core.apexlang;

/**
 * This class represents a location in a source code file identified by {@code path}. It includes a range in the given source code file.
 */

public class APEXLangLocation {

    private final APEXLangRange range;
    private final String path;

    public APEXLangRange range() {
        return range;
    }

    public String path() {
        return path;
    }

    private APEXLangLocation(Builder builder) {
        this.range = builder.range;
        this.path = builder.path;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private APEXLangRange range;
        private String path;

        private Builder() {
        }

        public Builder range(APEXLangRange range) {
            this.range = range;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public APEXLangLocation build() {
            return new APEXLangLocation(this);
        }
    }
}
