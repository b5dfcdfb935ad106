/*
 * Turns a request body into rows with a single column, named after the data column passed in. The
 * constructor picks a delegate based on the read parameters. For the JSON service type it uses an
 * inner reader that yields one parsed JSON object per row; otherwise it builds a delimited reader
 * from the same stream, parameters and locales. Column names and count are answered from the
 * one-element array here, not by the delegate. Instances come from the static builder, which
 * gathers the stream, parameters and locales before build is called.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.data.readservice.ReadParmsAPI;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.data.readservice.ReadService;
import oracle.dbtools.data.readservice.ReadServiceBase;
import oracle.dbtools.data.readservice.ReadServiceDelegate;
import oracle.dbtools.data.readservice.ReadServiceDelimited;
import oracle.sql.json.OracleJsonFactory;
import oracle.sql.json.OracleJsonObject;
import oracle.sql.json.OracleJsonParser;

public class DualityViewReadService extends ReadServiceDelegate {
  
  private Logger LOGGER = Logger.getLogger(getClass().getName());
  
  @Override
  protected ReadService getDelegate() {
    return delegate;
  }

  protected DualityViewReadService(InputStream inputStream, String dataColumnName, ReadParmsAPI parms, Iterable<Locale> responseLocales) {
    columnNames = new String[]{ dataColumnName };
    this.parms = parms;
    this.responseLocales = responseLocales;
    // The JSON branch casts the parameters to the delimited interface only to read the character
    // encoding, so JSON parameters must also implement that interface or the cast fails.
    this.delegate = parms.getServiceType() == ReadParmsAPI.SERVICE_TYPE.JSON
      ? new ReadServiceJsonArray(inputStream, ((ReadParmsDelimitedAPI)parms).getEncoding())
      : ReadServiceDelimited.builder()
        .inputStream(inputStream)
        .parms(parms)
        .responseLocales(responseLocales)
        .build();
  }

  @Override
  public String[] getColumnNames() throws DataFormatException {
    return columnNames;
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  public static ReadService.Builder builder(String dataColumnName) {
    return new Builder(dataColumnName);
  }
  
  /**
   * One-element array, also read by the inner JSON reader for its own column queries.
   */
  final String[] columnNames;
  final ReadParmsAPI parms;
  final Iterable<Locale> responseLocales;
  ReadService delegate;
  
  /**
   * A builder for input iterators.
   */
  protected static class Builder implements ReadService.Builder {
    
    private final String dataColumnName;

    protected Builder(String dataColumnName) {
      this.dataColumnName = dataColumnName;
    }
    
    /* (non-Javadoc)
     * @see oracle.dbtools.data.readservice.ReadService.Builder#build()
     */
    @Override
    public ReadService build() {
      // Setters that were not called leave their fields null; a null parms fails in the
      // constructor when the service type is read.
      return new DualityViewReadService(inputStream, dataColumnName, parms, responseLocales);
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.data.readservice.ReadService.Builder#inputStream(java.io.InputStream)
     */
    @Override
    public Builder inputStream(InputStream inputStream) {
      this.inputStream = inputStream;
      return this;
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.data.readservice.ReadService.Builder#parms(oracle.dbtools.data.readservice.ReadParmsAPI)
     */
    @Override
    public Builder parms(ReadParmsAPI parms) {
      this.parms = parms;
      return this;
    }
    
    /* (non-Javadoc)
     * @see oracle.dbtools.data.readservice.ReadService.Builder#responseLocales(java.lang.Iterable)
     */
    @Override
    public Builder responseLocales(Iterable<Locale> responseLocales) {
      this.responseLocales = responseLocales;
      return this;
    }
    
    private InputStream inputStream = null;
    private ReadParmsAPI parms = null;
    private Iterable<Locale> responseLocales = null;
  }
  
  /**
   * Reads JSON objects, either a single object or the elements of a
   * top-level JSON array, returning each one as a single-column row.
   */
  private class ReadServiceJsonArray extends ReadServiceBase {
    public static final String FORMAT = "json"; 
    public static final String EXT = "json";
    
    protected ReadServiceJsonArray(InputStream inputStream, String encoding) {
      this.inputStream = inputStream;
      this.encoding = encoding;
      // Resets all parsing state; the reader is still null here, so the close inside initialize
      // does nothing.
      initialize();
    }
    
    @Override
    public String getType() {
      return FORMAT;
    }

    @Override
    public String getFormat() {
      return FORMAT;
    }

    @Override
    public String[] getColumnNames() throws DataFormatException {
      return columnNames;
    }

    @Override
    public int getColumnCount() {
      return columnNames.length;
    }

    @Override
    public void open() {
    }
    
    @Override
    public void start() {
      try {
        // Re-initializing before opening a fresh reader means a second start discards the previous
        // parser, row count and flags. An unsupported encoding raises an IOException, which is
        // logged and leaves the reader null.
        initialize();
        reader = new BufferedReader(
          new InputStreamReader(
            inputStream, encoding));
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
    }

    /**
     * Before the first readline this is true even for empty input, since nothing has been parsed
     * yet. Afterwards a row remains while parsing has not failed and either the last advance
     * failed or the parser has not reached the end event: END_OBJECT for a lone object, END_ARRAY
     * for an array.
     */
    @Override
    public boolean hasMoreRows() {
      return (!triedParsing) || parsable && (malformed || currentEvent != endEvent);
    }

    /**
     * rowsRead counts readline attempts, failed ones included, so the limit caps calls rather than
     * successful rows.
     */
    @Override
    public boolean hasMoreRows(int limit) {
      if (rowsRead < limit) {
        return hasMoreRows();
      }
      return false;
    }
    
    private final OracleJsonFactory jsonFactory = new OracleJsonFactory();
    private final InputStream inputStream;
    private final String encoding;
    private Reader reader = null;
    private OracleJsonParser jsonParser = null;
    private OracleJsonParser.Event currentEvent = null;
    private int rowsRead = 0;
    private boolean triedParsing = false;
    private boolean parsable = true;
    private boolean malformed = false;
    
    private OracleJsonParser.Event endEvent = OracleJsonParser.Event.END_OBJECT;
    
    private void initialize() {
      close();
      reader = null;
      jsonParser = null;
      currentEvent = null;
      rowsRead = 0;
      triedParsing = false;
      parsable = true;
      malformed = false;
      endEvent = OracleJsonParser.Event.END_OBJECT;
    }
    
    /**
     * {@inheritDoc} 
     */
    public Object[] readline() throws DataFormatException {
      // The parser is created lazily on the first call. For [{"a":1},{"b":2}] the first event is
      // START_ARRAY, so the end event becomes END_ARRAY and the parser steps on to the first
      // element's START_OBJECT.
      if (jsonParser == null) {
        try {
          triedParsing = true;
          jsonParser = jsonFactory.createJsonTextParser(reader);
          currentEvent = jsonParser.next();
          if (currentEvent == OracleJsonParser.Event.START_ARRAY) {
            endEvent = OracleJsonParser.Event.END_ARRAY;
            currentEvent = jsonParser.next();
          }
        } catch (Exception e) {
          parsable = false;
          throw new DataFormatException(e.getLocalizedMessage(), 0, "",  columnNames);
        } 
      }
      try {
        // After a failed advance on the previous call, step once more before reading.
        if (malformed && jsonParser.hasNext()) {
          currentEvent = jsonParser.next();
        }
        malformed = false;
        OracleJsonObject jsonObject = jsonParser.getObject();
        // Then the parser moves to the next event. In the example this is START_OBJECT after the
        // first element and END_ARRAY after the second, at which point hasMoreRows turns false.
        // For a lone object hasNext is false, so the event stays END_OBJECT, which equals the end
        // event.
        currentEvent = OracleJsonParser.Event.END_OBJECT;
        try {
          if (jsonParser.hasNext())
            currentEvent = jsonParser.next();
        } catch (Exception e) {
          // This failure is not thrown: the object just read is still returned, and the flag keeps
          // hasMoreRows true.
          malformed = true;
        }
        return new Object[]{ jsonObject };
      } catch (Exception e) {
        // Any other failure stops further rows by clearing parsable; the exception carries the
        // last event name when there is one.
        parsable = false;
        throw new DataFormatException(e.getLocalizedMessage(), 0, currentEvent != null ? currentEvent.toString() : "",  columnNames);
      } finally {
        // Counted even when the call throws.
        rowsRead += 1;
      }
    }
    
    @Override
    public void close() {
      try {
        if (reader != null)
          reader.close();
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
    }
  }

}
