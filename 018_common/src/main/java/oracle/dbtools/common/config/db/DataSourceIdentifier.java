/*
 * Value object naming the pool a request uses and what that pool's connection should be switched
 * to. Builders create and modify identifiers and track whether any attribute actually changed.
 * poolIdentifier reduces an identifier to the pool key used for caching configurations, and label
 * gives the connection labels for its container and schema. toString yields the configuration name
 * used as a prefix for wallet entries. Equality and hashing ignore the schema password.
 */
package oracle.dbtools.common.config.db;

import java.io.Serializable;
import java.util.Objects;
import java.util.Properties;

import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Immutable identifier of a data source: the pool and its type, and optionally a service of the
 * pool, a container (PDB) within it, and the schema (with its password, for direct connections)
 * to connect as. The pool identifier (pool, type and service) is the part that selects a pool;
 * container and schema select what a connection of that pool is switched to.
 */
public final class DataSourceIdentifier implements Serializable {

    /**
     * The attributes an identifier is built from; each setter returns the builder so calls can be
     * chained.
     */
    public interface Attributes {
        Attributes container(String container);

        Attributes pool(String pool);

        Attributes poolType(PoolType value);

        Attributes schema(String schema);

        Attributes schema(String schema, TextSecret password);

        Attributes schemaType(SchemaType schemaType);

        Attributes service(String value);
    }

    private final String container;
    private final String pool;
    private final PoolType poolType;
    private final String schema;
    private final SchemaType schemaType;
    /**
     * Transient, so a deserialized identifier has no password while all other fields survive.
     */
    private final transient TextSecret secret;
    private final String service;

    private static final long serialVersionUID = 4519622453364036093L;

    private DataSourceIdentifier(String pool, PoolType poolType, String service, String container, String schema,
            TextSecret secret, SchemaType schemaType) {
        // Pool and type are mandatory; every other part may be null.
        Objects.requireNonNull(pool, "pool");
        Objects.requireNonNull(poolType, "poolType");
        this.pool = pool;
        this.poolType = poolType;
        this.service = service;
        this.container = container;
        this.schema = schema;
        this.secret = secret;
        this.schemaType = schemaType;
    }

    public String container() {
        return container;
    }

    /**
     * The connection labels that select a pooled connection switched to this identifier's
     * container and schema.
     */
    public Properties label() {
        // Only container and schema feed the labels; pool, service and credentials do not.
        return Connections.getInstance().label(container, schema);
    }

    public Builder modify() {
        // The builder starts from this identifier's values, and build returns a new identifier,
        // leaving this one unchanged.
        return new Builder(this);
    }

    public String pool() {
        return pool;
    }

    /**
     * The part of the identifier that selects a pool: the pool, its type and service. Container,
     * schema and credentials are dropped.
     */
    public DataSourceIdentifier poolIdentifier() {
        // Returns the same instance when there is nothing to drop, which avoids a copy.
        if (container == null && schema == null && secret == null && schemaType == null) {
            return this;
        }
        // Example: apex_pu/s1:pdb1#hr becomes apex_pu/s1.
        return new DataSourceIdentifier(pool, poolType, service, null, null, null, null);
    }

    public PoolType poolType() {
        return poolType;
    }

    public String schema() {
        return schema;
    }

    public SchemaType schemaType() {
        return schemaType;
    }

    /**
     * The password supplied with the schema, or null when the pool's own credentials apply.
     */
    public TextSecret secret() {
        return secret;
    }

    public String service() {
        return service;
    }

    /**
     * The password is not part of equality, so the same schema with or without its password is
     * the same identifier.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DataSourceIdentifier)) {
            return false;
        }
        DataSourceIdentifier other = (DataSourceIdentifier) obj;
        // pool is never null, so it can be compared directly; poolType and schemaType are enums
        // compared by identity.
        return pool.equals(other.pool) && poolType == other.poolType && Objects.equals(service, other.service)
                && Objects.equals(container, other.container) && Objects.equals(schema, other.schema)
                && schemaType == other.schemaType;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, leaving out the secret, so equal
        // identifiers always hash alike.
        return Objects.hash(pool, poolType, service, container, schema, schemaType);
    }

    /**
     * The configuration name of the pool (for example "apex_pu"), then "/service", ":container"
     * and "#schema" for the parts that are set. Wallet entries of a pool are prefixed with this
     * text.
     */
    @Override
    public String toString() {
        // Example: pool name apex_pu with service s1, container pdb1 and schema hr gives
        // apex_pu/s1:pdb1#hr; with only the schema set it gives apex_pu#hr.
        StringBuilder b = new StringBuilder(poolType.poolName(pool));
        if (service != null) {
            b.append('/').append(service);
        }
        if (container != null) {
            b.append(':').append(container);
        }
        if (schema != null) {
            b.append('#').append(schema);
        }
        return b.toString();
    }

    /**
     * An identifier of the named pool, of type ORDS_PUBLIC_USER unless the builder says otherwise.
     */
    public static Builder builder(String pool) {
        // A null pool is accepted here but rejected by build.
        return new Builder(pool);
    }

    public static final class Builder implements Attributes {
        private String container;
        /**
         * Starts false and is only ever set, never cleared, by the setters.
         */
        private boolean modified;
        private String pool;
        private PoolType poolType;
        private String schema;
        private SchemaType schemaType;
        private TextSecret secret;
        private String service;

        private Builder(String pool) {
            this.pool = pool;
            // New identifiers default to the ORDS_PUBLIC_USER pool type until poolType is called.
            this.poolType = PoolType.ORDS_PUBLIC_USER;
        }

        /**
         * Copies every part, including the password; the new builder starts unmodified.
         */
        private Builder(DataSourceIdentifier existing) {
            this.pool = existing.pool;
            this.poolType = existing.poolType;
            this.service = existing.service;
            this.container = existing.container;
            this.schema = existing.schema;
            this.secret = existing.secret;
            this.schemaType = existing.schemaType;
        }

        public DataSourceIdentifier build() {
            // Throws a NullPointerException when pool or type has been set to null.
            return new DataSourceIdentifier(pool, poolType, service, container, schema, secret, schemaType);
        }

        /**
         * @return true once any attribute has been changed to a different value
         */
        public boolean isModified() {
            return modified;
        }

        @Override
        public Builder container(String container) {
            // Setting the same value again leaves the flag as it was.
            modified |= !Objects.equals(this.container, container);
            this.container = container;
            return this;
        }

        @Override
        public Builder pool(String pool) {
            modified |= !Objects.equals(this.pool, pool);
            this.pool = pool;
            return this;
        }

        @Override
        public Builder poolType(PoolType value) {
            // Pool types are enum constants, compared by identity.
            modified |= this.poolType != value;
            this.poolType = value;
            return this;
        }

        /**
         * Sets the schema and clears any password given with an earlier schema.
         */
        @Override
        public Builder schema(String schema) {
            return schema(schema, null);
        }

        @Override
        public Builder schema(String schema, TextSecret password) {
            // The password is compared by reference, so passing an equal but distinct secret still
            // counts as a change.
            modified |= !Objects.equals(this.schema, schema) || this.secret != password;
            this.schema = schema;
            this.secret = password;
            return this;
        }

        @Override
        public Builder schemaType(SchemaType schemaType) {
            modified |= this.schemaType != schemaType;
            this.schemaType = schemaType;
            return this;
        }

        @Override
        public Builder service(String value) {
            modified |= !Objects.equals(this.service, value);
            this.service = value;
            return this;
        }
    }
}
