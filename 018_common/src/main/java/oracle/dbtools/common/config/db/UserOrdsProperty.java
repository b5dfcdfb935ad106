/*
 * Immutable holder for one property row read from the database, including its audit columns, built
 * through the nested Builder. Each builder setter stores one column and returns the builder for
 * chaining. build copies all nine fields into a new instance, so the builder can be changed and
 * built again without altering instances already built. Fields never set stay null.
 */
package oracle.dbtools.common.config.db;

import java.util.Date;

/**
 * A row of a schema's USER_ORDS_PROPERTIES view: a setting override stored in the database.
 */
public final class UserOrdsProperty {
    private final String comments;
    private final String createdBy;
    private final Date createdOn;
    private final String key;
    private final String scope;
    private final String updatedBy;
    private final Date updatedOn;
    private final String value;
    private final String visibility;

    /**
     * References are taken as they are: the Date objects are shared with the builder and with
     * whoever supplied them, not copied.
     */
    private UserOrdsProperty(Builder b) {
        this.key = b.key;
        this.value = b.value;
        this.comments = b.comments;
        this.createdBy = b.createdBy;
        this.createdOn = b.createdOn;
        this.scope = b.scope;
        this.updatedBy = b.updatedBy;
        this.updatedOn = b.updatedOn;
        this.visibility = b.visibility;
    }

    public String comments() {
        return comments;
    }

    public String createdBy() {
        return createdBy;
    }

    public Date createdOn() {
        return createdOn;
    }

    public String key() {
        return key;
    }

    public String scope() {
        return scope;
    }

    public String updatedBy() {
        return updatedBy;
    }

    public Date updatedOn() {
        return updatedOn;
    }

    public String value() {
        return value;
    }

    /**
     * PUBLIC or PROTECTED; only public properties are shown to clients.
     */
    public String visibility() {
        return visibility;
    }

    @Override
    public String toString() {
        // Only key, scope and visibility are printed; value, comments and the audit columns never
        // appear in the text.
        return "UserOrdsProperty [key=" + key + ", scope=" + scope + ", visibility=" + visibility + "]";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A later call to a setter overwrites the earlier one. Nothing is validated, so key or value
     * may be left null.
     */
    public static final class Builder {
        private String comments;
        private String createdBy;
        private Date createdOn;
        private String key;
        private String scope;
        private String updatedBy;
        private Date updatedOn;
        private String value;
        private String visibility;

        private Builder() {
        }

        /**
         * Each call makes a new instance from the builder's current fields.
         */
        public UserOrdsProperty build() {
            return new UserOrdsProperty(this);
        }

        public Builder comments(String comments) {
            this.comments = comments;
            return this;
        }

        public Builder createdBy(String createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        public Builder createdOn(Date createdOn) {
            this.createdOn = createdOn;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder scope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder updatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
            return this;
        }

        public Builder updatedOn(Date updatedOn) {
            this.updatedOn = updatedOn;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder visibility(String visibility) {
            this.visibility = visibility;
            return this;
        }
    }
}
