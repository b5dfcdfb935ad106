// Stand-in for the database maker's analytic-view library: oracle.analysis.jdbc.JDBCAnalyzer, which
// reads a fact table and its dimension tables over JDBC to propose an analytic view. The stand-in
// only reads the tables' columns from the database metadata: the numeric columns of the fact table
// that no dimension table has are its measures, and each dimension table's columns are its
// attributes. It finds no hierarchies, levels or joins from the data, and reports no progress.
package oracle.analysis.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;

public class JDBCAnalyzer {

    private final Connection conn;
    private final String fact;
    private final String[] dims;
    private JsonObject model;

    public JDBCAnalyzer(Connection conn, String fact, String[] dims, String name, JDBCAnalyzerConfig config) {
        this.conn = conn;
        this.fact = fact;
        this.dims = dims;
    }

    /**
     * Analyzes the tables in the connection's schema.
     */
    public void analyze() throws SQLException {
        analyze(conn.getSchema(), null);
    }

    /**
     * Analyzes the tables in the owner's schema.
     */
    public void analyze(String owner, String progressKey) throws SQLException {
        Map<String, Integer> factColumns = columns(owner, fact);
        JsonArrayBuilder dimensions = Json.createArrayBuilder();
        for (String dim : dims) {
            Map<String, Integer> attributes = columns(owner, dim.trim());
            factColumns.keySet().removeAll(attributes.keySet());
            dimensions.add(Json.createObjectBuilder().add("table", dim.trim())
                    .add("attributes", Json.createArrayBuilder(new ArrayList<>(attributes.keySet()))));
        }
        List<String> measures = new ArrayList<>();
        for (Map.Entry<String, Integer> column : factColumns.entrySet()) {
            if (NUMERIC.contains(column.getValue())) {
                measures.add(column.getKey());
            }
        }
        model = Json.createObjectBuilder().add("factTable", fact)
                .add("measures", Json.createArrayBuilder(measures)).add("dimensions", dimensions).build();
    }

    /**
     * The analysis, for the model writer; null before {@link #analyze} has run.
     */
    public JsonObject model() {
        return model;
    }

    private Map<String, Integer> columns(String owner, String table) throws SQLException {
        Map<String, Integer> columns = new LinkedHashMap<>();
        DatabaseMetaData metaData = conn.getMetaData();
        try (ResultSet rs = metaData.getColumns(null, owner, table, null)) {
            while (rs.next()) {
                columns.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
            }
        }
        if (columns.isEmpty()) {
            throw new SQLException("The table " + owner + "." + table + " does not exist or has no columns.");
        }
        return columns;
    }

    private static final List<Integer> NUMERIC = List.of(Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
            Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL);
}
