/*
 * Writes plain JDBC values as JSON by classifying each one with DataType.datatype and switching on
 * the result. Text, numbers and booleans go straight to the context's JSON writer. Timestamps, row
 * ids, XML and byte arrays are written as strings, and BFILEs as a directory/filename object. A
 * nested ResultSet becomes an array with one item per row. Every remaining kind is written as JSON
 * null. Hyperlink text is produced only for text, number, boolean and timestamp values.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.jdbc.DataType;
import oracle.jdbc.OracleBfile;
import oracle.xdb.XMLType;

/**
 * Default value writer for JSONItemWriter. The default value writes main JDBC datatypes.
 * 
 */
public class JSONDefaultWriter extends JSONAbstractWriterPlugin implements JSONItemWriterPlugin {

  public JSONDefaultWriter(Context context) {
    super(context);
  }

  @Override
  public boolean isSupportedValue(Object value) {
    // Support means any classification except UNSUPPORTED, so kinds such as BLOB or STRUCT pass
    // here and are then written as null by writeValue.
    return DataType.datatype(value) != DataType.UNSUPPORTED;
  }

  @Override
  public void writeValue(Object value) throws SQLException {
    DataType type = DataType.datatype(value);
    JSONWriter json = getContext().getJSONWriter();
    switch (type) {
    case TEXT:
      json.value((CharSequence) value);
      break;
    case NUMBER:
      json.value((Number) value);
      break;
    case BOOLEAN:
      json.value((Boolean) value);
      break;
    case TIMESTAMP:
      // The same Timestamps.toString call builds hyperlink text, so a timestamp reads identically
      // in the value and in a link.
      json.value(Timestamps.toString((Timestamp) value));
      break;
    case ROWID:
      json.value(((RowId) value).toString());
      break;
    case READER: {
      // try-with-resources closes the reader once its characters have been written, so the value
      // cannot be read a second time.
      try (Reader r = (Reader) value) {
        json.value(r);
      } catch (IOException e) {
      }
      break;
    }
    case RESULT_SET:
      // A cursor column's rows are written in full, nested inside the current item.
      write((ResultSet) value);
      break;
    case XML:
      json.value(((XMLType) value).getString());
      break;

    case BFILE:
      // A BFILE is written as its locator rather than its content, for example
      // {"directory":"D","filename":"f.txt"}.
      writeBfileName(json, (OracleBfile) value);
      break;
    case BYTE_ARRAY:
      json.value(PrimitiveTypes.string((byte[]) value));
      break;
    case ANY_DATA:
    case BLOB:
    case C_BLOB:
    case C_CLOB:
    case STRUCT:
    case BLOB_LOCATOR:
    case CLOB_LOCATOR:
    case SDO_GEOMETRY:
    case NCLOB:
    case ARRAY:
    case WRAPPED:
    case JAVA_OBJECT:
    case CURSOR:
    case UNSUPPORTED:
    default:
      // These kinds, and any constant not listed, produce JSON null instead of an error, so one
      // unsupported column does not break the whole response.
      json.nullValue();
      break;
    }
  }

  private void writeBfileName(JSONWriter json, OracleBfile bfile) throws SQLException {
    json.startObject();
    json.property("directory", bfile.getDirAlias());
    json.property("filename", bfile.getName());
    json.endObject();
  }

  private void write(ResultSet rs) throws SQLException {
    JSONWriter json = getContext().getJSONWriter();
    json.startArray();
    // Reads the result set until it is exhausted; it is not closed here, so the caller keeps
    // ownership of it.
    while (rs.next()) {
      // Each row is turned into a column-name map by the resultSets dependency and written through
      // writeItem, the same path used for top-level rows.
      Map<String, Object> row = getContext().getDependencies().resultSets.columns(rs);
      writeItem(row);
    }
    json.endArray();
  }

  @Override
  public boolean isSupportedHyperlinkValue(Object value) {
    // Only the scalar kinds that getStringValue can render qualify. A ROWID is written as a string
    // but is not offered as a link value.
    DataType type = DataType.datatype(value);
    switch (type) {
    case TEXT:
    case NUMBER:
    case BOOLEAN:
    case TIMESTAMP:
      return true;
    default:
      return false;
    }
  }

  @Override
  public String getHyperlinkValue(Object value) {
    // Returns null for any value that isSupportedHyperlinkValue rejects.
    return getStringValue(value);
  }

  private String getStringValue(Object value) {
    DataType type = DataType.datatype(value);
    String text = null;
    switch (type) {
    case TEXT:
    case NUMBER:
    case BOOLEAN:
      // Plain toString is used, so Integer 42 gives "42" and Boolean.TRUE gives "true".
      text = value.toString();
      break;
    case TIMESTAMP:
      text = Timestamps.toString((Timestamp) value);
      break;
    case ROWID:
    case READER:
    case RESULT_SET:
    case XML:
    case BFILE:
    case BYTE_ARRAY:
    case ANY_DATA:
    case BLOB:
    case C_BLOB:
    case C_CLOB:
    case STRUCT:
    case BLOB_LOCATOR:
    case CLOB_LOCATOR:
    case SDO_GEOMETRY:
    case NCLOB:
    case ARRAY:
    case WRAPPED:
    case JAVA_OBJECT:
    case CURSOR:
    case UNSUPPORTED:
    default:
      text = null;
      break;
    }
    return text;
  }
}
