/*
 * Central helper for returning Oracle pooled connections. close() suspends sessionless
 * transactions, marks already-closed connections invalid or runs the label-driven cleanup, then
 * closes the connection; it evicts the connection if a runtime error occurs. Container, schema and
 * cleanup-mode labels are built here and applied to UCP labelable connections. A shared singleton
 * built with the global log serves callers that cannot inject, such as ConnectionCleanup and
 * ConnectionCleanupMode.
 */
package oracle.dbtools.common.ucp;

import jakarta.inject.Inject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import oracle.dbtools.common.concurrent.RetryStrategy;
import oracle.dbtools.common.logging.GlobalLog;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;
import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.jdbc.LabelableConnection;
import oracle.ucp.jdbc.ValidConnection;

@Provides
public class Connections {

    /**
     * Each call builds a new callback bound to this instance, its log, the retry strategy and the
     * excluded schemas.
     */
    public ConnectionLabelingCallback callback( RetryStrategy retries, Set<String> schemaBlacklist ) {
        return new LabelingCallback(log, this, retries, schemaBlacklist);
    }

    /**
     * Copies into a new SortedProperties instead of changing the caller's labels; for null or NONE
     * the original object comes back untouched. Example: labels {SCHEMA_LABEL=HR} with RECYCLE
     * yield a new set holding SCHEMA_LABEL=HR and CLEANUP_LABEL=RECYCLE.
     */
    Properties cleanupModeLabel( Properties labels, ConnectionCleanupMode mode ) {
        if ( mode != null && ConnectionCleanupMode.NONE != mode ) {
            Properties modified = new SortedProperties(labels);
            modified.put(CLEANUP_LABEL, mode.toString());
            return modified;
        }
        return labels;
    }

    /**
     * Order matters here. The sessionless transaction is suspended first. A connection that is
     * already closed is then only marked invalid, while an open one gets the mode-based cleanup,
     * and close() runs either way. A RuntimeException from any of these steps evicts the
     * connection instead.
     */
    public void close( Connection conn ) {
        Objects.requireNonNull(conn);
        handleSessionlessConnection(conn);
        try {
            if ( isClosed(conn) ) {
                markInvalid(conn);
            } else {
                cleanup(conn);
            }
            try {
                conn.close();
            } catch ( SQLException e ) {
                log.fine(e);
            } catch ( Throwable e ) {
                log.warning(e);
            }
        } catch ( RuntimeException e ) {
            log.fine(e);
            evict(conn);
        }
    }

    /**
     * A true "sessionless" label is removed and the open Oracle transaction suspended before the
     * connection is returned.
     */
    private void handleSessionlessConnection( Connection conn ) {
        try {
            if ( conn instanceof LabelableConnection labelableConn ) {
                if ( labelableConn.getConnectionLabels() != null && Objects.equals(labelableConn.getConnectionLabels().getProperty("sessionless"), "true") ) {
                    labelableConn.removeConnectionLabel("sessionless");
                    JDBCTypes.downcast(conn, OracleConnection.class).suspendTransaction();
                }
            }
        } catch ( SQLException e ) {
            // Any SQL error other than TRANSACTION_NOT_FOUND_ERROR evicts the connection.
            log.fine(e);
            if ( e.getErrorCode() == TRANSACTION_NOT_FOUND_ERROR ) {
                // no transaction to suspend, the connection can still be reused
                return;
            }
            evict(conn);
        }
    }

    /**
     * Null and non-Oracle connections count as not proxied.
     */
    public boolean isProxied( Connection conn ) {
        if ( conn != null && JDBCTypes.isInstanceOf(OracleConnection.class, conn) ) {
            return JDBCTypes.downcast(conn, OracleConnection.class).isProxySession();
        }
        return false;
    }

    public Properties label( String container, String schema ) {
        Properties label = new SortedProperties();
        if ( container != null ) {
            label.put(CONTAINER_LABEL, container);
        }
        if ( schema != null ) {
            label.put(SCHEMA_LABEL, schema);
        }
        return label;
    }

    /**
     * Clears the end-to-end tracing values (client id, action, module, ECID) so the next user of
     * the pooled connection does not inherit them. Failures are only logged.
     */
    public void purgeClientInfo( Connection conn ) {
        if ( JDBCTypes.isInstanceOf(OracleConnection.class, conn) ) {
            try {
                conn.setClientInfo(CLIENT_ID, null);
                conn.setClientInfo(ACTION, null);
                conn.setClientInfo(MODULE, null);
                conn.setClientInfo(ECID, null);
            } catch ( SQLException e ) {
                log.fine(e);
            }
        }
    }

    /**
     * Returns true only when the proxy session was closed. The schema label is then dropped so the
     * label set no longer names the proxied schema. Non-Oracle connections and SQL errors return
     * false.
     */
    boolean closeProxySession( Connection conn ) {
        try {
            if ( !JDBCTypes.isInstanceOf(OracleConnection.class, conn) ) {
                return false;
            }
            // close only the proxy session
            JDBCTypes.downcast(conn, OracleConnection.class).close(1);
            if ( conn instanceof LabelableConnection ) {
                ( (LabelableConnection)conn ).removeConnectionLabel(SCHEMA_LABEL);
            }
            return true;
        } catch ( SQLException e ) {
            log.fine(e);
        }
        return false;
    }

    /**
     * Marking the connection invalid before close() makes UCP discard it instead of putting it
     * back into the pool.
     */
    void evict( Connection conn ) {
        try {
            markInvalid(conn);
            conn.close();
        } catch ( SQLException e ) {
            log.fine(e);
        }
    }

    /**
     * A validity check that itself fails counts as invalid; connections that are not UCP wrappers
     * count as valid.
     */
    boolean isInvalid( Connection conn ) {
        if ( conn instanceof ValidConnection ) {
            try {
                return !( (ValidConnection)conn ).isValid();
            } catch ( SQLException e ) {
                log.fine(e);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * SQL errors are logged at fine level and any other Throwable at warning level; neither is
     * rethrown.
     */
    void markInvalid( Connection conn ) {
        Objects.requireNonNull(conn);
        if ( conn instanceof ValidConnection ) {
            try {
                ( (ValidConnection)conn ).setInvalid();
            } catch ( SQLException e ) {
                log.fine(e);
            } catch ( Throwable e ) {
                log.warning(e);
            }
        }
    }

    /**
     * Does nothing for a null container or a non-Oracle connection. Example: PDB1 runs alter
     * session set container = "PDB1" and labels the connection PDB1. CDB$ROOT, in any case,
     * instead removes the container label, so the label tracks the current container.
     */
    void setContainer( Connection conn, String container ) throws SQLException {
        if ( container == null || !JDBCTypes.isInstanceOf(OracleConnection.class, conn) ) {
            return;
        }
        // double any quotes so the name cannot break out of the quoted identifier
        String text = MessageFormat.format(SET_CONTAINER, container.replace("\"", "\"\""));
        try ( PreparedStatement stmt = conn.prepareStatement(text) ) {
            stmt.execute();
            if ( CDB_ROOT.equalsIgnoreCase(container) ) {
                ( (LabelableConnection)conn ).removeConnectionLabel(CONTAINER_LABEL);
            } else {
                ( (LabelableConnection)conn ).applyConnectionLabel(CONTAINER_LABEL, container);
            }
        }
    }

    /**
     * Returns "unknown" for null or when the metadata lookup fails.
     */
    String url( Connection conn ) {
        String url = "unknown";
        if ( conn != null ) {
            try {
                url = conn.getMetaData().getURL();
            } catch ( SQLException e ) {
                url = "unknown";
            }
        }
        return url;
    }

    /**
     * Oracle labelable connections follow the mode read from their labels, with no label meaning
     * NONE. Any other connection is simply committed. Client info is purged on every path.
     */
    private void cleanup( Connection conn ) {
        if ( JDBCTypes.isInstanceOf(OracleConnection.class, conn) && ( conn instanceof LabelableConnection ) ) {
            try {
                ConnectionCleanupMode mode = ConnectionCleanupMode.from(conn);
                switch ( mode ) {
                case DISPOSE:
                    closeProxySession(conn);
                    break;
                case NONE:
                    break;
                case RECYCLE:
                default: {
                    resetPackageState(conn);
                    break;
                }
                }
            } catch ( SQLException e ) {
                log.fine(e);
            }
        } else {
            try {
                if ( conn != null ) {
                    conn.commit();
                }
            } catch ( SQLException e ) {
                log.fine(e);
            }
        }
        purgeClientInfo(conn);
    }

    /**
     * A failed check counts as open, so close() goes on to the cleanup path.
     */
    private boolean isClosed( Connection conn ) {
        try {
            return conn.isClosed();
        } catch ( SQLException e ) {
            log.fine(e);
        }
        return false;
    }

    /**
     * This block also resets CURRENT_SCHEMA to the session user and commits, which the one in
     * ConnectionCleanup does not.
     */
    private void resetPackageState( Connection conn ) throws SQLException {
        try ( CallableStatement stmt = conn.prepareCall(PKG_RESET_STMT) ) {
            stmt.execute();
        }
    }

    /**
     * Singleton created at class load with the global log.
     */
    public static Connections getInstance() {

        return INSTANCE;
    }

    @Inject
    public Connections( Log log ) {
        this.log = log;
    }

    static final String CDB_ROOT = "CDB$ROOT";
    public static final String CLEANUP_LABEL = "oracle.dbtools.jdbc.label.cleanup";

    static final String CONTAINER_LABEL = "oracle.dbtools.jdbc.label.container";
    static final int CLEANUP_MODE_COST = 1;
    static final int CONTAINER_SWITCH_COST = 7;
    static final int PROXY_CONNECT_COST = 11;
    public static final String SCHEMA_LABEL = "oracle.dbtools.jdbc.label.schema";
    private final Log log;
    private static final String ACTION = "OCSID.ACTION";
    private static final String CLIENT_ID = "OCSID.CLIENTID";
    private static final String ECID = "OCSID.ECID";
    /**
     * Oracle error code for a missing transaction, checked when a sessionless transaction is
     * suspended.
     */
    private static final int TRANSACTION_NOT_FOUND_ERROR = 26218;

    private static final Connections INSTANCE = new Connections(GlobalLog.getInstance());
    private static final String MODULE = "OCSID.MODULE";
    private static final String PKG_RESET_STMT = "DECLARE\n" + "    l_reset_state VARCHAR2(100);\n" + "BEGIN\n" + "    IF dbms_db_version.version >= 23 THEN\n" + "        l_reset_state := sys_context('USERENV', 'RESET_STATE');\n"
            + "        IF l_reset_state = 'NONE' THEN\n" + "            dbms_session.modify_package_state(dbms_session.reinitialize);\n" + "        END IF;\n" + "    ELSE\n"
            + "        dbms_session.modify_package_state(dbms_session.reinitialize);\n" + "    END IF;\n" + "\n" + "    EXECUTE IMMEDIATE 'ALTER SESSION SET CURRENT_SCHEMA=' || sys_context('USERENV', 'SESSION_USER');\n" + "    COMMIT;\n"
            + "END;\n";
    /**
     * setContainer fills {0} with the container name after doubling any double quotes.
     */
    private static final String SET_CONTAINER = "alter session set container = \"{0}\"";
    public static final String INVALID_PROXY = "ORACLE.DBTOOLS.INVALID-PROXY";

}
