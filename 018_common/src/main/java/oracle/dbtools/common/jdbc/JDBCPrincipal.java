/*
 * Serializable principal bound to a configuration that opens connections for a named action and
 * reports whether it is still valid. modify() returns a Builder whose identifier attribute setters
 * each return Builder, so they can be chained before build() creates a new principal.
 */
package oracle.dbtools.common.jdbc;

import java.io.Serializable;
import java.security.Principal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.core.secrets.TextSecret;

public interface JDBCPrincipal extends Principal, Serializable {

    SecureConfiguration conf();

    Connection connection(String action) throws SQLException;

    boolean isValid();

    Builder modify();

    public interface Builder extends DataSourceIdentifier.Attributes {

        JDBCPrincipal build();

        @Override
        Builder container(String container);

        @Override
        Builder pool(String pool);

        @Override
        Builder poolType(PoolType poolType);

        @Override
        Builder schema(String schema);

        @Override
        Builder schema(String schema, TextSecret secret);

        @Override
        Builder schemaType(SchemaType schemaType);

        @Override
        Builder service(String service);

    }

}
