/*
 * Carries a SQLException as an unchecked exception through code that declares no checked
 * exceptions; I/O errors are first wrapped in a new SQLException, so every instance has one as its
 * cause.
 */
package oracle.dbtools.common.jdbc;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A database error passed through code that cannot throw SQLException.
 */
public class JDBCException extends RuntimeException {
    private static final long serialVersionUID = 4017462113470566213L;

    private JDBCException(SQLException cause) {
        super(cause.getMessage(), cause);
    }

    /**
     * @return the database error
     */
    public SQLException getSQLException() {
        // The cast holds because the only constructor is private and both wrap methods hand it a
        // SQLException cause.
        return (SQLException) getCause();
    }

    public static JDBCException wrap(SQLException e) {
        return new JDBCException(e);
    }

    /**
     * An error reading a value of the database, such as a LOB stream.
     */
    public static JDBCException wrap(IOException e) {
        return new JDBCException(new SQLException(e.getMessage(), e));
    }
}
