/*
 * Names how a pooled connection is tidied when it is returned, and carries that choice as a
 * configuration setting and as a UCP connection label. The configuration lookup defaults to
 * RECYCLE and upper-cases the value before matching. The label lookup matches the stored name
 * exactly and yields NONE when the labels or the cleanup label are missing.
 */
package oracle.dbtools.common.ucp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.ucp.jdbc.LabelableConnection;

public enum ConnectionCleanupMode {

    /**
     * Close the proxy session.
     */
    DISPOSE,

    /**
     * Do nothing.
     */
    NONE,

    /**
     * Reset the package state before the connection goes back into the connection pool.
     */
    RECYCLE;


    public static final String CLEANUP_MODE_PROPERTY = "jdbc.cleanup.mode";

    /**
     * Delegates to the shared Connections instance. It returns a copy with this mode under the
     * cleanup label, or the same labels unchanged for NONE.
     */
    public Properties addLabel( Properties labels ) {
        return Connections.getInstance().cleanupModeLabel(labels, this);
    }

    public static ConnectionCleanupMode from( SecureConfiguration conf ) {
        String value = conf.get(CLEANUP_MODE_PROPERTY, RECYCLE.name());
        // An unrecognised name makes valueOf throw IllegalArgumentException. For example,
        // "dispose" becomes DISPOSE, but "purge" fails.
        return valueOf(value.toUpperCase());
    }

    static ConnectionCleanupMode from( Connection conn ) throws SQLException {
        // The cast assumes a UCP labelable connection; any other connection type throws
        // ClassCastException.
        Properties labels = ((LabelableConnection)conn).getConnectionLabels();
        return from(labels);
    }
    static ConnectionCleanupMode from( Properties labels ) {
        if ( null != labels ) {
            String cleanupMode = labels.getProperty(Connections.CLEANUP_LABEL);
            if ( !NullOrEmpty.nullOrEmpty(cleanupMode) ) {
                ConnectionCleanupMode mode = ConnectionCleanupMode.valueOf(cleanupMode);
                return mode;
            }
        }
        return ConnectionCleanupMode.NONE;
    }

}
