/*
 * Describes a database connection: its connection type, its Oracle container kind, its container
 * name and schema, and two flags that equality ignores. descriptor builds one from a live
 * connection by querying sys_context, falling back to the session user alone or to a fixed
 * non-container descriptor on errors. schema(id) derives a new descriptor for a data source
 * identifier. The supports methods combine the connection type, the container kind and the
 * public-user flag to decide what a connection can do. Only container, oracleType, schema and type
 * take part in equals and hashCode.
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;

public class ConnectionDescriptor {
    private final String container;
    /**
     * This flag and publicUser are left out of equals, hashCode and toString, so descriptors that
     * differ only in them compare equal.
     */
    private final transient boolean containerSwitchDisabled;
    private final OracleConnectionType oracleType;
    private final transient boolean publicUser;
    private final String schema;
    private final ConnectionType type;

    static final String APEX_LISTENER = "APEX_LISTENER";
    static final String ORDS_PUBLIC_USER = "ORDS_PUBLIC_USER";
    private static final String DEFAULT_CDB_DBA_ROLE = "CDB_DBA";
    private static final String DEFAULT_NONCONTAINER_DBA_ROLE = "DBA";
    private static final String DEFAULT_PDB_DBA_ROLE = "PDB_DBA";
    /**
     * Matched against SQLException.getErrorCode in descriptor to choose the session-user-only
     * fallback.
     */
    private static final int INVALID_USERENV_PARAMETER = 2003;

    public ConnectionDescriptor(ConnectionType type, OracleConnectionType oracleType, String container, String schema) {
        // With no connection, isPublicUser judges by name alone, so only ORDS_PUBLIC_USER, in any
        // case, gets the public-user flag here.
        this(type, oracleType, container, schema, false, isPublicUser(schema));
    }

    ConnectionDescriptor(ConnectionType type, OracleConnectionType oracleType, String container, String schema, boolean containerSwitchDisabled) {
        this(type, oracleType, container, schema, containerSwitchDisabled, isPublicUser(schema));
    }

    ConnectionDescriptor(ConnectionType type, OracleConnectionType oracleType, String container, String schema, boolean containerSwitchDisabled, boolean publicUser) {
        this.type = type;
        this.oracleType = oracleType;
        this.container = container;
        this.schema = schema;
        this.containerSwitchDisabled = containerSwitchDisabled;
        this.publicUser = publicUser;
    }

    public String defaultDBARole() {
        return oracleType.defaultDBARole();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ConnectionDescriptor))
            return false;
        ConnectionDescriptor other = (ConnectionDescriptor) obj;
        return Objects.equals(container, other.container) && oracleType == other.oracleType && Objects.equals(schema, other.schema) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(container, oracleType, schema, type);
    }

    public boolean isCDB() {
        // An OTHER connection is never a CDB, even if its oracleType is CDB.
        switch (type) {
            case OTHER:
                return false;
            default:
                return OracleConnectionType.CDB == oracleType;
        }
    }

    public boolean isPublicUser() {
        return publicUser;
    }

    public ConnectionDescriptor schema(DataSourceIdentifier id) {
        // When a service is given, the container is cleared. Otherwise the id's container is used
        // if set, else the current one is kept. The schema is overridden only when the id has one.
        String container = (id.service() != null) ? null : id.container() == null ? this.container : id.container();
        String schema = (id.schema() == null) ? this.schema : id.schema();
        final OracleConnectionType oracleType;
        // A named service or a non-Oracle descriptor keeps its kind, except that CDB and PDB both
        // become PDB. Otherwise the kind follows the chosen container: a CDB descriptor with id
        // container "PDB1" becomes PDB, and a null container gives NON_CONTAINER.
        if (this.oracleType == OracleConnectionType.NON_ORACLE || id.service() != null) {
            switch (this.oracleType) {
                case NON_CONTAINER:
                    oracleType = OracleConnectionType.NON_CONTAINER;
                    break;
                case NON_ORACLE:
                    oracleType = OracleConnectionType.NON_ORACLE;
                    break;
                default:
                    oracleType = OracleConnectionType.PDB;
                    break;
            }
        } else {
            oracleType = OracleConnectionType.type(container);
        }
        // An explicit schema in the id always clears the public-user flag. Without one, the
        // current flag is kept.
        boolean publicUser = (id.schema() == null) ? this.publicUser : false;
        return new ConnectionDescriptor(type, oracleType, container, schema, containerSwitchDisabled, publicUser);
    }

    public boolean supportsContainerSwitch() {
        // A configured service name suffix turns switching off before any type check. EMULATOR
        // needs only the CDB kind, any other non-OTHER type also needs the public user, and OTHER
        // never switches.
        if (containerSwitchDisabled) {
            return false;
        }
        switch (type) {
            case OTHER:
                return false;
            case EMULATOR:
                return oracleType.supportsContainerSwitch();
            default:
                return oracleType.supportsContainerSwitch() && isPublicUser();
        }
    }

    public  boolean supportsMetadataLookup() {
       // Lookup is refused for APEX_LISTENER, in any case, and for the public user. Otherwise it
       // is allowed only for NON_CONTAINER and PDB.
       return !APEX_LISTENER.equalsIgnoreCase(schema) && !isPublicUser() && oracleType.supportsSchemaLookup();
    }
    
    public  boolean supportsConfigurationOverride() {
        return oracleType.supportsSchemaLookup();
    }
    
    public boolean supportsSchemaProxy() {
        return type.supportsSchemaProxy() && isPublicUser();
    }

    public boolean supportsSchemaResolution() {
        // APEX_LISTENER resolves on any Oracle kind, CDB included. The public user resolves only
        // on PDB or NON_CONTAINER. Any other schema never resolves.
        if (APEX_LISTENER.equalsIgnoreCase(schema)) {
            return OracleConnectionType.NON_ORACLE != oracleType;
        }
        if (isPublicUser()) {
            return OracleConnectionType.PDB == oracleType || OracleConnectionType.NON_CONTAINER == oracleType;
        }
        return false;
    }

    @Override
    public String toString() {
        // Null fields are left out. If type is null, the output ends with ", ]".
        StringBuilder builder = new StringBuilder();
        builder.append("ConnectionDescriptor [");
        if (container != null) {
            builder.append("container=");
            builder.append(container);
            builder.append(", ");
        }
        if (oracleType != null) {
            builder.append("oracleType=");
            builder.append(oracleType);
            builder.append(", ");
        }
        if (schema != null) {
            builder.append("schema=");
            builder.append(schema);
            builder.append(", ");
        }
        if (type != null) {
            builder.append("type=");
            builder.append(type);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * @return the schema
     */
    public String getSchema() {
        return schema;
    }

    public static enum OracleConnectionType {
        CDB, NON_CONTAINER, NON_ORACLE, PDB;

        public String defaultDBARole() {
            switch (this) {
                case CDB:
                    return DEFAULT_CDB_DBA_ROLE;
                case PDB:
                    return DEFAULT_PDB_DBA_ROLE;
                default:
                    return DEFAULT_NONCONTAINER_DBA_ROLE;
            }
        }

        public boolean supportsContainerSwitch() {
            return CDB == this;
        }

        public boolean supportsSchemaLookup() {
            return NON_CONTAINER == this || PDB == this;
        }

        static OracleConnectionType type(String containerName) {
            // The root check comes first and ignores case, so "cdb$root" gives CDB. Null gives
            // NON_CONTAINER, and any other name gives PDB.
            if (isRootContainer(containerName)) {
                return CDB;
            }
            if (containerName == null) {
                return NON_CONTAINER;
            }
            return PDB;
        }
    }

    public static ConnectionDescriptor descriptor(Connection conn, SecureConfiguration conf) {
        // Non-Oracle connections return the shared NON_ORACLE descriptor without running any SQL.
        // For the rest, the container id, container name and session user are read in a single
        // query.
        boolean containerSwitchDisabled = isContainerSwitchDisabled(conf);
        ConnectionType type = ConnectionType.type(conn);
        if (ConnectionType.OTHER == type) {
            return nonOracle();
        }
        try {
            try (PreparedStatement stmt = conn.prepareStatement(
                    "select sys_context('userenv', 'con_id') con_id ," +
                    "sys_context('userenv', 'con_name') con_name, " +
                    "sys_context('userenv', 'session_user') user_name from dual");
                    ResultSet rs = stmt.executeQuery()) {
                // The query selects from dual, which returns one row, so the result of next() is
                // not checked.
                rs.next();
                int containerId = rs.getInt(1);
                String container = rs.getString(2);
                String schema = rs.getString(3);
                boolean publicUser = isPublicUser(schema, conn);
                // A container id of 0 means a non-container database, whatever the name. For
                // example, id 1 with "CDB$ROOT" gives CDB, and id 3 with "PDB1" gives PDB.
                OracleConnectionType oracleType = (containerId == 0) ? OracleConnectionType.NON_CONTAINER : OracleConnectionType.type(container);
                return new ConnectionDescriptor(type, oracleType, container, schema, containerSwitchDisabled, publicUser);
            }
        } catch (SQLException e) {
            // Error code 2003 - invalid USERENV parameter: the container details cannot be obtained
            if (e.getErrorCode() == INVALID_USERENV_PARAMETER) {
                try {
                    // fall back to just getting the session_user
                    try (PreparedStatement stmt = conn.prepareStatement("select sys_context('userenv', 'session_user') user_name from dual");
                            ResultSet rs = stmt.executeQuery();) {
                        rs.next();
                        String schema = rs.getString(1);
                        boolean publicUser = isPublicUser(schema, conn);
                        return new ConnectionDescriptor(type, OracleConnectionType.NON_CONTAINER, null, schema, containerSwitchDisabled, publicUser);
                    }
                } catch (SQLException e2) {
                    // If even the session user cannot be read, the result matches the final
                    // fallback: no schema, not public, and switching disabled.
                    return new ConnectionDescriptor(type, OracleConnectionType.NON_CONTAINER, null, null, true, false);
                }
            }

        }
        // Reached for any SQLException other than 2003. Other exception types are not caught and
        // reach the caller.
        return new ConnectionDescriptor(type, OracleConnectionType.NON_CONTAINER, null, null, true, false);
    }

    public static ConnectionDescriptor nonOracle() {
        return NON_ORACLE;
    }

    private static boolean isContainerSwitchDisabled(SecureConfiguration conf) {
        // Only the presence of db.serviceNameSuffix matters, not its value; a null configuration
        // leaves switching enabled.
        return conf == null ? false : conf.get("db.serviceNameSuffix") != null;
    }

    private static boolean isPublicUser(String schemaName) {
        return isPublicUser(schemaName, null);
    }

    /**
     * The checks run in order: ORDS_PUBLIC_USER is public, and SYS, SYSTEM and ORDS_METADATA are
     * not. Otherwise, with a connection, success of the name_resolve block makes the schema
     * public. If the block fails with the user_ords_properties message, the schema is not public.
     * Any other failure leads to a zero-row select on pool_config, and the schema is public only
     * if that select succeeds. Without a connection, or with a null name, the result is false.
     */
    private static boolean isPublicUser(String schemaName, Connection conn) {
        if (schemaName != null) {
            // Accept ORDS_PUBLIC_USER as the public user
            if (ORDS_PUBLIC_USER.equalsIgnoreCase(schemaName)) {
                return true;
            }
            // Fixed system schemas are never the public user
            if (SYS.equalsIgnoreCase(schemaName) || SYSTEM.equalsIgnoreCase(schemaName) || ORDS_METADATA.equalsIgnoreCase(schemaName)) {
                return false;
            }
            if (conn != null) {
                /* If the schema can resolve ords_metadata.pool_config, it is treated as the public user. */
                try (PreparedStatement stmt = conn.prepareStatement(PLSQL_DBMS_UTILITY_RESOLVE_TABLE);
                        ResultSet rs = stmt.executeQuery()) {
                } catch (SQLException e) {
                    if (e.getMessage().contains("object ords_metadata.user_ords_properties does not exist")) {
                        return false;
                    }
                    // try a simpler check
                    String clause = "select count(1) from ords_metadata.pool_config where rownum = 0";
                    try (PreparedStatement stmt1 = conn.prepareStatement(clause);
                            ResultSet rs1 = stmt1.executeQuery()) {
                    } catch (SQLException e1) {
                        return false;
                    }
                    return true;
                }
                return true;
            }
        }
        return false;
    }

    private static boolean isRootContainer(String containerName) {
        return ROOT_CONTAINER_NAME.equalsIgnoreCase(containerName);
    }

    /**
     * Shared by every nonOracle call; switching is disabled and the schema is not public.
     */
    private static final ConnectionDescriptor NON_ORACLE = new ConnectionDescriptor(ConnectionType.OTHER, OracleConnectionType.NON_ORACLE, null, null, true, false);
    private static final String ORDS_METADATA = "ORDS_METADATA";
    private static final String ROOT_CONTAINER_NAME = "CDB$ROOT";
    private static final String SYS = "SYS";
    private static final String SYSTEM = "SYSTEM";
    /**
     * The block raises an error when ords_metadata.pool_config cannot be resolved from the
     * session's schema. Its output variables are only there to satisfy the procedure's parameters.
     */
    private static final String PLSQL_DBMS_UTILITY_RESOLVE_TABLE =
            "DECLARE " +
            " schema  VARCHAR2(30); part1 VARCHAR2(30); part2 VARCHAR2(30); dblink  VARCHAR2(30); part1_type  NUMBER(10); object_number NUMBER(10);" +
            "BEGIN " +
            " dbms_utility.name_resolve('ords_metadata.pool_config', 0, schema, part1, part2, dblink, part1_type, object_number);" +
            "END;";
}
