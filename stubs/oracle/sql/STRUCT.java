// Stand-in for the maker's oracle.sql.STRUCT (JDBC driver): a value of a database object type,
// held as its type name and attribute values. Only the members the project calls.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

public class STRUCT extends Datum implements Struct {

    private final String typeName;
    private final Object[] attributes;
    private final Connection connection;

    /**
     * @param typeName   the object type's name, e.g. {@code MDSYS.SDO_GEOMETRY}
     * @param attributes the attribute values, in the type's attribute order
     * @param connection the connection the value belongs to, may be null
     */
    public STRUCT(String typeName, Object[] attributes, Connection connection) {
        this.typeName = typeName;
        this.attributes = attributes.clone();
        this.connection = connection;
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    @Override
    public String getSQLTypeName() {
        return typeName;
    }

    @Override
    public Object[] getAttributes() {
        return attributes.clone();
    }

    @Override
    public Object[] getAttributes(Map<String, Class<?>> map) {
        // The type map is ignored here, whereas under java.sql.Struct it maps user-defined
        // attribute types to classes.
        return getAttributes();
    }

    @Override
    public boolean isConvertibleTo(Class<?> cls) {
        return false;
    }
}
