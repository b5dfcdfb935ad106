/*
 * Immutable record that a file moved from oldUri to newUri, created through its fluent Builder.
 * build() performs no checks, so either URI may be null or both may be equal. Each setter replaces
 * the earlier value, and the builder can be reused to produce several records.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.net.URI;

/**
 * Represents that a file with URI specified by {@code oldUri} has moved to URI specified by {@code newUri}
 *
 */
@Deprecated
public class APEXLangFileChange {

    private final URI oldUri;
    private final URI newUri;

    public URI oldUri() {
        return oldUri;
    }

    public URI newUri() {
        return newUri;
    }

    private APEXLangFileChange(Builder builder) {
        this.oldUri = builder.oldUri;
        this.newUri = builder.newUri;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private URI oldUri;
        private URI newUri;

        public Builder oldUri(URI oldUri) {
            this.oldUri = oldUri;
            return this;
        }

        public Builder newUri(URI newUri) {
            this.newUri = newUri;
            return this;
        }

        public APEXLangFileChange build() {
            return new APEXLangFileChange(this);
        }
    }
}
