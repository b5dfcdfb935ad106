/*
 * Copies the current row of a JDBC ResultSet into two parallel lists, one of column values and one
 * of aliased column names, so the row stays readable after the cursor moves on. The constructor
 * asks AliasingGenerator for aliases of every column name in one call, then sends each value
 * through both massageValue methods. The public one turns Blob and Clob values into stream
 * wrappers, date-like values into java.sql.Timestamp, and convertible Datums into strings. The
 * private one then buffers readers and streams when caching is on, and wraps nested cursors in a
 * ResultSetIterator. Accessors take 1-based column indexes, as JDBC does.
 */
package oracle.dbtools.common.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.query.ResultRows;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/** internal to package {@link ResultSetIterator} */
class ResultSetRow extends ResultRows.Base implements ResultRow {
  /**
   * maxRows is kept only so that nested cursors found in this row are iterated with the same row
   * limit.
   */
  ResultSetRow(ResultSet rs, int maxRows, boolean cache) {
    super();
    this.maxRows = maxRows;

    try {
      int size = rs.getMetaData().getColumnCount();
      
      // column names, to be mapped to their aliases
      Map<String, String> columnAliasing = new HashMap<>();
      // Aliases are generated over the whole set of names at once, so the map is first filled with
      // every column name mapped to null; duplicate column names collapse into one key.
      for (int i = 0; i < size; i++) {
        columnAliasing.put(rs.getMetaData().getColumnName(i + 1),null);
      }
      
      columnAliasing = AliasingGenerator.ALIASINGGENERATOR.generateAliasings(AliasingGenerator.NAME2ALIASING, columnAliasing);
      for (int i = 0; i < size; i++) {
        String columnName = rs.getMetaData().getColumnName(i + 1);
        // The RN___ column is left out of both lists, so later columns shift down by one against
        // the ResultSet; for example, columns A, RN___, B give size 2, with B at index 2.
        if (!"RN___".equals(columnName)) {
          Object columnValue = massageValue(cache, rs, i + 1);
          columns.add(columnValue);
          names.add(AliasingGenerator.getAlias(columnAliasing, columnName));
        }
      }
    } catch (SQLException e) {
      // The constructor declares no checked exceptions, so SQLExceptions are rethrown unchecked
      // through JDBCException.wrap.
      throw JDBCException.wrap(e);
    }
  }

  @Override
  public Object get(int column__1) {
    // Converts the 1-based index to the list's 0-based index, so index 0 or any index above size()
    // fails with ArrayList's IndexOutOfBoundsException.
    return columns.get(column__1 - 1);
  }

  @Override
  public <T> T get(int column__1, Class<T> type) {
    Object value = get(column__1);
    // Conversion of the stored value to the requested type is left to PrimitiveTypes.valueOf.
    return PrimitiveTypes.valueOf(value, type);
  }

  @Override
  public String name(int column__1) {
    return names.get(column__1 - 1);
  }

  @Override
  public int size() {
    return columns.size();
  }

  /**
   * When caching, the whole stream is read into memory now, because the driver stream would not
   * survive the cursor advancing. The bytes are kept as they are.
   */
  private static InputStream cache(boolean cache, InputStream stream) {
    if (cache) {
      byte[] bytes;
      try {
        bytes = stream.readAllBytes();
      } catch (IOException e) {
        throw JDBCException.wrap(e);
      }
      return new ByteArrayInputStream(bytes);
    } else {
      return stream;
    }
  }

  /**
   * Character counterpart of the byte-stream cache: when caching, the reader is drained to a
   * String through StreamCopy and replayed through a StringReader; otherwise the driver's reader
   * is returned as it is.
   */
  private static Reader cache(boolean cache, Reader stream) {
    if (cache) {
      String string;
      try {
        string = StreamCopy.string(stream);
      } catch (IOException e) {
        throw JDBCException.wrap(e);
      }
      return new StringReader(string);
    } else {
      return stream;
    }
  }

  private Object massageValue(boolean cache, ResultSet rs, int column) throws SQLException {
    Object value = rs.getObject(column);

    try {
      // The overridable conversion runs first, so if it returns a Reader or InputStream, that
      // result is what the caching checks below see and buffer.
      value = massageValue(value, rs, column);
      if (Reader.class.isInstance(value)) {
        value = cache(cache, (Reader)value);

      } else if (InputStream.class.isInstance(value)) {
        value = cache(cache, (InputStream)value);
      } else if (value instanceof ResultSet) {
        // A nested cursor becomes its own iterator, labelled with the 1-based column number and
        // given this row's maxRows.
        value = new ResultSetIterator("nested cursor, column: " + column, (ResultSet)value, maxRows, true);
      }

      return value;

    } catch (SQLException e) {
      throw JDBCException.wrap(e);
    }
  }
  /**
   * Overridable hook that converts a raw driver value; it may read rs again for the same column,
   * so it has to run while the cursor is still on this row.
   */
  public Object massageValue(Object value,ResultSet rs,int column)throws SQLException {
    // For other usages of ResultSetRow, if there are any special cases
    // involved, just override massageValue.
    if (Blob.class.isInstance(value)) {
      // BLOB
      value = new BlobInputStream((Blob)value);
    } else if (Clob.class.isInstance(value)) {
      // Clob
      value = new ClobReader((Clob)value);
    } else if (TIMESTAMP.class.isInstance(value) || TIMESTAMPTZ.class
        .isInstance(value) || TIMESTAMPLTZ.class.isInstance(value) || Date.class
        .isInstance(value)) {
      // Oracle TIMESTAMP, TIMESTAMPTZ and TIMESTAMPLTZ values, and java.sql.Date values, are all
      // read again as java.sql.Timestamp, so callers see one type for every date-like column.
      value = rs.getTimestamp(column);
    } else if (value instanceof ResultSet) {
      // Intentionally NOP as this is handled after massageValue has returned
    } else if (value instanceof Datum) {
      // If constructed from oracle.jbdc.driver.OracleResultSet,
      // objects like ROWID that can be converted to a string are strings.
      Datum datum = (Datum)value;
      // A Datum that cannot be turned into a String is returned unchanged.
      if (datum.isConvertibleTo(String.class)) {
        value = datum.stringValue();
      }
    }
    return value;
  }
  private final List<Object> columns = new ArrayList<>();
  private final int maxRows;
  private final List<String> names = new ArrayList<>();

}
