/*
 * HTTP GET handler at /_/baas-realtime/, switched on by feature.baas.enabled, that checks the
 * request's authorization against the injected ords Connection. It replies with the token's auth
 * object, or with 401 on any failure. WSEntryFilter dispatches a synthetic request here and reads
 * this response's status and body.
 */
package oracle.dbtools.websocket;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.baas.BAAS;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@Dispatches(@PathTemplate(name = "resources", value = "/_/baas-realtime/"))
@EnabledBy("feature.baas.enabled")
public class WSCheckServlet extends HttpServlet {

  private final Connection conn;
  private final Log log;

  private static final String ALLOWED_SCOPE = "baas-snapshot";
  public static final String WS_CHECK_PATH = "/_/baas-realtime/";

  @Inject
  WSCheckServlet(@Named("ords") Connection conn, Log log) {
    this.conn = conn;
    this.log = log;
    log.fine("WSCheck initialized");
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

    try {
      // A null result is turned into an exception by requireNonNull, so a request without usable
      // authorization takes the same 401 path as every other failure.
      final InputStream authIn = BAAS.Request.getAuthIfValid(this.conn, this.log, req);
      Objects.requireNonNull(authIn, "Missing Authorization");
      final JsonObject authObj = BAAS.Request.readBody(authIn);
      // The scope is matched as a substring, so a scope such as "read baas-snapshot" passes. A
      // missing auth object or scope field throws inside the try and also ends in 401 with the
      // exception's message.
      if (!authObj.getJsonObject("auth").getString("scope").contains(ALLOWED_SCOPE)) {
        throw new Exception("OnSnapshot permission denied");
      }
      BAAS.Response.onSuccess(resp, authObj.getJsonObject("auth"));
    } catch (Exception e) {
      BAAS.Response.onError(resp, 401, e.getMessage());
    }
  }
}
