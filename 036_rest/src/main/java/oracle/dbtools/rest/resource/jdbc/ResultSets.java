package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;

import java.io.Reader;
import java.lang.reflect.Proxy;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;
import oracle.sql.json.OracleJsonObject;
import oracle.sql.json.OracleJsonValue;

/**
 * Helper for converting the columns of the current row of a {@link ResultSet} into a map of values.
 */
@Provides
public class ResultSets {

    @Inject
    public ResultSets() {
    }

    /**
     * Return a map of the columns in the result set to use in Json content streaming.
     *
     * @param rs Result set to emit JSON from. Not advanced.
     * @return Keys and their respective column values. Never <code>null</code>.
     * @throws SQLException Failure emitting result set values.
     */
    public Map<String, Object> columns(
            final ResultSet rs
    ) throws SQLException {
        return columns(rs, Collections.<String>emptySet(), false);
    }

    /**
     * Return a map of the columns in the result set to use in Json content streaming.
     *
     * @param rs Result set to emit JSON from. Not advanced.
     * @param ignore Names of the columns to leave out.
     * @return Keys and their respective column values. Never <code>null</code>.
     * @throws SQLException Failure emitting result set values.
     */
    public Map<String, Object> columns(
            final ResultSet rs, final Set<String> ignore
    ) throws SQLException {
        return columns(rs, ignore, false);
    }

    /**
     * Return a map of the columns in the result set to use in Json content streaming.
     *
     * @param rs Result set to emit JSON from. Not advanced.
     * @param ignore Names of the columns to leave out.
     * @param numberAsString Whether numeric values are returned as strings.
     * @return Keys and their respective column values. Never <code>null</code>.
     * @throws SQLException Failure emitting result set values.
     */
    public Map<String, Object> columns(
            final ResultSet rs, final Set<String> ignore,
            final boolean numberAsString
    ) throws SQLException {
        // Builds an immutable map keyed by column alias, in column order; ignored columns are left
        // out.
        ImmutableMap.Builder<String, Object> map = Immutables.maps().<String, Object>builder();
        final ResultSetMetaData metadata = rs.getMetaData();
        final oracle.dbtools.raptor.datatypes.DataType[] datatypes = new oracle.dbtools.raptor.datatypes.DataType[metadata.getColumnCount()];
        JDBCDataTypeFactory dtFactory = JDBCDataTypeFactory.getInstance();
        ResultSetMetaData metaData = rs.getMetaData();
        Connection connection = rs.getStatement().getConnection();
        // generate aliases for ignored columns as well!!
        Map<String, String> columnAliasing = new HashMap<>();
        // Every column, ignored or not, is registered before aliases are generated, so the alias a
        // column receives does not depend on the ignore set.
        for (int column = 1; column <= metadata.getColumnCount(); column++) {
 	       final String name = metadata.getColumnName(column);
 	       columnAliasing.put(name, null);
        }
        columnAliasing = AliasingGenerator.ALIASINGGENERATOR.generateAliasings(AliasingGenerator.NAME2ALIASING, columnAliasing);
        for (int column = 1; column <= metadata.getColumnCount(); column++) {
            final String name = metadata.getColumnName(column);
            if (!ignore.contains(name)) {
            	// check here against aliasing
		        final String alias = AliasingGenerator.getAlias(columnAliasing, name);
                
                // Type overrides are looked up only when the statement has a connection; a found
                // override is cached in datatypes for massage.
                if ( connection != null ) {
                    oracle.dbtools.raptor.datatypes.DataType override = dtFactory.getDataTypeOverride(connection, metaData, column);
                    if (null != override) {
                        datatypes[column-1] = override;
                    }
                }
                final Object value = massage(rs, column, datatypes, numberAsString);
                map.add(alias, value);
            }
        }
        return map.build();
    }

    /**
     * Read the value of the given column, fetching JSON columns as {@link OracleJsonValue},
     * and convert it for emission.
     */
    protected Object massage(
            final ResultSet rs,
            final int column,
            final oracle.dbtools.raptor.datatypes.DataType[] datatypes,
            final boolean numberAsString
    ) throws SQLException {

        // JDBC type code 2016 is fetched as OracleJsonValue; every other column uses plain
        // getObject.
        final ResultSetMetaData metadata = rs.getMetaData();
        // 2016 is the JDBC type code of JSON columns
        final Object value = metadata.getColumnType(column) == 2016
                ? rs.getObject(column, OracleJsonValue.class) : rs.getObject(column);

        return massage(rs, column, value, datatypes, numberAsString);

    }

    protected Object massage(
            final ResultSet rs, final int column, final Object value,
            final oracle.dbtools.raptor.datatypes.DataType[] datatypes,
            final boolean numberAsString
    ) throws SQLException {
        // Slots in datatypes are 0-based while JDBC columns are 1-based, hence column - 1.
        oracle.dbtools.raptor.datatypes.DataType datatype = datatypes[column - 1];
        if (datatype == null) {

            // With numberAsString, numbers are returned as the toString of a fresh getObject read,
            // not of the value passed in.
            if (value != null && PrimitiveTypes.isNumeric(value.getClass()) && numberAsString) {
                return rs.getObject(column).toString();
            } else if (
                    value == null
                            || CharSequence.class.isInstance(value)
                            || PrimitiveTypes.isNumeric(value.getClass())
                            || PrimitiveTypes.isPrimitive(value)
                            || RowId.class.isInstance(value)
                            || ResultSet.class.isInstance(value)
            ) {

                // Anything that is a character sequence, primitive, or number, just use it
                return value;

            } else if (Clob.class.isInstance(value)) {
                // Clob does not implement CharSequence!
                Reader r = ((Clob) value).getCharacterStream();
                // The returned Reader also closes the underlying value, so nothing else should
                // close it before reading ends.
                return Closeables.alsoClose(
                        r,
                        value // Alias/hide the value as a Closeable.
                );
            } else if (
                    TIMESTAMP.class.isInstance(value)
                            || TIMESTAMPTZ.class.isInstance(value) || TIMESTAMPLTZ.class.isInstance(value)
                            || Date.class.isInstance(value)
            ) {

                // Convert Oracle timestamp and date values to java.sql.Timestamp.

                return rs.getTimestamp(column);

            } else if (OracleJsonObject.class.isInstance(value)) {

                return value;

            } else if (value instanceof SQLXML && Proxy.isProxyClass(value.getClass())) {
                // SQLXML values backed by a dynamic proxy are read through their character stream.

                Reader r = ((SQLXML) value).getCharacterStream();
                return Closeables.alsoClose(
                        r,
                        value // Alias/hide the value as a Closeable.
                );

            } else {
            	// For unrecognised values the datatype is looked up once and cached; when one is
            	// found, the method re-enters and takes the wrapper branch. Any failure is
            	// swallowed and the value falls through to the Datum check.
            	try {
            		JDBCDataTypeFactory dtFactory = JDBCDataTypeFactory.getInstance();
            		ResultSetMetaData metaData = rs.getMetaData();
            		Connection connection = rs.getStatement().getConnection();
            		datatype = dtFactory.getDataType(connection, metaData, column);
            		datatypes[column - 1] = datatype;
            		if (datatype != null) {
            			return massage(rs, column, value, datatypes, numberAsString); // roll through again with wrapper
            		}
            	} catch (Exception e) {
            		// be very quiet here!
            	}
            }
        } else {
            // An unsupported wrapper is skipped and falls through to the Datum-to-string
            // conversion or the raw value.
            if (datatype.isSupported()) {
                return datatype.getDataValue(value);
            }
        }

        if (value instanceof Datum && ((Datum) value).isConvertibleTo(String.class)) {
            return ((Datum) value).stringValue();
        }

        return value;

    }
}
