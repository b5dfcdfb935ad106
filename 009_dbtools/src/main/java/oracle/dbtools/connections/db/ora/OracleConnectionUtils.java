/*
 * Reads the driver type out of an Oracle JDBC URL, using the URL's fixed prefix.
 */
package oracle.dbtools.connections.db.ora;

import java.util.Locale;

/**
 * Helpers for Oracle JDBC connections.
 */
public final class OracleConnectionUtils {

    private static final String PREFIX = "jdbc:oracle:"; //$NON-NLS-1$

    private OracleConnectionUtils() {
    }

    /**
     * The driver type named by an Oracle JDBC URL: "jdbc:oracle:thin:@host:1521/svc" gives "thin",
     * "jdbc:oracle:oci8:@tns" gives "oci8".
     *
     * @return the driver type, or null when the URL is not an Oracle JDBC URL
     */
    public static String scrubOraDriverType(String url) {
        // The prefix check ignores case, so JDBC:ORACLE:thin:@x is accepted. The returned type
        // keeps the URL's own case.
        if (url == null || !url.toLowerCase(Locale.ROOT).startsWith(PREFIX)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        int colon = rest.indexOf(':');
        // With no further colon the whole rest is returned, so jdbc:oracle:thin gives thin.
        return colon < 0 ? rest : rest.substring(0, colon);
    }
}
