// Stand-in for the Oracle JDBC driver's oracle.jdbc.OracleCallableStatement: driver-specific
// callable statement accessors.
package oracle.jdbc;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface OracleCallableStatement extends CallableStatement {
    /** A REF CURSOR out parameter as a result set. */
    ResultSet getCursor(int parameterIndex) throws SQLException;

    Blob getBLOB(int parameterIndex) throws SQLException;

    void setNUMBER(int parameterIndex, oracle.sql.NUMBER value) throws SQLException;
}
