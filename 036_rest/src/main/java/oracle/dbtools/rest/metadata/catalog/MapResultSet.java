/*
 * In-memory ResultSet over a list of row maps, which are either supplied directly or copied
 * eagerly from a JDBC ResultSet. Columns are looked up by upper-cased name, and the cursor starts
 * before the first row.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapResultSet extends NullResultSet {

  private final List<Map<String, Object>> rows;

  public MapResultSet(List<Map<String, Object>> rows) {
    this.rows = rows;
  }

  /**
   * Reads every remaining row of rs into memory, keyed by upper-cased column label, so a column
   * labelled base_path is stored as BASE_PATH.
   */
  public MapResultSet(ResultSet rs) throws SQLException {
    this.rows = new ArrayList<>();
    final ResultSetMetaData meta = rs.getMetaData();
    final int columnCount = meta.getColumnCount();

    while (rs.next()) {
      final Map<String, Object> row = new HashMap<>();
      for (int i = 1; i <= columnCount; i++) {
        row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
      }
      rows.add(row);
    }
  }

  @Override
  public void beforeFirst() {
    cursor = -1;
  }

  @Override
  public boolean next() throws SQLException {
    // Advances first, then tests, so with two rows successive calls return true, true, false.
    return ++cursor < rows.size();
  }

  @Override
  public Object getObject(String name) throws SQLException {
    if (cursor >= rows.size()) {
      throw new SQLException("Cursor out of bounds");
    }

    return rows.get(cursor).get(name.toUpperCase());
  }
  
  @Override
  public String getString(String name) throws SQLException {
    return getObject(name, String.class);
  }

  @Override
  public int getInt(String name) throws SQLException {
    // A null column reads as 0, and a non-numeric value makes getObject throw
    // IllegalArgumentException.
    Number value = getObject(name, Number.class);
    return value != null ? value.intValue() : 0;
  }
  
  @Override
  public boolean getBoolean(String name) throws SQLException {
    Boolean value = getObject(name, Boolean.class);
    return value != null && value.booleanValue();
  }

  @Override
  public <T> T getObject(String name, Class<T> type) throws SQLException {
    final Object value = getObject(name);
    if (value == null) {
      return null;
    }
    // Values are never converted: a String column requested as Number fails here rather than being
    // parsed.
    if (type.isInstance(value)) {
      return type.cast(value);
    }
    else {
      throw new IllegalArgumentException("Invalid object type %s for column %s".formatted(type.getName(), name));
    }
  }
  
  private int cursor = -1;
}
