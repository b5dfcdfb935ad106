/*
 * Wraps one DataSourceTarget pool as a JDBCDataSource that hands out per-schema connections, lists
 * ORDS-enabled schemas, checks credentials and reads per-schema property overrides. Connections
 * and authentication both derive a new target from the pool with a schema and a schema type,
 * either DIRECT or ORDS. Before a connection is handed out, the request host is checked against
 * the pool's HostsToServiceName mapping when the pool supplies one. Pool failures are mapped onto
 * SchemaNotAvailableException reasons, so callers see one exception type.
 */
package oracle.dbtools.url.mapping.db;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.common.config.db.SchemaOverride;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationResult;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.ocs.configuration.ConfigEnums;
import oracle.dbtools.plugin.api.conf.HostContext;
import oracle.dbtools.plugin.api.jdbc.ConnectionNotAvailableReason;
import oracle.dbtools.plugin.api.jdbc.DatabaseNotAvailableException;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.jdbc.SchemaNotAvailableException;
import oracle.dbtools.url.mapping.URLMappingMessages;
import oracle.dbtools.url.mapping.metadata.MetadataLoaderHelper;

public class JDBCDataSourceImpl implements JDBCDataSource {

	private final DataSourceTarget pool;
	private final JDBCAuthenticatedSchemas authenticatedSchemas;
	private final SchemaOverride schemaOverride;
	private static final String ORDS_ENABLED_SCHEMAS_QUERY = "select distinct(workspace_identifier) schema_name from ords_metadata.unified_pool_config where schema_type = 'ORDS' or schema_type = 'BOTH'";
	private static final String ORDS_ENABLED_SCHEMAS_FAILOVER_QUERY = "select distinct(workspace_identifier) schema_name from ords_metadata.pool_config";
	
	public JDBCDataSourceImpl(DataSourceTarget pool, JDBCAuthenticatedSchemas authenticatedSchemas, 
							SchemaOverride schemaOverride) {
		this.pool = pool;
		this.authenticatedSchemas = authenticatedSchemas;
		this.schemaOverride = schemaOverride;
	}

	public Connection connection(String schema) throws SQLException {
		try {
			//Check the host-name-file
			if (hostContext() != null) {
				if (!validHost()) {
	                throw new DatabaseNotAvailableException(hostContext().host(), ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, null);
	            }
			}
			
			DataSourceTarget schemaTarget;
			// The "metadataSource" setting picks the schema type: exactly "API", the enum
			// constant's name, gives DIRECT, and any other value or none gives ORDS.
			if(ConfigEnums.MetaDataSource.API.name().equals(pool.conf().get("metadataSource"))){
				schemaTarget = pool.modify()
						.schemaType(SchemaType.DIRECT)
						.schema(schema)
						.build();
			} else {
				schemaTarget = pool.modify()
						.schemaType(SchemaType.ORDS)
						.schema(schema)
						.build();
			}
			return schemaTarget.getConnection();
		} catch (ConnectionPoolException e) {
			// Only ConnectionPoolException is translated here; the mapped exception is built by
			// asSQLException and thrown from this line.
			throw asSQLException(schema, e);
		}
	}

	/**
	 * Picks the reason from the pool error. Missing objects and proxy refusals become
	 * NOT_AUTHORIZED_OR_NOT_FOUND, errors that may stem from stale metadata become
	 * SERVER_REJECTED_CONNECTION, and anything else becomes CLIENT_COULD_NOT_ESTABLISH_CONNECTION.
	 */
	private SQLException asSQLException(String schema, ConnectionPoolException e) throws SchemaNotAvailableException {
		ServiceUnavailableError error = e.error();

		// These checks come first, so an error that also reports possibly stale metadata still
		// maps to NOT_AUTHORIZED_OR_NOT_FOUND.
		if (error.isDoesNotExist() || error == ServiceUnavailableError.PROXY_FORBIDDEN
				|| error == ServiceUnavailableError.PROXY_NOT_AUTHORIZED) {
			return new SchemaNotAvailableException(schema,
					ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, e);
		} else if (error.mayHaveStaleMetadata()) {
			// suspect that the service is no longer present
			return new SchemaNotAvailableException(schema, ConnectionNotAvailableReason.SERVER_REJECTED_CONNECTION, e);
		}

		return new SchemaNotAvailableException(schema, ConnectionNotAvailableReason.CLIENT_COULD_NOT_ESTABLISH_CONNECTION, e);
	}

	/**
	 * Uses the unmodified pool's own connection. The LinkedHashSet keeps names in the order the
	 * rows arrive and drops repeats.
	 */
	public Iterable<String> schemas() throws SQLException {
		 Set<String> schemas = new LinkedHashSet<>();
	        try (Connection conn = pool.getConnection()) {
	            try (PreparedStatement stmt = conn.prepareStatement(ORDS_ENABLED_SCHEMAS_QUERY);
	                    ResultSet rs = stmt.executeQuery()) {
	                while (rs.next()) {
	                    String schemaName = rs.getString(1);
	                    schemas.add(schemaName);
	                }
	            } catch (SQLException e) {
	            	 try (PreparedStatement stmt1 = conn.prepareStatement(ORDS_ENABLED_SCHEMAS_FAILOVER_QUERY);
	                 		ResultSet rs1 = stmt1.executeQuery()) {
	            		 while (rs1.next()) {
		                        String schemaName = rs1.getString(1);
		                        schemas.add(schemaName);
		            	 	}
	            }
	        }
	        }
	        return schemas;
	}

	@Override
	public boolean authenticate(String username, char[] password) {

		// Without an authenticator this data source cannot check credentials, so it fails
		// immediately instead of returning false.
		if (authenticatedSchemas == null) {
			throw new IllegalStateException();
		}

		// Supplies the given name and password to any name and password callbacks the
		// authenticator passes in; other callback types are ignored, not rejected.
		CallbackHandler handler = new CallbackHandler() {
			@Override
			public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {

				for (Callback callback : callbacks) {

					if (callback instanceof NameCallback) {
						NameCallback nameCallback = (NameCallback) callback;
						nameCallback.setName(username);
					}

					if (callback instanceof PasswordCallback) {
						PasswordCallback passwordCallback = (PasswordCallback) callback;
						passwordCallback.setPassword(password);
					}
				}
			}
		};
		
		DataSourceTarget schemaPool;
		// Here the schema type comes from MetadataLoaderHelper.isConfigMetadata, not from the
		// metadataSource comparison used in connection.
		if(MetadataLoaderHelper.isConfigMetadata(pool.conf())){
			schemaPool = pool.modify().schema(username).schemaType(SchemaType.DIRECT).build();
		} else {
			schemaPool = pool.modify().schema(username).schemaType(SchemaType.ORDS).build();
		}
		
		// Any result other than AUTHENTICATED gives false.
		return authenticatedSchemas.authenticate(schemaPool, handler).getAuthResult() == JDBCAuthenticationResult.AuthResult.AUTHENTICATED;
	}

	@Override
	public HostContext hostContext() {
		return pool.hostContext();
	}

	@Override
	public String ordsPropertyValue(String propertyKey) {
		// With no override source there is no per-schema value, so null is returned.
		if (schemaOverride == null) {
			return null;
		}
		
		SecureConfiguration conf = schemaOverride.conf(pool, null);
		return conf.get(propertyKey);
	}

	@Override
	public String serviceID() {
		return pool.id().service();
	}

	@Override
	public String toString() {
		return "JDBCDataSourceImpl [pool=" + pool + "]";
	}
	
	/**
	 * Returns true when the pool supplies no mapping, or when the mapping file exists and maps
	 * this host to exactly this pool's service ID. A missing file, a missing mapping or a
	 * different service name logs a warning and returns false.
	 */
	private boolean validHost() {
		HostContext hostCtx = this.hostContext();
		String serviceID = serviceID();
		String host = hostCtx.host();
		Path hostPath = hostCtx.hostPath();
		HostsToServiceName hostServiceName = pool.getHostsToServiceName();
		
		if (hostServiceName == null) {
			return true;
		}
		
		if ( hostServiceName.hostServiceNameFileExist() ) {
			Map<String, String> mapping = hostServiceName.mapping();
			boolean validServiceName = false;
			if (mapping != null) {
				String pdbServiceName = mapping.get(host);
				// The match is exact and case-sensitive: host "h1" mapped to "svc1" passes only
				// when serviceID is "svc1". A host with no entry gives null and fails.
				validServiceName = serviceID.equals(pdbServiceName);
			}
			
			if (validServiceName) {
				return true;
			} else {
				pool.log().warning(URLMappingMessages.format("HOST_SERVICENAME_ENTRY_NOT_FOUND", hostPath.toString(), host, serviceID));
			}
		} else {
			pool.log().warning(URLMappingMessages.format("HOST_SERVICENAME_FILE_NOT_EXIST", hostPath.toString(), host, serviceID));
		}
		

		return false;
	}
}
