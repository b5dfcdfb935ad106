/*
 * Connects a servlet request and response to a web toolkit session in the database, using the JDBC
 * connection obtained at construction. init copies the request headers into the database once per
 * request. It picks one of two init statements depending on a session cookie, and it also saves
 * the filtered cookies. renderResponse calls a page statement and parses the leading header lines
 * of the returned content into response headers and a status. It then streams the rest of that
 * content, or a downloaded BLOB or BFILE, to the servlet output. When the connection type is
 * OTHER, available is false, init returns the request unchanged and renderResponse returns false.
 */
package oracle.dbtools.rest.owa;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.apex.HeaderUtils;
import oracle.dbtools.apex.ModApex;
import oracle.dbtools.apex.OWA;
import oracle.dbtools.apex.OWAHeaders;
import oracle.dbtools.apex.OWAStatement;
import oracle.dbtools.common.config.db.EnvironmentDescriptor;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.pools.ConnectionType;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.AbstractIterator;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.ReaderStream;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.UniqueHttpResponseHeader;
import oracle.dbtools.http.cookies.HttpCookieHeaders;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeader;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorConnections;

@Provides
public class OracleWebAgent {
  /**
   * Convenience constructor that filters cookies with a cookie header helper built from an empty
   * configuration map.
   */
  public OracleWebAgent(Log log, ResourceGeneratorConnections connection, JDBCStatements jdbc, IOStreams streams, 
      @Named("owa.trace.sql") boolean trace, EnvironmentDescriptor environmentDescriptor) {
    this(log, connection, jdbc, streams, trace, new HttpCookieHeaders(ConfigurationMap.empty()), environmentDescriptor);
  }

  @Inject
  public OracleWebAgent(Log log, ResourceGeneratorConnections connection, JDBCStatements jdbc, IOStreams streams, 
      @Named("owa.trace.sql") boolean trace, HttpCookieHeaders cookieHeaders, EnvironmentDescriptor environmentDescriptor) {
    this.log = log;
    // A false value turns init and renderResponse into no-ops, so no statement is ever sent on a
    // connection of type OTHER.
    this.available = ConnectionType.OTHER != ConnectionType.type(connection.getConnection());
    this.conn = connection.getConnection();
    this.jdbc = jdbc;
    this.streams = streams;
    // A null buffer is the off switch that traceOWAInit checks.
    this.trace = trace ? new StringBuilder() : null;
    this.cookieHeaders = cookieHeaders;
    this.environmentDescriptor = environmentDescriptor;
    
  }

  public boolean available() {
    return available;
  }

  public Connection connection() {
    return conn;
  }

  /**
   * The request attribute marks init as done, so a second call on the returned request skips all
   * database work. Callers must carry on with the returned request, because the input request does
   * not get the attribute.
   */
  public HttpServletRequest init(HttpServletRequest request) throws SQLException {
    Boolean initAlreadyDone = (Boolean)request.getAttribute(OWA_INIT_DONE_ATTR);
    if (Boolean.TRUE != initAlreadyDone && available) {
      final OWA.Headers hdrs = headers(request);
      
      // Only the first Cookie header is checked, and a match on the prefix selects INIT_APEX
      // instead of INIT.
      boolean hasAPEXSessionCookie = hasAPEXSessionCookie(hdrs);
      
      // Cookies are saved before the init call; a failure to save is only logged, so init still
      // runs.
      final String filteredCookie = cookieHeaders.getFilteredCookies(request.getHeaders(HttpHeader.COOKIE.text()));
      saveFilteredCookies(filteredCookie);
      
      traceOWAInit(hdrs);
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("num_headers", hdrs.getSize());
      parameters.put("header_names", hdrs.getNames());
      parameters.put("header_values", hdrs.getValues());
      // Bind names num_headers, header_names and header_values must match the parameters that both
      // init statements declare.
      try (BindableCall init = jdbc.call(conn,hasAPEXSessionCookie ? OWAStatement.INIT_APEX.stmt() : OWAStatement.INIT.stmt())) {
        init.bind(parameters);
        init.execute();
      }
      return HttpRequests.getInstance().modify(request).addAttribute(OWA_INIT_DONE_ATTR, Boolean.TRUE).build();
    }
    return request;
  }

  /**
   * Header arrays are built from the connection's user name, the request's legacy headers and the
   * cookie filter; init and OracleWebAgentCall.parameters both rely on this.
   */
  public OWA.Headers headers(HttpServletRequest request) throws SQLException {
    OWAHeaders headers = new OWAHeaders(conn.getMetaData().getUserName(), LegacyHeaders.legacyHeaders(request), cookieHeaders);
    final OWA.Headers hdrs = headers.getHeaders(request);
    return hdrs;
  }

  /**
   * Returns true if at least one header was emitted or at least one body byte was copied; for
   * example, a page of only "Content-Type: text/html" and a blank line gives true.
   */
  public boolean renderResponse(HttpServletResponse response) throws SQLException {
    boolean responded = false;
    if (available) {
      // Captured before any header is applied, so a status already on the response survives when
      // the page sets none.
      int existingStatus = existingStatus(response);
      boolean withApexFields = ModApex.shouldIncludeApexFields(environmentDescriptor);
      Statement statement = withApexFields ? OWAStatement.GET_PAGE.stmt() : OWAStatement.GET_PAGE_WITHOUT_APEX_ID.stmt();
      try (BindableCall page = jdbc.call(conn,statement)) {
        page.bind(Collections.emptyMap());
        final Map<String, Object> results = page.execute();
        // The lob output is preferred, and the text output is used only when lob is null.
        InputStream content = getStream(results);
        if (content == null) {
          content = StreamCopy.toInputStream((String) results.get("text"));
        }
        // decide if text or binary
        final EntityHeaders headers = consumeHeaders(content);
        // Boolean.parseBoolean gives true only for "true" in any case; null or any other value
        // means the body is the page content.
        boolean isFile = Boolean.parseBoolean((String) results.get("is_file"));
        String docInfo = isFile ? (String) results.get("doc_info") : null;
        String appID = (String) results.get("apex_appid"); 
        String pageID = (String) results.get("apex_pageid"); 

        OWA.setTrailerFields(response, appID, pageID);

        // For files, the headers still come from the page content, but the body is replaced by the
        // download; try-with-resources closes whichever stream is used.
        try(InputStream body = isFile ? download(jdbc, conn, docInfo) : content) {
          int status = HttpServletResponse.SC_OK;
          for (Map.Entry<? extends CharSequence,String> header : headers.entries()) {
            responded = true;
            // The Status pseudo header, mapped by HeaderIterator, sets the response status instead
            // of being sent as a header.
            if (InternalHeaders.STATUS_CODE.matches(header.getKey())) {
              status = HttpStatusCode.statusCode(header.getValue());
            } else {
              String headerName =  header.getKey().toString();
              // Headers known to be unique replace any earlier value, while all others are added,
              // so repeated names produce several header lines.
              if ((UniqueHttpResponseHeader.from(headerName)) != null) {
                  response.setHeader(headerName, header.getValue());
              } else {
                response.addHeader(headerName, header.getValue());
              }
            }
          }
          // The status is set after the headers and before the body is copied, because writing the
          // body can commit the response.
          setStatus(response, existingStatus, status);
          if (streams.copy(body, response.getOutputStream()) > 0) {
            responded = true;
          }
        }
      } catch (IOException e) {
        // The exception is classified by its class name: names containing EofException become a
        // bad request, and every other IOException becomes an internal server error.
        String exceptionType = e.getClass().getName();
        if (exceptionType.contains("EofException"))
          throw new BadRequestException(e);
        else
          throw new InternalServerException(e);
      }
    }
    return responded;
  }

  /**
   * Returns at the first Cookie header, whether or not it contains the prefix; later Cookie
   * headers are not inspected.
   */
  private boolean hasAPEXSessionCookie(OWA.Headers hdrs) {
    for (int i=0; i<hdrs.getSize(); i++) {
      String headerName = hdrs.getNames()[i];
      if (HttpHeader.COOKIE.matches(headerName)) {
        String cookieValues = hdrs.getValues()[i];
        return cookieValues.contains(APEX_COOKIE_PREFIX);
      }
    }
    return false;

  }

  /**
   * An empty filtered string skips the call. SQL errors are logged at fine level and not rethrown.
   */
  private void saveFilteredCookies(String cookie) throws SQLException {
    if (!cookie.isEmpty()) {
      try (BindableCall init = jdbc.call(conn,OWAStatement.SAVE_COOKIE.stmt())) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("cookie", cookie);
        init.bind(parameters);
        init.execute();
      } catch (SQLException e) {
        log.fine("Cannot save filtered cookies: " + e.getMessage());
      }
    }
  }

  /**
   * Defaults to 200 when the response does not expose its current status.
   */
  private int existingStatus(HttpServletResponse response) {
    int existingStatus = HttpServletResponse.SC_OK;
    if (response instanceof ServletResponseState) {
      existingStatus = ((ServletResponseState)response).getStatus();
    }
    return existingStatus;
  }

  /**
   * The lob Reader is turned into bytes using the default charset from Text.
   */
  private InputStream getStream(Map<String, Object> results) {
    Reader charStream = (Reader) results.get("lob");
    if (charStream == null) return null;
    return ReaderStream.stream(charStream, Text.defaultCharset());
  }

  /**
   * A page status of 200 means "none given" here. For example, an existing 404 with no page status
   * stays 404, while a page Status of 302 overrides it.
   */
  private void setStatus(HttpServletResponse response, int existingStatus, int status) {
    if (HttpServletResponse.SC_OK == status ) {
      response.setStatus(existingStatus);
    } else {
      response.setStatus(status);
      
    }
  }

  /**
   * Logs an anonymous PL/SQL block that replays init_cgi_env with the same header arrays, using
   * 1-based indices. A null value is written as the literal null.
   */
  private void traceOWAInit(OWA.Headers headers) {
    if (trace != null) {
      trace.append("/\ndeclare\n");
      trace.append("\tl_names sys.owa.vc_arr;\n"); 
      trace.append("\tl_values sys.owa.vc_arr;\n");
      trace.append("begin\n");

      String[] names = headers.getNames();
      String[] values = headers.getValues();
      int size = names.length;
      
      for (int i = 0; i < size; i++) {
        int index = i + 1;
        String name = names[i];
        String value = values[i];
        
        trace.append("\tl_names(");
        trace.append(index);
        trace.append(") := '");
        trace.append(name);
        trace.append("';\t\tl_values(");
        trace.append(index);
        trace.append(") := ");
        
        if (value == null) {
          trace.append("null");
        } else {
          trace.append("'");
          trace.append(value);
          trace.append("'");
        }
        
        trace.append(";\n");
      }

      trace.append("\tsys.owa.init_cgi_env (\n");
      trace.append("\t\tnum_params => l_names.count,\n");
      trace.append("\t\tparam_name => l_names,\n");
      trace.append("\t\tparam_val  => l_values );\n");
      trace.append("end;\n");
      trace.append("/\n");
      
      log.fine(trace.toString());
    }
  }

  /**
   * Headers named X-ORACLE-IGNORE, in any case, are dropped; every value of each other header is
   * copied in order.
   */
  private static EntityHeaders consumeHeaders(InputStream context) throws IOException {
    EntityHeaders.Builder headers = Entities.headers();
    for (Iterator<EntityHeader> iter = headers(context); iter.hasNext(); ) {
      final EntityHeader header = iter.next();
      if (X_ORACLE_IGNORE.equalsIgnoreCase(header.name())) continue;
      for (String value : header.values()) {
        headers.add(header.name(), value);
      }
    }
    return headers.build();
  }

  /**
   * The call is not closed here; it is handed to Closeables.alsoClose together with the content
   * stream.
   */
  private static InputStream download(JDBCStatements jdbc, Connection conn, Statement stmt) throws SQLException {
    BindableCall download = jdbc.call(conn,stmt);
    download.bind(Collections.emptyMap());
    final Map<String, Object> results = download.execute();
    final InputStream content = (InputStream) results.get("content");
    return Closeables.alsoClose(content, download);
  }

  /**
   * "B" selects the BLOB download and "F" the BFILE download; any other value throws
   * IllegalArgumentException, and a null value throws NullPointerException at equals.
   */
  private static InputStream download(JDBCStatements jdbc, Connection conn, String docInfo) throws SQLException, IOException {
    if (docInfo.equals("B")) {
      return download(jdbc, conn, OWAStatement.DOWNLOAD_BLOB.stmt());
    } else if (docInfo.equals("F")) {
      return download(jdbc, conn, OWAStatement.DOWNLOAD_BFILE.stmt());
    }
    throw new IllegalArgumentException("docInfo type not understood" + docInfo);
  }

  private static Iterator<EntityHeader> headers(InputStream content) {
    if (null == content) {
      throw new NullPointerException();
    }
    return new HeaderIterator(content);
  }

  private static boolean ignored(EntityHeader header) {
    return HeaderUtils.isIgnored(header.name());
  }

  /**
   * Lazily parses CGI-style header lines from the page content, stopping at the first empty line.
   */
  private static final class HeaderIterator extends AbstractIterator<EntityHeader> {
    private HeaderIterator(InputStream content) {
      this.content = content;
    }

    @Override
    protected EntityHeader advance() {
      EntityHeader header = null;
      if (!finished) {
        // Loops until a header is accepted or the header block ends; after that, advance returns
        // null.
        find: while (null == header) {
          final String line = nextLine();
          // nextLine also returns an empty string at end of stream, so EOF ends the header block
          // too. For example, "Content-Type: text/html\n\nbody" yields one header and leaves
          // "body" unread.
          if (line.isEmpty()) {
            finished = true;
            break find;
          }
          // Splits at the first colon, so "X-Time: 10:30" gives the name "X-Time" and the value
          // "10:30".
          final int delimiter = line.indexOf(':');
          if (-1 == delimiter) {
            // expecting more to the header value on the next line ...
            // let's skip this one
            continue find;
          }
          String name = line.substring(0, delimiter).trim();
          String value = line.substring(delimiter + 1).trim();
          // The Status value is normalized through HttpStatusCode and stored under the internal
          // status header name.
          if (STATUS_PSEUDO_HEADER.equalsIgnoreCase(name)) {
            name = InternalHeaders.STATUS_CODE.toString();
            value = HttpStatusCode.statusCode(value) + "";
          }
          final EntityHeader hdr = Entities.header(name, value);
          // Headers that HeaderUtils reports as ignored are skipped, and the loop reads the next
          // line.
          if (!ignored(hdr)) {
            header = hdr;
          }
        }
      }
      return header;
    }

    /**
     * Reads one byte at a time and stops at '\n', so it never consumes body bytes beyond the blank
     * line. Each byte is cast to a char, and trimming removes a trailing '\r'.
     */
    private String nextLine() {
      try {
        final StringBuilder line = new StringBuilder();
        boolean eol = false;
        int data = content.read();
        while (!eol) {
          if ((-1 == data) || ('\n' == data)) {
            eol = true;
          } else {
            line.append((char) data);
            data = content.read();
          }
        }
        return line.toString().trim();
      } catch (IOException e) {
        // Wrapped in an unchecked exception because advance declares no checked exceptions.
        throw new InternalServerException(e);
      }
    }

    private final InputStream content;
    private boolean finished = false;

    private static final String STATUS_PSEUDO_HEADER = "Status";
  }

  private final HttpCookieHeaders cookieHeaders;
  /**
   * Package-private, and also returned by connection().
   */
  final Connection conn;
  private final boolean available;
  private final JDBCStatements jdbc;
  private final Log log;
  private final EnvironmentDescriptor environmentDescriptor;
  private final IOStreams streams;
  private final StringBuilder trace;

  /**
   * Prefixed with the class name, so the marker attribute does not collide with other request
   * attributes.
   */
  private static final String OWA_INIT_DONE_ATTR = OracleWebAgent.class.getName() + ".initDone";
  private static final String X_ORACLE_IGNORE = "X-ORACLE-IGNORE"; 
  private static final String APEX_COOKIE_PREFIX = "ORA_WWV-";
  }
