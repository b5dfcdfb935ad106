// Stand-in for the Oracle JDBC driver's internal oracle.jdbc.internal.OracleConnection: the
// driver's internal connection interface.
package oracle.jdbc.internal;

import java.sql.SQLException;

public interface OracleConnection extends oracle.jdbc.OracleConnection {
    /** Key derived by the server's password verifier from the salt, for client-side encryption. */
    byte[] getDerivedKeyInternal(byte[] salt, int mode) throws SQLException;
}
