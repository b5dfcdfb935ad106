/*
 * Presents a list of ORDS service metadata records as a read-only JDBC ResultSet, one row per
 * service, so code that reads result sets can consume loader metadata. Columns are resolved by
 * name in getObject(String), which reads the service at the current cursor; the typed and
 * index-based getters route into it. Auxiliary tables (PARAMS, DV_PKS, PATTERNS) are put into
 * in-memory MapResultSets at construction and handed out as nested result sets, rewound on each
 * access. The cursor starts before the first row, so next() must return true before any service
 * column is read.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.rest.metadata.catalog.swagger.NullResultSetMetaData;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;

public class ServiceResultSet extends NullResultSet {
    /**
     * These keys name the entries of the tables map and are also column names that getObject
     * accepts, so reading column PARAMS returns that nested table.
     */
    private static final String TABLE_PARAMS = "PARAMS";
    private static final String TABLE_DV_PKS = "DV_PKS";
    private static final String TABLE_PATTERNS = "PATTERNS";

    private final List<MetadataLoader.Service> services;
    private final List<MetadataLoader.PrivilegeMapping> privilegeMappings;

    /**
     * The column list given here drives index-based reads and getMetaData. No tables or privilege
     * mappings are set, so the PATTERNS, PARAMS, DV_PKS and PRIVILEGE_MAPPINGS columns read as
     * null.
     */
    public ServiceResultSet(List<MetadataLoader.Service> services, Connection connection, List<String> columnNames) {
        this.services = services;
        privilegeMappings = null;
        this.connection = connection;
        this.columnNames = columnNames;
        jsonSchema = null;
    }

    /**
     * Services and privilege mappings come from the module; rs supplies the parameter data and,
     * for duality views, the JSON schema and primary keys.
     */
    public ServiceResultSet(MetadataLoader.OrdsModule metadata, ResultSet rs, boolean hasJsonDV) throws SQLException {
        this.services = metadata.services();
        privilegeMappings = metadata.privilegeMappings();
        connection = null;
        columnNames = null;
        // The local variable shadows the final field so that the field is assigned exactly once,
        // after every branch below has run.
        String jsonSchema = null;
        if (rs != null ) {
            // For a JSON duality view, only the first row of rs is read: its DV_PKS and PARAMS
            // columns hold nested cursors, each wrapped in a MapResultSet and then closed by
            // try-with-resources. Otherwise rs itself becomes the PARAMS table.
            if (hasJsonDV) {
                if (rs.next()) {
                    jsonSchema = rs.getString("JSON_SCHEMA");
                    try (ResultSet dvPks =  (ResultSet) rs.getObject(TABLE_DV_PKS)) {
                        tables.put(TABLE_DV_PKS, new MapResultSet(dvPks));
                    }
                    try (ResultSet param = (ResultSet) rs.getObject(TABLE_PARAMS)) {
                        tables.put(TABLE_PARAMS, new MapResultSet(param));
                    }
                }
            } else {
                tables.put(TABLE_PARAMS, new MapResultSet(rs));
            }
        }
        this.jsonSchema = jsonSchema;
        // PATTERNS is set by this constructor even when rs is null.
        setPatterns();
    }

    /**
     * Flattens the patterns of every mapping into one single-column PATTERN row each; for example,
     * mappings holding [a, b] and [c] give three rows, and an empty list gives an empty result
     * set.
     */
    public static MapResultSet patternResultSet(List<MetadataLoader.PrivilegeMapping> mappings) {
        List<Map<String, Object>> patterns = new ArrayList<>();
        for (var mapping : mappings) {
            for (var pattern : mapping.patterns()) {
                patterns.add(Map.of("PATTERN", pattern));
            }
        }

        return new MapResultSet(patterns);
    }

    private void setPatterns() {
        tables.put(TABLE_PATTERNS, patternResultSet(privilegeMappings));
    }

    @Override
    public boolean next() throws SQLException {
        // Pre-increment from -1: with three services, calls return true at 0, 1 and 2, then false
        // at 3.
        return ++cursor < services.size();
    }

    @Override
    public Statement getStatement() throws SQLException {
        return connection.createStatement();
    }

    @Override
    public Timestamp getTimestamp(int index) throws SQLException {
        return getObject(index, Timestamp.class);
    }

    @Override
    public Timestamp getTimestamp(String name) throws SQLException {
        return (Timestamp) getObject(name);
    }

    @Override
    public Object getObject(int index) throws SQLException {
        // Indexes are 1-based as in JDBC; with two columns, index 2 maps to columnNames.get(1),
        // and 0 or 3 throws.
        if (index < 1 || index > columnNames.size()) {
            throw new SQLException("Invalid column index.");
        }

        return getObject(columnNames.get(index-1));
    }

    @Override
    public Object getObject(String name) throws SQLException {
        // Upper-casing makes lookups case-insensitive, so "name" and "Name" both match NAME;
        // unknown names yield null rather than an error.
        var column = name.toUpperCase();

        return switch (column) {
            case "NAME" -> services.get(cursor).name();
            case "BASE_PATH" -> services.get(cursor).basePath();
            case "PATTERN" -> services.get(cursor).pattern();
            case "SOURCE" -> services.get(cursor).source();
            case "SOURCE_TYPE" -> services.get(cursor).sourceType();
            // A service with no object type yields null here instead of failing on name().
            case "TYPE" -> services.get(cursor).objectType() == null ? null : services.get(cursor).objectType().name();
            case "METHOD" -> services.get(cursor).method().name();
            case "PRIVILEGE_MAPPINGS" -> privilegeMappings;
            case "JSON_SCHEMA" -> jsonSchema;
            // The same MapResultSet instance is returned on every call, so a later read of the
            // column rewinds the result set an earlier caller holds.
            case TABLE_PATTERNS, TABLE_PARAMS, TABLE_DV_PKS -> getTable(column);
            case "PARSING_SCHEMA" -> getParingSchema();
            default -> null;
        };
    }

    private ResultSet getTable(String name) {
        var table = tables.get(name);
        if (table == null) {
            return null;
        }
        // Rewinding lets each caller start from the first row, whatever position an earlier reader
        // left the shared table in.
        table.beforeFirst();
        return table;
    }


    /**
     * Returns PARSING_SCHEMA from the first row of PARAMS, or null when there is no PARAMS table
     * or it has no rows; getTable's rewind makes next() land on the first row every time.
     */
    private String getParingSchema() throws SQLException {
        ResultSet params = getTable(TABLE_PARAMS);
        if (params != null && params.next())
        {
            return params.getString("PARSING_SCHEMA");
        }
        return null;
    }

    @Override
    public RowId getRowId(int index) {
        // Encodes the index big-endian into four bytes; for example, 258 gives {0, 0, 1, 2}.
        return () -> new byte[] {(byte) (index >> 24),
                                 (byte) (index >> 16),
                                 (byte) (index >> 8),
                                 (byte) (index)};
    }

    @Override
    public String getString(String name) throws SQLException {
        return getObject(name, String.class);
    }

    @Override
    public int getInt(String name) throws SQLException {
        return getObject(name, Integer.class);
    }

    @Override
    public boolean getBoolean(String name) throws SQLException {
        return getObject(name, Boolean.class);
    }

    @Override
    public String getString(int index) throws SQLException {
        return getObject(index).toString();
    }

    @Override
    public <T> T getObject(String name, Class<T> type) throws SQLException {
        // Null passes through for any requested type; a non-null value of another type raises
        // IllegalArgumentException, not SQLException.
        Object value = getObject(name);
        if (value == null) {
            return null;
        }

        if (type.isInstance(value)) {
            return type.cast(value);
        } else {
            throw new IllegalArgumentException("Invalid object type %s for column %s".formatted(type.getName(), name));
        }
    }

    @Override
    public <T> T getObject(int index, Class<T> type) throws SQLException {
        return getObject(columnNames.get(index-1), type);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Every column is reported as a non-null VARCHAR2 of table ORDS.ORDS_SERVICES, with the
        // label and name both taken from columnNames.
        return new NullResultSetMetaData() {
            @Override
            public int getColumnCount() {
                return columnNames.size();
            }

            @Override
            public int isNullable(int column) {
                return ResultSetMetaData.columnNoNulls;
            }

            @Override
            public String getColumnLabel(int column) {
                return columnNames.get(column - 1);
            }

            @Override
            public String getColumnName(int column) {
                return columnNames.get(column - 1);
            }

            @Override
            public String getSchemaName(int column) {
                return "ORDS";
            }

            @Override
            public String getTableName(int column) {
                return "ORDS_SERVICES";
            }

            @Override
            public int getColumnType(int column) {
                return Types.VARCHAR;
            }

            @Override
            public String getColumnTypeName(int column) {
                return "VARCHAR2";
            }
        };
    }

    private final Map<String, MapResultSet> tables = new HashMap<>();
    private final Connection connection;
    private final List<String> columnNames;
    private final String jsonSchema;
    /**
     * Index into services of the current row; -1 means before the first row.
     */
    private int cursor = -1;
}
