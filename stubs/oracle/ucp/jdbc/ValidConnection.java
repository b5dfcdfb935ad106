// Stand-in for the connection pool library's oracle.ucp.jdbc.ValidConnection: a pooled connection
// that can be checked and marked unusable so the pool discards it.
package oracle.ucp.jdbc;

import java.sql.SQLException;

public interface ValidConnection {
    boolean isValid() throws SQLException;

    void setInvalid() throws SQLException;
}
