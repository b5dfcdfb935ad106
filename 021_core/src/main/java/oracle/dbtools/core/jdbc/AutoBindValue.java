package oracle.dbtools.core.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A statement parameter value that knows how to bind itself.
 */
@FunctionalInterface
public interface AutoBindValue {

    /**
     * Binds this value as parameter {@code index} of {@code statement}.
     */
    void set(PreparedStatement statement, int index) throws SQLException;
}
