/*
 * Holds the state of one request sent to a database procedure. It collects the HTTP parameters
 * into a case-insensitive immutable multimap and works out the procedure name from the request
 * path. It streams output to the servlet response, gzip-compressing it when zip mode is on. The
 * constructor registers a statistics Request, the write methods track the byte count and whether
 * any body was sent, and handleError marks the request as failed. close() then finishes
 * compression, flushes only when a body exists and no error was raised, releases the connection
 * through ConnectionCleanup and finishes the statistics entry.
 */
package oracle.dbtools.apex;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.apex.security.ValidatedProceduresCache;
import oracle.dbtools.apex.statistics.Request;
import oracle.dbtools.apex.statistics.Statistics;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.ucp.ConnectionCleanup;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.Throwables;
import oracle.dbtools.http.MaskedRenderer;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.servlet.RequestParameters;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Only the first close() call takes effect, because _isClosed is checked and set before any
 * cleanup step.
 */
public class ModApexContext implements Closeable {
	/**
	 * Counts bytes as handed to the write methods, before any gzip compression, so it is the
	 * uncompressed size.
	 */
	private double _bytesWritten = 0.0;
  private final ConnectionCleanup _cleanup;
  private final SecureConfiguration _conf;
  private final Connection _conn; //should only contain one connection
  private final ServletContext _ctx;
	private boolean _errorRaised;
	private ArrayList<Header> _extraHeaders;  
	private final boolean _flexibleParameters;
  private GZIPOutputStream _gzipoutputstream = null;
  private boolean _hasBody;
  private boolean _isClosed;
  private final boolean _monitoring = false;
  private final ServletOutputStream _out;
  private OWA _owa = null;
  
  private final String _procedureName;
  private HttpServletRequest _req;
  private final HttpServletResponse _resp; 
  private final long _startTime;  
  private final Request _statRequest;
  private HashMap<String, Long> _timers;
  /**
   * Immutable case-insensitive parameter multimap; addValue replaces it with a rebuilt copy
   * instead of changing it in place.
   */
  private ImmutableMultiMap<String, String> _uploaderMap;
  private final ValidatedProceduresCache _validatedProceduresCache;
  private final OWAProcedures _owaProcedures;
  private boolean _zip = false;
  
  private final Log log;
  
  public final static String JDBC_PRINCIPAL = "jdbcPrincipal";
  public final static String TENANT_IDENTIFIER_ATTRIBUTE = "tenantIdentifier";
	/**
	 * Renders parameter entries for debug output with the fallback masker as default, set after
	 * the builder is cleared.
	 */
	private static final MaskedRenderer PARAMETERS_RENDERER = MaskedRenderer.getInstance().modify()
			.clear()
			.defaultMasker(MaskedRenderer.FALLBACK_MASKING).build();
  static final private SimpleDateFormat sdf = new SimpleDateFormat ("MM/dd/yy HH:mm:ss");
  
  ModApexContext(final Log log, ServletContext ctx, HttpServletRequest req, HttpServletResponse resp, SecureConfiguration conf, ValidatedProceduresCache validatedProceduresCache, OWAProcedures owaProceduresCache, Connection conn) throws IOException {
    this.log = log;
    _ctx = ctx;
    _req = req;
    _resp = resp;
    _out = resp.getOutputStream();
    _isClosed = false;
    _conf = conf;
    _validatedProceduresCache = validatedProceduresCache;
    _owaProcedures = owaProceduresCache;
    _conn = conn;
    _owa = new OWA(log, this);
    _cleanup = new ConnectionCleanup(log, true);
    debugRequest(req);
    
    // A RequestParameters request supplies its parameters directly; otherwise each value of each
    // name is added separately, so a=1&a=2 gives two entries under a.
    ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
    if ( req instanceof RequestParameters) {
      parameters.add(((RequestParameters) req).parameters());
    } else {
      Enumeration<String> paramNames = req.getParameterNames();
      while (paramNames.hasMoreElements()) {
        String name = paramNames.nextElement();
        String[] values = req.getParameterValues(name);
        for (String value : values) {
          parameters.add(name, value);
        }
      }
    }
    // Wrapping as case-insensitive lets lookups of P_FLOW and p_flow find the same entries.
    _uploaderMap = Immutables.multiMaps().caseInsensitive(parameters.build());
    _statRequest = new Request(this);
    _startTime = System.currentTimeMillis();
    Statistics.getInstance().addRequest(_statRequest);
    
    if (isMonitorInfo()) {
      
      _statRequest.setMonitorInfo(sdf.format(_startTime));
      
    }
    // Both run after _uploaderMap is built, because getProcedureName may call addValue to add the
    // p parameter.
    _procedureName = getProcedureName(req);
    _flexibleParameters = usesFlexibileParameters(req);
  }
  
  public void addValue(String name, String value) {
    _uploaderMap = _uploaderMap.modify().add(name, value).build();;
  }

  @Override
  public void close() {
    if (!_isClosed) {
      _isClosed = true;
      // The gzip stream is closed before the flush below so the compressed output is finished
      // first.
      Closeables.close(_gzipoutputstream);
      _gzipoutputstream = null;
      // flushBuffer commits the response, so it is skipped when an error was raised or nothing was
      // written.
      if (!_errorRaised && _hasBody)
        try {
          _resp.flushBuffer();
        } catch (Throwable t) {
          log.finest(t);
        } 
      // The connection is released before the statistics entry is finished, and only on the first
      // close.
      cleanupConnection();
      Statistics.getInstance().finishRequest(_statRequest);
      debug("==== Request Processed ====");
    }
    
  }

  public void debug(String msg) {
    if (log.isLoggable(Level.FINE))
      log.fine(msg.trim());
  }

  public void debugParameters() {
    if (log.isLoggable(Level.FINE)) {
  		String text = PARAMETERS_RENDERER.render(_uploaderMap.entries());
      debug(text);
    }
  }

  public double getBytesWritten() {
    return _bytesWritten;
  }
  
  /**
   * @return Get the configuration object
   */
  public SecureConfiguration getConfiguration(){
    return _conf;
  }
  
  public Connection getConnection() throws SQLException {
    return _conn;
  }
  
  /**
   * @return Get the databaseuser
   */
  public String getDatabaseUser() {
    // Stays null when the connection is closed or the metadata lookup throws SQLException, which
    // is only logged at finest level.
    String user = null;
    try {
      if (! _conn.isClosed()) {
        user = _conn.getMetaData().getUserName();
      }
    } catch (SQLException e) {
      log.finest(e);
    }
    return user;
      
  }
  
  /**
   * Requires an earlier startTimer(key); otherwise the map or entry is null and unboxing throws
   * NullPointerException. Started at 1000 ms and read at 1250 ms, it returns 250.
   */
  public long getElapsedTime(String key) {
    long time = System.currentTimeMillis();
    long oldTime = _timers.get(key);
    return time - oldTime; 
  }
  
  public List<Header> getExtraHeaders() {
    return _extraHeaders;
  }
  
  public GZIPOutputStream getGzipoutputstream() {
    return _gzipoutputstream;
  }
  
  public HttpServletRequest getHttpServletRequest() {
    return _req;
  }
  
  public HttpServletResponse getHttpServletResponse() {
    return _resp;
  }
  
  public Log getLog(){
    return log;
  }
  
  public String getMimeType(String filename){
    return _ctx.getMimeType(filename);
  }
  
  public OWA getOWA(){
    return _owa;
  }
  
  public String getParameter(String key) {
    // The key is lowercased before lookup, and a single value is returned from the multimap.
    if ((_uploaderMap != null) && ( _uploaderMap.get(key.toLowerCase()) instanceof String)){
      return _uploaderMap.get(key.toLowerCase());
    }
    return null;
  }
 
  public Collection<String> getParameterCollection(String key) {
    Collection<String> values = _uploaderMap.values(key);
    return values;
  }
  
  public Collection<String> getParameterCollectionStartingWith(String key) {
    // Keys are matched by case-sensitive prefix as stored, so prefix f collects the values of f01
    // and f02 in entry order.
    Collection<String> values = new LinkedList<>();
    for (Map.Entry<String, String> entry : _uploaderMap.entries()) {
      if (entry.getKey().startsWith(key))
        values.add(entry.getValue());
    }
    
    return values;
  }
  
  public ImmutableCollection<Map.Entry<String, String>> getParameterEntries() {
  	return _uploaderMap.entries();
  	
  }
  
  public java.util.Set<String> getParameterNames() {
    if (_uploaderMap != null) {
      return _uploaderMap.keySet();
    }
    return Collections.emptySet();
  }
  
  public String[] getParameterValues(String key) {
    Collection<String> values = _uploaderMap.values(key);
    if (values != null){
      // Copies the values into a new array; null is returned only when the multimap gives no
      // collection.
      return values.toArray(new String[values.size()]);
    }
    return null;
  }
  
  public String[] getPostProcessProcedures() {
    return getProcessorProcedureNames(ModApexSettings.PROCEDURE_POSTPROCESS);
  }
  
  public String[] getPreProcessProcedures() {
    return getProcessorProcedureNames(ModApexSettings.PROCEDURE_PREPROCESS);
  }
  
  public String getProcedureName() {
    return _procedureName;
  }
  
  public String[] getProcessorProcedureNames(String key) {
    // A configured value such as a.pre,b.pre is split by Text.commaDelimited into an array; an
    // unset key gives null rather than an empty array.
    String procedures = _conf.get(key);
    if (procedures == null) {
      return null;
    }
    return Text.commaDelimited(procedures);
  }
  
  public Request getRequest() {
    return _statRequest;
  }
  
  public long getStartTime() {
    return _startTime;
  }
  
  public ValidatedProceduresCache getValidatedProceduresCache(){
    return _validatedProceduresCache;
  }
  
  public OWAProcedures getOWAProcedures(){
		return _owaProcedures;
	}
  
  /**
   * Always throws, after recording the error and setting _errorRaised so close() will not flush.
   * SQLExceptions are mapped by JDBCServletResponseExceptions; anything else is wrapped in
   * InternalServerException.
   */
  public void handleError(Exception e) {
    debug(Throwables.stackTrace(e));
    _statRequest.setError(true, e.getLocalizedMessage(), new Date());
    _errorRaised = true;
    if (e instanceof SQLException) {
      throw JDBCServletResponseExceptions.handle((SQLException) e);
    }
    throw new InternalServerException(e);
  }
  
  /**
   * Records the failure and blocks the flush in close() without throwing, so the caller carries
   * on.
   */
  public void handleError(int statusCode, String errorMessage) {
    _statRequest.setError(true, errorMessage, new Date());
    _errorRaised = true;
  }
  
  public boolean hasFlexibleParameters() {
    return _flexibleParameters;
  }
   
  public boolean hasParameterValues(String key) {
    return _uploaderMap.containsKey(key);
  }
  
  public boolean hasParameterValuesStartingWith(String key) {
    // Uses the same case-sensitive prefix test as getParameterCollectionStartingWith.
    return _uploaderMap.keySet().stream().anyMatch(k -> k.startsWith(key));
  }
  
  public boolean isClosed() {
    return _isClosed;
  }

  public boolean isDebug() {
    return log.isLoggable(Level.FINE);
  }
  
  public boolean isMonitorInfo() {
    return _monitoring;
  }
  
  public boolean isZip() {
    return _zip;
  }
  
  public void printElapsedTime(String key) {
    if (isDebug()) {
      long time = System.currentTimeMillis();
      // Same precondition as getElapsedTime, but the timer is read only when debug logging is on.
      long oldTime = _timers.get(key);
      debug(key + ": " + (time - oldTime) + " ms");
    }
  }
  
  public void setHttpServletRequest(HttpServletRequest req) {
    _req = req;
  }
  
  /**
   * Call before the first write: the gzip stream is created on the first write made with _zip on,
   * so bytes written earlier stay uncompressed.
   */
  public void setZip(boolean zip) {
    _zip = zip;
    _resp.setHeader("Content-Encoding", "gzip");
  }
  
  public void startTimer(String key) {
    long time = System.currentTimeMillis();
    // The map is created on first use; starting a key again overwrites its earlier start time.
    if (_timers == null) {
      _timers = new HashMap<String, Long>();
    }
    _timers.put(key, time);
  }
  
  public void write(byte[] buffer, int cnt) throws IOException {
    // _hasBody stays true once any write with cnt > 0 occurs; only the first cnt bytes of buffer
    // are sent.
    _hasBody = (_hasBody || (cnt > 0));
    _bytesWritten += cnt;
    if (_zip){
      // One GZIPOutputStream wraps _out for the rest of the response once zipped output begins.
      if (_gzipoutputstream == null) {
        _gzipoutputstream = new GZIPOutputStream(_out);
      }
      _gzipoutputstream.write(buffer, 0, cnt);
    } else {
      _out.write(buffer, 0, cnt);
    }
   
  }
  
  public void write(OWAResults results) {
    // A CLOB is read in 8192-char chunks, each written through write(String) so it is encoded and
    // counted. A 20000-char CLOB goes out as 8192, 8192 and 3616 chars. Read errors are logged,
    // not rethrown.
    if (results.isClob()) {
      try (Reader reader = results.getCharacterStream();) {
        char[] buff = new char[8192];
        String s = null;
        int cnt;
       
        while ((cnt = reader.read(buff)) !=  -1 ) {
          s = new String(buff, 0, cnt);
          write(s);
        }
      } catch (EOFException e) {
        log.finest(e);
      } catch (IOException e) {
        log.severe(e);
      } catch (SQLException e) {
        log.severe(e);
      }
    } else {
      
      try {
        write (results.getContent());
      } catch (UnsupportedEncodingException e) {
        log.severe(e);
      } catch (IOException e) {
        log.severe(e);
      }
    }
  }
  
  public void write(String s) throws UnsupportedEncodingException, IOException {
    // Null or empty strings are skipped entirely, so they neither set _hasBody nor add to the byte
    // count.
    if (! NullOrEmpty.nullOrEmpty(s)){
      // The count added below is the encoded byte length, which can exceed the character count.
      byte[] bytes = Text.getBytes(s);
      _hasBody = (_hasBody || (bytes.length > 0));
      _bytesWritten += bytes.length;
      if (_zip){
        if (_gzipoutputstream == null) {
          _gzipoutputstream = new GZIPOutputStream(_out);
        }
        _gzipoutputstream.write(bytes);
      } else {
        if (s != null) {
          _out.write(bytes);
        }
      }
    }
  }
  
  private void cleanupConnection() {
    _cleanup.cleanup(_conn);
  }
  
 
  private void debugRequest(HttpServletRequest req) {
    if (isDebug()) {
      debug("\n==== Processing Request: ====\n");
      debug(req.toString());
    }
  }
  
  private String getProcedureName(HttpServletRequest req) {
    String path = getPath(req);
    String rawProc = path.substring(path.lastIndexOf("/") + 1);
    String[] parts = path.split("/");
    String queryString = req.getQueryString();
    // A GET with no query string and exactly two path segments maps to procedure f. For example,
    // /100/1 splits into three parts and adds p=100:1. Otherwise the last segment names the
    // procedure.
    if ((parts.length == 3) && (queryString == null) && req.getMethod().equals("GET")) {
      rawProc = "f";
      addValue("p" ,(parts[1] + ":"  + parts[2]));
    }
    
    // A leading ! is stripped, so /!schema.proc gives schema.proc; usesFlexibileParameters reports
    // true for the same path.
    if (rawProc.startsWith("!")){
      rawProc = rawProc.substring(1);
    }
    
    log.fine("Using Procedure:" + rawProc);
    return rawProc;
  }
  
  private boolean usesFlexibileParameters(HttpServletRequest req) {
    String path = getPath(req);
    if (path.startsWith("/!")) {
      return true;
    } 
    
    return false;
  }
  
  static String getPath(HttpServletRequest req) {
    String path = req.getRequestURI();
    // Removes the context path prefix: URI /ords/apex/f with context /ords gives /apex/f.
    path = path.substring(req.getContextPath().length());
    return path;
  }
}
