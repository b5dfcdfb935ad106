/*
 * Writes database values that arrive wrapped as DataValue into the context's JSON output.
 * isSupportedValue accepts only DataValues that report themselves as supported. writeValue sends
 * cursor-typed values back through the context's item writer, so the rows they hold are emitted.
 * Every other value goes to one marshal handler, which is built once and shares the context's JSON
 * writer. No hyperlink form is offered.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;

import oracle.dbtools.json.JSONSettings;
import oracle.dbtools.json.marshal.JSONDataValueMarshalHandler;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.oracle.sql.CURSOR;
import oracle.dbtools.raptor.datatypes.util.StringValue;

/**
 * Writer for {@link DataValue} content.
 */
public class JSONDataValueWriter
  extends JSONAbstractWriterPlugin
  implements JSONItemWriterPlugin
{
  // marshal handler for DataValues
  private final JSONDataValueMarshalHandler dvMarshal;

  public JSONDataValueWriter(Context context)
  {
    super(context);
    // The handler writes into the same JSON writer as the other plugins. Its SDO rendering setting
    // is read from the configuration once, at construction.
    this.dvMarshal = new JSONDataValueMarshalHandler(
                              context.getJSONWriter(),
                              JSONSettings.SDORendering.from(context.getDependencies().conf));
  }

  @Override
  public boolean isSupportedValue(Object value)
  {
    return (value instanceof DataValue && ((DataValue)value).isSupported());
  }

  @Override
  public void writeValue(Object value)
    throws SQLException
  {
    // The cast relies on callers having checked isSupportedValue first: a non-null value that is
    // not a DataValue throws ClassCastException here.
    writeValue((DataValue)value);
  }

  private void writeValue(DataValue value)
    throws SQLException
  {
    // A null value fails this test and so reaches the marshal handler rather than the item writer.
    if ( (value != null) && (value.getDataType() instanceof CURSOR) )
    {
      // we want the value contained within the ResultSet - not the standard marshalling
      getContext().getItemWriter().writeValue(value.getTypedValue());
    }
    else
    {
      // Every non-cursor DataValue, whatever its type, takes this path.
      dvMarshal.marshal(value);
    }
  }
  
  @Override
  public boolean isSupportedHyperlinkValue(Object value)
  {
    // not needed for data values
    return false;
  }

  @Override
  public String getHyperlinkValue(Object value)
  {
    // not needed for data values
    return null;
  }
 
  private String getStringValue(Object value)
  {
    if (value instanceof DataValue)
    {
      DataValue dv = (DataValue)value;
      
      if (dv.isSupported())
      {
        StringValue sv = ((DataValue)value).getStringValue();
        if (! sv.isNull())
        {
          return sv.toString();
        }
      }
    }
    
    return null;
  }
}
