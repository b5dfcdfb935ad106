/*
 * Tidies a JDBC connection before reuse. When the connection is valid it optionally commits, then
 * runs a PL/SQL block that reinitializes package state, except on proxy sessions. On database
 * version 23 or later, the block reinitializes only when the session's RESET_STATE context is
 * NONE. SQL errors are logged at fine level rather than thrown.
 */
package oracle.dbtools.common.ucp;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.ValidConnection;

public class ConnectionCleanup {

    private final boolean commit;
    private final Log log;

    public ConnectionCleanup( Log log, boolean commit ) {
        this.log = log;
        this.commit = commit;
    }

    public void cleanup( Connection conn ) {
        try {
            if ( isValid(conn) ) {
                // The commit comes before the package reset, so pending work is committed whether
                // or not the reset later fails.
                if ( commit ) {
                    conn.commit();
                }
                // Proxy detection goes through the shared Connections singleton; proxied sessions
                // skip the reset but still get the commit.
                if ( !isProxySession(conn) ) {
                    try ( CallableStatement stmt = conn.prepareCall(PKG_RESET_STMT) ) {
                        stmt.execute();
                    }
                }
            }
        } catch ( SQLException e ) {
            log.fine(e);
        }
    }

    private boolean isProxySession( Connection conn ) {
        return Connections.getInstance().isProxied(conn);
    }

    /**
     * Connections that are not UCP ValidConnection wrappers, null included, count as valid. Only a
     * UCP wrapper's own check can stop the cleanup.
     */
    private boolean isValid( Connection conn ) throws SQLException {
        if ( conn != null && ( conn instanceof ValidConnection ) ) {
            return ( (ValidConnection)conn ).isValid();
        }
        return true;
    }

    private static final String PKG_RESET_STMT = "DECLARE\n" + "    l_reset_state VARCHAR2(100);\n" + "BEGIN\n" + "    IF dbms_db_version.version >= 23 THEN\n" + "        l_reset_state := sys_context('USERENV', 'RESET_STATE');\n"
            + "        IF l_reset_state = 'NONE' THEN\n" + "            dbms_session.modify_package_state(dbms_session.reinitialize);\n" + "        END IF;\n" + "    ELSE\n"
            + "        dbms_session.modify_package_state(dbms_session.reinitialize);\n" + "    END IF;\n" + "END;\n";
}
