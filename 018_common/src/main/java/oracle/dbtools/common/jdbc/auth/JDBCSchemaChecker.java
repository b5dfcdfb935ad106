/*
 * Works out which roles a schema's database user holds and turns them into a RoleBasedPrincipal.
 * check opens a connection from the SchemaConnectionFactory, and checkConnectionStatement picks
 * one of three SQL scripts by schema type and the service console flag, binds inputs and registers
 * integer out-parameters, then executes it. check reads those integers as flags and passes them to
 * one of the principal builders, returning everything in a SchemaStatus. The out-parameter
 * positions registered in checkConnectionStatement must match the indexes read in check for each
 * script.
 */
package oracle.dbtools.common.jdbc.auth;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.privileges.builtin.BuiltInRoles;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.util.Text;
import oracle.jdbc.OracleConnection;

/**
 * This class checks if the provided connection has SQL Administrator role,
 * ORDS role.
 */
public class JDBCSchemaChecker {

	/**
	 * May be null, in which case check uses the connection descriptor's default DBA role instead.
	 */
	private final String administratorRoleName;
	private final RoleBasedPrincipals principals;
	private final SchemaConnectionFactory schema;
    /**
     * Only matters for non-direct schemas, where it selects the service console script and its
     * five extra out-parameters, 9 to 13.
     */
    private final boolean isServiceConsoleEnabled;
	
	/**
	 * Schema specific role name prefixes. The schema name in upper case is appended
	 * to form the role granted when the schema has its AutoREST role present.
	 * 
	 * oracle.dbtools.role.autorest.: role for the schema itself
	 * oracle.dbtools.role.autorest.any.: role for any object in the schema
	 * 
	 */
    public static final String AUTO_REST_PREFIX="oracle.dbtools.role.autorest.";
    /**
     * Example: for schema "hr" the AutoREST roles become "oracle.dbtools.role.autorest.HR" and
     * "oracle.dbtools.role.autorest.any.HR".
     */
    public static final String AUTO_REST_ANY_SCHEMA_OBJECT_PREFIX="oracle.dbtools.role.autorest.any.";
    public static final String DEFAULT_CONTAINER_ROLE = "PDB_DBA";
    public static final String DEFAULT_NON_CONTAINER_ROLE = "DBA";
	
	/**
	 * @param principals authorization for this target
	 * @param schema schema to check
	 * @param administratorRoleName role name of DBA role
	 */
	public JDBCSchemaChecker(RoleBasedPrincipals principals, SchemaConnectionFactory schema, String administratorRoleName) {
        // Delegates with the service console check turned off.
        this(principals, schema, administratorRoleName, false);
	}

    /**
     * @param principals authorization for this target
     * @param schema schema to check
     * @param administratorRoleName role name of DBA role
     * @param isServiceConsoleEnabled valid only to check service console schema
     */
    public JDBCSchemaChecker(RoleBasedPrincipals principals, SchemaConnectionFactory schema, String administratorRoleName, boolean isServiceConsoleEnabled) {
        this.principals = principals;
        this.schema = schema;
        this.administratorRoleName = administratorRoleName;
        this.isServiceConsoleEnabled = isServiceConsoleEnabled;
    }

    /**
	 * @return schema status for this schema including user roles and principal
	 * @throws SQLException
	 */
	public SchemaStatus check() throws SQLException {
		ConnectionDescriptor descriptor = schema.connectionDescriptor();
		String administratorRoleName = this.administratorRoleName == null ? descriptor.defaultDBARole() : this.administratorRoleName;
		String schemaName =  getSchemaName();
		// The candidate is always built, even before the database confirms the role exists,
		// because the non-direct scripts take it as input parameter 1.
		String autoRESTSchemaRoleCandidate = getAutoRESTSchemaRoleCandidate(schemaName);
		String autoRESTSchemaRole = null;
		String autoRESTSchemaObjectsRole = null;
		// try-with-resources closes the connection, and the nested block the statement, on every
		// return path.
		try (Connection conn = schema.getConnection()) {
			// A non-Oracle connection skips the scripts: every flag is false, and the principal
			// gets only "SQL Developer", and only when the factory uses request credentials.
			if (!OracleConnection.class.isAssignableFrom(conn.getClass())) {
				return new SchemaStatus(false, false, false, principal(schema, false, false, null, null, false));
			}
            // The statement comes back already executed, so its out-parameters can be read
            // straight away.
            try (CallableStatement stmt = checkConnectionStatement(conn, administratorRoleName, isServiceConsoleEnabled, autoRESTSchemaRoleCandidate)) {
                // Direct schemas report only two flags, 2 for DBA and 3 for prohibited user; the
                // principal is built with ORDS treated as enabled and has no AutoREST or VEC_DB
                // roles.
                if (SchemaType.DIRECT.equals(schema.id().schemaType())) {
                    boolean dba = stmt.getInt(2) > 0;
                    boolean prohibitedUser = stmt.getInt(3) > 0;
                    RoleBasedPrincipal principal = prohibitedUser ? null
                            : principal(schema, true, dba, null, null, false);
                    return new SchemaStatus(true, dba, false, principal);
                } else {
                    boolean ordsEnabled = stmt.getInt(3) > 0;
                    boolean ordsAutoRESTRolePresent = stmt.getInt(4) > 0;
                    // Both AutoREST role names are kept only when flag 4 is positive; otherwise
                    // they stay null and the principal builder adds neither.
                    if (ordsAutoRESTRolePresent) {
                        autoRESTSchemaRole = autoRESTSchemaRoleCandidate;
                        autoRESTSchemaObjectsRole = getAutoRESTAnyObjectInSchemaRoleName(schemaName);
                    }
                    boolean dba = stmt.getInt(5) > 0;
                    boolean prohibitedUser = stmt.getInt(6) > 0;
                    // The sum must exceed 1: flags 1 and 1 give 2, so true, while 1 and 0 give 1,
                    // so false.
                    boolean vecDBRole = stmt.getInt(7) + stmt.getInt(8) > 1;
                    if (!isServiceConsoleEnabled) {
                        RoleBasedPrincipal principal = prohibitedUser ? null
                                : principal(schema, ordsEnabled, dba, autoRESTSchemaRole, autoRESTSchemaObjectsRole, vecDBRole);
                        return new SchemaStatus(ordsEnabled, dba, prohibitedUser, principal);
                    } else {
                        // Out-parameters 9 to 13 exist only when the service console script ran,
                        // which is why they are read inside this branch.
                        boolean consoleAdminRole = stmt.getInt(9) > 0;
                        boolean consoleOperatorRole = stmt.getInt(10) > 0;
                        boolean consoleMonitorRole = stmt.getInt(11) > 0;
                        boolean consoleDeveloperRole = stmt.getInt(12) > 0;
                        boolean ociResourcePrincipal = stmt.getInt(13) > 0;
                        // only if oci-resource-principal is used we grant the vecdb role
                        vecDBRole = vecDBRole && ociResourcePrincipal;
                        // A prohibited user still gets a SchemaStatus, but with a null principal.
                        RoleBasedPrincipal principal = prohibitedUser ? null
                                : principal(schema, ordsEnabled, dba, consoleAdminRole, consoleOperatorRole, consoleMonitorRole, consoleDeveloperRole, autoRESTSchemaRole, autoRESTSchemaObjectsRole, vecDBRole);
                        return new SchemaStatus(ordsEnabled, dba, prohibitedUser, principal);
                    }
                }
            }
        }
	}
	
	/**
	 * Picks the script by schema type and then by the isServiceConsoleEnabled field, binds the
	 * inputs and registers the out-parameters, then runs it. The caller closes the returned
	 * statement.
	 */
	protected CallableStatement checkConnectionStatement(Connection conn, String administratorRoleName,  boolean isServiceConsoleEnabledl, String autoRestSchemaRole) throws SQLException {
		String sqlText;
	    if (SchemaType.DIRECT.equals(schema.id().schemaType()))
	    {
	        sqlText = DIRECT_CONN_STMT;
	    }
	    else {
            if (isServiceConsoleEnabled)
                sqlText = CHECK_CONN_SERVICE_CONSOLE_STMT;
            else
                sqlText = CHECK_CONN_STMT;
        }
		CallableStatement stmt = conn.prepareCall(sqlText);
		if (SchemaType.DIRECT.equals(schema.id().schemaType())) {
		    // Direct script layout: input 1 is the administrator role, and outputs 2 and 3 are the
		    // DBA and prohibited-user flags.
		    stmt.setString(1, administratorRoleName);
	        stmt.registerOutParameter(2, Types.INTEGER);
	        stmt.registerOutParameter(3, Types.INTEGER);
		} else {
		    // Non-direct layout: input 1 is the AutoREST role candidate and input 2 is the
		    // administrator role, and outputs 3 to 8 are the flags read in check.
		    stmt.setString(1, autoRestSchemaRole);
            stmt.setString(2, administratorRoleName);
            stmt.registerOutParameter(3, Types.INTEGER);
            stmt.registerOutParameter(4, Types.INTEGER);
            stmt.registerOutParameter(5, Types.INTEGER);
            stmt.registerOutParameter(6, Types.INTEGER);
            stmt.registerOutParameter(7, Types.INTEGER);
            stmt.registerOutParameter(8, Types.INTEGER);
            if (isServiceConsoleEnabled) {
                stmt.registerOutParameter(9, Types.INTEGER);
                stmt.registerOutParameter(10, Types.INTEGER);
                stmt.registerOutParameter(11, Types.INTEGER);
                stmt.registerOutParameter(12, Types.INTEGER);
                stmt.registerOutParameter(13, Types.INTEGER);
            }
		}
		stmt.execute();
		return stmt;
	}
	
	/**
	 * Falls back to "" when the factory, its id or the id's schema is missing, so callers never
	 * receive null.
	 */
	private String getSchemaName() {
		String schemaName = "";
		if ( schema != null ) {
			if ( schema.id() != null && schema.id().schema() != null ) {
				String candidateSchemaName = schema.id().schema();
				schemaName = (candidateSchemaName !=null ? candidateSchemaName : "");
			}
		}
		return schemaName;
	}
	
	/**
	 * Joins the prefix with the upper-cased schema name, so an empty schema name yields just the
	 * prefix.
	 */
	private String getAutoRESTSchemaRoleCandidate(String schema){
		StringBuilder roleName=null;
		if(schema==null){
			return "";
		}
		roleName = new StringBuilder();
		roleName.append(AUTO_REST_PREFIX);
		roleName.append(schema.toUpperCase());
		return roleName.toString();
	}

	private String getAutoRESTAnyObjectInSchemaRoleName(String schema){
		StringBuilder roleName=null;
		if(schema==null){
			return "";
		}
		roleName = new StringBuilder();
		roleName.append(AUTO_REST_ANY_SCHEMA_OBJECT_PREFIX);
		roleName.append(schema.toUpperCase());
		return roleName.toString();
	}

	/**
	 * Starts from the schema user and adds roles. With ORDS enabled it adds "SQL Developer" and
	 * "SODA Developer", "SQL Administrator" for DBA, both AutoREST roles and VEC_DB. Without ORDS,
	 * a factory using request credentials still gets "SQL Developer"; otherwise the principal has
	 * no roles.
	 */
	private RoleBasedPrincipal principal(SchemaConnectionFactory schema, boolean ordsEnabled, boolean hasDBARole, String autoRESTSchemaRole, String autoRESTSchemaObjectsRole, boolean hasVecDBRole) {
		RoleBasedPrincipal.Builder principal = principals.builder(schema.id().schema());
		if(ordsEnabled) {
			principal.add("SQL Developer");
			principal.add("SODA Developer");
			if(hasDBARole) {
				principal.add("SQL Administrator");
			}
			// check sets both AutoREST names together, so testing only the first is enough.
			if(autoRESTSchemaRole!=null) {
				principal.add(autoRESTSchemaRole);
				principal.add(autoRESTSchemaObjectsRole);
			}
            if(hasVecDBRole) {
                principal.add(BuiltInRoles.VEC_DB);
            }
		} else
		if (schema.useRequestCredentials())
		{
		    principal.add("SQL Developer");
		}
		RoleBasedPrincipal schemaPrincipal = principal.build();
		return schemaPrincipal;
	}

    /**
     * Same as the six-argument builder, plus the service console roles, which are added only when
     * ORDS is enabled.
     */
    private RoleBasedPrincipal principal(SchemaConnectionFactory schema, boolean ordsEnabled, boolean hasDBARole, boolean hasConsoleAdminRole, boolean hasConsoleOperatorRole, boolean hasConsoleMonitorRole, boolean hasConsoleDeveloperRole, String autoRESTSchemaRole, String autoRESTSchemaObjectsRole, boolean hasVecDBRole) {
        RoleBasedPrincipal.Builder principal = principals.builder(schema.id().schema());
        if(ordsEnabled) {
            principal.add("SQL Developer");
            principal.add("SODA Developer");
            if(hasDBARole) {
                principal.add("SQL Administrator");
            }
            if(hasConsoleAdminRole) {
                principal.add("Console Admin");
            }
			if(hasConsoleOperatorRole) {
				principal.add("Console Operator");
			}
            // The developer flag maps to "Console Monitor"; no separate developer role is added.
            if(hasConsoleMonitorRole || hasConsoleDeveloperRole) {
                principal.add("Console Monitor");
            }
            if(autoRESTSchemaRole!=null) {
                principal.add(autoRESTSchemaRole);
                principal.add(autoRESTSchemaObjectsRole);
            }
            if(hasVecDBRole) {
                principal.add(BuiltInRoles.VEC_DB);
            }
        } else
        if (schema.useRequestCredentials())
        {
            principal.add("SQL Developer");
        }
        RoleBasedPrincipal schemaPrincipal = principal.build();
        return schemaPrincipal;
    }	
	
	/**
	 * Result of check; principal is null when the user is prohibited.
	 */
	public static class SchemaStatus {
		public final boolean hasDBARole;
		public final boolean ordsEnabled;
		public final RoleBasedPrincipal principal;
		public final boolean prohibitedUser;

		SchemaStatus(boolean ordsEnabled, boolean hasDBARole, boolean prohibitedUser, RoleBasedPrincipal principal) {
			this.ordsEnabled = ordsEnabled;
			this.hasDBARole = hasDBARole;
			this.prohibitedUser = prohibitedUser;
			this.principal = principal;
		}
	}
	
	/**
	 * Each script is loaded once, when the class is initialised, and shared by every instance.
	 */
	private static final String CHECK_CONN_STMT = Text.load(JDBCSchemaChecker.class, "check_schema.sql");
	private static final String DIRECT_CONN_STMT = Text.load(JDBCSchemaChecker.class, "direct_schema.sql");
    private static final String CHECK_CONN_SERVICE_CONSOLE_STMT = Text.load(JDBCSchemaChecker.class, "check_service_console_schema.sql");
}
