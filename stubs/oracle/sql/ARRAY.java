// Stand-in for the maker's oracle.sql.ARRAY (JDBC driver): a value of a database collection type,
// held as its type name and elements. Only the members the project calls.
package oracle.sql;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;

public class ARRAY extends Datum implements Array {

    private final String typeName;
    private Object[] elements;

    /**
     * @param typeName the collection type's name, e.g. {@code WWV_FLOW_T_VARCHAR2}
     * @param elements the elements
     */
    public ARRAY(String typeName, Object[] elements) {
        this.typeName = typeName;
        this.elements = elements.clone();
    }

    @Override
    public String getBaseTypeName() {
        return typeName;
    }

    @Override
    public int getBaseType() {
        // Fixed at Types.OTHER here; the driver gives the elements' JDBC type code.
        return Types.OTHER;
    }

    @Override
    public Object getArray() throws SQLException {
        return elements().clone();
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        // The type map is ignored here; in JDBC it maps user-defined element types to classes.
        return getArray();
    }

    @Override
    public Object getArray(long index, int count) throws SQLException {
        // JDBC array indexes start at 1
        return Arrays.copyOfRange(elements(), (int) index - 1, (int) index - 1 + count);
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        return getArray(index, count);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        // Throws here; the driver returns a row per element.
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void free() {
        elements = null;
    }

    @Override
    public boolean isConvertibleTo(Class<?> cls) {
        return false;
    }

    private Object[] elements() throws SQLException {
        if (elements == null) {
            throw new SQLException("ARRAY has been freed");
        }
        return elements;
    }
}
