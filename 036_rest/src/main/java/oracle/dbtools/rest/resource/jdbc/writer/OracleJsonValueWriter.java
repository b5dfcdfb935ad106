/*
 * Writes OracleJsonValue objects, which are JSON documents from the database, into the response.
 * Its marshal handler is built over the view returned by graftChildren(false) on the context's
 * JSON writer. writeValue ignores anything that is not an OracleJsonValue and hands the rest to
 * customMarshal. No hyperlink form is offered.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;

import oracle.dbtools.json.marshal.JSONDataValueMarshalHandler;
import oracle.sql.json.OracleJsonValue;

/**
 * JSON document writer.
 */
public class OracleJsonValueWriter extends JSONAbstractWriterPlugin implements JSONItemWriterPlugin {

  final JSONDataValueMarshalHandler handler;
  
  /**
   * Writer for OracleJsonValue values
   * @param context the context in which we are marshaling
   */
  public OracleJsonValueWriter(Context context) {
    super(context);
    handler = new JSONDataValueMarshalHandler(getContext().getJSONWriter().graftChildren(false));
  }

  @Override
  public boolean isSupportedValue(Object value) {
    
    if (value instanceof OracleJsonValue) {
     return true; 
    }
    
    return false;
  }

  @Override
  public void writeValue(Object value) throws SQLException {
    
    // The type is checked again here, so an unsupported value writes nothing at all rather than
    // throwing.
    if (!isSupportedValue(value))
    {
      return;
    }
    
    OracleJsonValue oracleJsonValue = (OracleJsonValue)value;
    
    handler.customMarshal(oracleJsonValue,null);
    
  }
  @Override
  public boolean isSupportedHyperlinkValue(Object value) {
    // not needed for OracleJsonValues
    return false;
  }

  @Override
  public String getHyperlinkValue(Object value) {
    // not needed for OracleJsonValues
    return null;
  }
}
