/*
 * Every method returns null, 0 or false for any column index, and the class keeps no state.
 * getColumnCount returns 0, so a caller looping from 1 to the count reads no column. The other
 * per-column answers apply only when a subclass raises that count. NullResultSet returns a new
 * instance of this class from every getMetaData call.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Metadata of a result set with no columns; subclasses override the members that describe their
 * columns.
 */
public class NullResultSetMetaData implements ResultSetMetaData {

    @Override
    public String getCatalogName(int arg0) throws SQLException {
        return null;
    }

    @Override
    public String getColumnClassName(int arg0) throws SQLException {
        return null;
    }

    /**
     * Returns 0, so a loop over columns 1 to the count never runs.
     */
    @Override
    public int getColumnCount() throws SQLException {
        return 0;
    }

    @Override
    public int getColumnDisplaySize(int arg0) throws SQLException {
        return 0;
    }

    @Override
    public String getColumnLabel(int arg0) throws SQLException {
        return null;
    }

    @Override
    public String getColumnName(int arg0) throws SQLException {
        return null;
    }

    /**
     * Returns 0, which equals java.sql.Types.NULL.
     */
    @Override
    public int getColumnType(int arg0) throws SQLException {
        return 0;
    }

    @Override
    public String getColumnTypeName(int arg0) throws SQLException {
        return null;
    }

    @Override
    public int getPrecision(int arg0) throws SQLException {
        return 0;
    }

    @Override
    public int getScale(int arg0) throws SQLException {
        return 0;
    }

    @Override
    public String getSchemaName(int arg0) throws SQLException {
        return null;
    }

    @Override
    public String getTableName(int arg0) throws SQLException {
        return null;
    }

    @Override
    public boolean isAutoIncrement(int arg0) throws SQLException {
        return false;
    }

    @Override
    public boolean isCaseSensitive(int arg0) throws SQLException {
        return false;
    }

    @Override
    public boolean isCurrency(int arg0) throws SQLException {
        return false;
    }

    @Override
    public boolean isDefinitelyWritable(int arg0) throws SQLException {
        return false;
    }

    /**
     * Returns 0, the value of columnNoNulls in ResultSetMetaData.
     */
    @Override
    public int isNullable(int arg0) throws SQLException {
        return 0;
    }

    /**
     * Returns false, and isWritable and isDefinitelyWritable also return false, so no column is
     * described as either read only or writable.
     */
    @Override
    public boolean isReadOnly(int arg0) throws SQLException {
        return false;
    }

    @Override
    public boolean isSearchable(int arg0) throws SQLException {
        return false;
    }

    @Override
    public boolean isSigned(int arg0) throws SQLException {
        return false;
    }

    /**
     * Returns true for any type this object is an instance of; a null argument throws
     * NullPointerException.
     */
    @Override
    public boolean isWrapperFor(Class<?> arg0) throws SQLException {
        return arg0.isInstance(this);
    }

    @Override
    public boolean isWritable(int arg0) throws SQLException {
        return false;
    }

    /**
     * A type this object is not an instance of throws ClassCastException rather than SQLException.
     */
    @Override
    public <T> T unwrap(Class<T> arg0) throws SQLException {
        return arg0.cast(this);
    }

}
