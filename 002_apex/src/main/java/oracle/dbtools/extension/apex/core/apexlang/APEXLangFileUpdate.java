/*
 * Immutable description of one file operation (an edit, create, rename or delete) on the file at
 * uri, built through a fluent Builder. build() validates nothing, so any combination of update
 * type and other fields is accepted, and any field left unset is null.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.net.URI;

/**
 * Represents a request to update a file
 *
 */
public class APEXLangFileUpdate {

    public enum UpdateType {
        EDIT,
        CREATE,
        RENAME,
        DELETE
    }

    private final URI uri;
    /**
     * Boxed so that an absent version is null rather than 0.
     */
    private final Integer version;
    private final UpdateType updateType;
    /**
     * range and text are carried as given; nothing here interprets them for a particular
     * updateType.
     */
    private final APEXLangRange range;
    private final String text;
    private final URI newUri;

    public URI uri() {
        return uri;
    }

    public Integer version() {
        return version;
    }

    public UpdateType updateType() {
        return updateType;
    }

    public APEXLangRange range() {
        return range;
    }

    public String text() {
        return text;
    }

    public URI newUri() {
        return newUri;
    }

    private APEXLangFileUpdate(Builder builder) {
        this.uri = builder.uri;
        this.version = builder.version;
        this.updateType = builder.updateType;
        this.range = builder.range;
        this.text = builder.text;
        this.newUri = builder.newUri;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters may be called in any order and repeatedly, the last value wins, and one builder can
     * be reused to build several updates.
     */
    public static class Builder {
        private URI uri;
        private Integer version;
        private UpdateType updateType;
        private APEXLangRange range;
        private String text;
        private URI newUri;

        public Builder uri(URI uri) {
            this.uri = uri;
            return this;
        }

        public Builder version(Integer version) {
            this.version = version;
            return this;
        }

        public Builder updateType(UpdateType updateType) {
            this.updateType = updateType;
            return this;
        }

        public Builder range(APEXLangRange range) {
            this.range = range;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder newUri(URI newUri) {
            this.newUri = newUri;
            return this;
        }

        public APEXLangFileUpdate build() {
            return new APEXLangFileUpdate(this);
        }
    }
}
