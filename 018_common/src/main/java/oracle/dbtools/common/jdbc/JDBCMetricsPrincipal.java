/*
 * Principal that carries end-to-end metrics, namely ECID, user, module and action, built once into
 * an EndToEndMetrics in the constructor. metrics() builds one from a compound principal,
 * principal() pulls an existing one back out of a compound principal, and set() applies it to a
 * JDBC connection. getName returns the metrics user.
 */
package oracle.dbtools.common.jdbc;

import java.io.Serializable;
import java.security.Principal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.ecid.ECIDPrincipal;
import oracle.dbtools.common.util.CompoundPrincipal;

public class JDBCMetricsPrincipal implements Principal, Serializable {

    private final EndToEndMetrics metrics;

    JDBCMetricsPrincipal(String ecid, String name, String module, String action) {
        this.metrics =
                EndToEndMetrics.builder().
                    ecid(ecid).
                    user(name).
                    module(module).
                    action(action).
                    build();
    }

    @Override
    public String getName() {
        return metrics.user();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("JDBCMetricsPrincipal [metrics=");
        builder.append(metrics);
        builder.append("]");
        return builder.toString();
    }

    /**
     * The compound principal must contain an ECIDPrincipal, or IllegalStateException is thrown;
     * the user is the compound principal's own name.
     */
    public static JDBCMetricsPrincipal metrics(CompoundPrincipal principal, String module, String action) {
        ECIDPrincipal ecidPrincipal = principal.principal(ECIDPrincipal.class);
        if( ecidPrincipal == null ) {
            throw new IllegalStateException();
        }
        String ecid = ecidPrincipal.getName();
        String user = principal.getName();
        return new JDBCMetricsPrincipal(ecid, user, module, action);
    }

    /**
     * Returns null unless the argument is a CompoundPrincipal holding a JDBCMetricsPrincipal.
     */
    static JDBCMetricsPrincipal principal(final Principal principal) {
        JDBCMetricsPrincipal metrics = null;
        if( principal instanceof CompoundPrincipal compound ) {
            metrics = compound.principal(JDBCMetricsPrincipal.class);
        }
        return metrics;
    }

    /**
     * Does nothing when metrics is null or ENABLED is false; a SQLException while applying is
     * rethrown wrapped by JDBCException.wrap.
     */
    static void set(Connection conn, JDBCMetricsPrincipal metrics) {
        if( ENABLED && metrics != null ) {
            try {
                metrics.metrics.set(conn);
            } catch( SQLException e ) {
                throw JDBCException.wrap(e);
            }
        }
    }

    // Whether end-to-end metrics are applied to connections
    private static boolean ENABLED = true;

    // Change serialVersionUID if changing serialised content
    private static final long serialVersionUID = 8330586484284763764L;

}
