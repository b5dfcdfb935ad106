// Stand-in for the maker's oracle.sql.Datum (JDBC driver): the base of the driver's own value types.
// Only the members the project calls.
package oracle.sql;

import java.sql.SQLException;

public abstract class Datum {

    /**
     * Whether this value can be turned into an instance of the given class.
     */
    public abstract boolean isConvertibleTo(Class<?> cls);

    /**
     * The value as text.
     * @throws SQLException when the value has no text form
     */
    public String stringValue() throws SQLException {
        throw new SQLException("Conversion to String not supported by " + getClass().getName());
    }

    @Override
    public String toString() {
        try {
            return stringValue();
        } catch (SQLException e) {
            return super.toString();
        }
    }
}
