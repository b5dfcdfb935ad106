/*
 * Holds the qualifier constants under which connections, and a workspace identifier, are injected;
 * PoolType picks from these the qualifiers a pool's connections serve. CONNECTION is the unnamed
 * qualifier for Connection, and the others add a fixed name such as "ords" or "admin".
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;

import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * The qualifiers under which request scoped connections (and related values) are injected.
 */
public final class NamedConnections {
	/**
	 * The class holds only constants; the private constructor prevents instances.
	 */
	private NamedConnections() {
	}

	/** The unqualified connection of the request. */
	public static final TypeQualifier<Connection> CONNECTION = TypeQualifier.provides(Connection.class);

	/** A connection to a schema enabled for RESTful services. */
	public static final TypeQualifier<Connection> NAMED_ORDS_ENABLED = TypeQualifier.named(Connection.class, "ords");

	/** A connection to the APEX schema. */
	public static final TypeQualifier<Connection> NAMED_APEX_SCHEMA = TypeQualifier.named(Connection.class, "apex");

	/** A connection for the PL/SQL gateway. */
	public static final TypeQualifier<Connection> NAMED_PLSQL_CONSTRAINT = TypeQualifier.named(Connection.class, "plsql");

	/** A connection as the pool's administrator. */
	public static final TypeQualifier<Connection> NAMED_ADMIN_CONSTRAINT = TypeQualifier.named(Connection.class, "admin");

	/** A connection as the pool's CDB administrator. */
	public static final TypeQualifier<Connection> NAMED_CDB_ADMIN_CONSTRAINT = TypeQualifier.named(Connection.class, "cdb_admin");

	/** The identifier of the APEX workspace a request maps to. */
	public static final TypeQualifier<SchemaIdentifier> NAMED_APEX_WORKSPACE_ID_CONSTRAINT = TypeQualifier.named(SchemaIdentifier.class, "apex_workspace_id");
}
