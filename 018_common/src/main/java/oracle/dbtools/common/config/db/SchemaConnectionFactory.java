package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationMode;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.jdbc.provider.HasConnection;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Factory for connections to a connected schema. This is used to facilitate
 * optimised and injectable access to a schema.
 *
 */
public interface SchemaConnectionFactory extends HasConnection {

	/**
	 * @return the JDBC authentication mode for this particular configured schema connection factory
	 */
    JDBCAuthenticationMode authenticationMode();

	/**
	 * @param username a user name to check if this SchemaConnectionFactory can authenticate with it
	 * @return true if this SchemaConnectionFactory can be used to authenticate with the supplied user name
	 */
    boolean canAuthenticate(String username);

    /**
	 * Some SchemaConnectionFactory instances can have state - they must be closable after use
	 */
	@Override
	default void close() {
		
	}

	/**
	 * @return a connection descriptor that identifies the JDBC connection used by the SchemaConnectionFactory if it can provide it
	 * @throws SQLException if the connection factory throws an SQLException when accessing the JDBC connection
	 */
	ConnectionDescriptor connectionDescriptor() throws SQLException;

	/**
	 * @return a data source identifier that can be used to recover the factory when configurations are backed up
	 * by all the components making up the identifier (or pool identifier). This means the configuration that made
	 * this factory could still be available or configurations sharing the same connectivity
	 */
	DataSourceIdentifier id();

	/**
	 * @param builder used to inject this schema connection factory into the services
	 * @param schemaType the schema type identifying the service logical name that will be serviced by this factory
	 * @param qualifiers is the set of qualifiers from the client request
	 * @return the connection created for the schema
	 * @throws ConnectionPoolException
	 * @throws SQLException
	 */
    Connection inject(Services.Builder builder, ConnectionSchemaType schemaType, Set<TypeQualifier<Connection>> qualifiers) throws ConnectionPoolException, SQLException;

	/**
	 * @return true if this factory is still in a usable state
	 */
    boolean isValid();

    /**
     * @return true if this {@code SchemaConnectionFactory} will rely on authenticating using credentials
     * supplied at the time of connection rather than based on configuration
     */
    boolean useRequestCredentials();
    
    /**
     * Returns a builder to derive a new factory with changed identifier attributes; each setter
     * returns the builder so calls can be chained.
     */
    Builder modify();
   
    /**
     * Narrows each identifier attribute setter to return this Builder, so chains end in build()
     * and not a plain identifier.
     */
    interface Builder extends DataSourceIdentifier.Attributes {
    	SchemaConnectionFactory build();
    	
    	@Override
    	Builder container(String container);
    	@Override
    	Builder pool(String pool);
    	@Override
    	Builder poolType(PoolType value);
    	@Override
    	Builder schema(String schema);
    	/**
    	 * Sets the schema together with its password, for factories that authenticate with
    	 * configured credentials.
    	 */
    	@Override
    	Builder schema(String schema, TextSecret password);
    	@Override
    	Builder schemaType(SchemaType schemaType);
    	@Override
    	Builder service(String value);
    }
}
