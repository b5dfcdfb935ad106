/*
 * Lets the BaaS admin panel search, create, update and delete users in IDCS for a project. Each
 * HTTP method first checks its own input. It then builds a new secret handler from the injected
 * connection and crypto agent, wraps it in a ConsoleIDCSHelper, and sends the helper's JSON result
 * or error through BAAS.Response. An IDCSException keeps its own status code, and any other
 * exception becomes a 500. Requests share only the injected connection, log, path templates and
 * crypto agent, so handler and helper are rebuilt on every call.
 */
package oracle.dbtools.baas.idcs.console;

import jakarta.inject.Inject;
import jakarta.json.JsonObject;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.baas.BAAS;
import oracle.dbtools.baas.BAASOperationServlet;
import oracle.dbtools.baas.crypto.BAASSecretHandlerProvider;
import oracle.dbtools.baas.crypto.CryptoAgent;
import oracle.dbtools.idcs.ConsoleIDCSHelper;
import oracle.dbtools.idcs.IDCSException;
import oracle.dbtools.idcs.IDCSSecretHandler;
import oracle.dbtools.idcs.IDCSSecretHandlerProvider;
import oracle.dbtools.idcs.IDCSSecretStoreAdapter;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * Registered only while the BaaS feature flag is on; all four verbs share this single template
 * keyed by project id.
 */
@Provides(HttpServletBase.class)
@EnabledBy("feature.baas.enabled")
@Dispatches({
  @PathTemplate(
      name = "resources",
      value = "/_/baas-panel/idcs/:project_id/user")
})
public class IDCSUsersServlet extends BAASOperationServlet {

  // Needed on every request to build the IDCSSecretStoreAdapter through which the stored IDCS
  // admin credentials are read.
  private final CryptoAgent crypto;

  private static final long serialVersionUID = -7147812646598104521L;
  private static final int SUCCESS = 1;

  @Inject
  public IDCSUsersServlet(Connection conn, Log log, PathTemplates pathTemplates, CryptoAgent crypto) {
    super(conn, log, pathTemplates);
    this.crypto = crypto;
  }

  public void doGet(final HttpServletRequest req, HttpServletResponse response) throws IOException, ServletException {
    this.log.fine("IDCSUsersServlet GET");
    pathTemplates.matchedTemplate(req);
    String filter = req.getParameter("filter");
    String stIndex = req.getParameter("startIndex");
    String stCount = req.getParameter("count");

    if (filter == null) {
      BAAS.Response.onError(response, 400, "Missing required parameter filter");
      return;
    }

    // -1 stays when a parameter is absent or is not an integer; Integer.parseInt throws for null
    // as well as for text such as "abc", so both cases land in the catch and searchUsers receives
    // -1.
    int startIndex = -1;
    int count = -1;

    try {
      startIndex = Integer.parseInt(stIndex);
    } catch (Exception e) {
      this.log.fine("default value startIndex: 1");
    }

    try {
      count = Integer.parseInt(stCount);
    } catch (Exception e) {
      this.log.fine("default value count: 10");
    }

    IDCSSecretHandler handler;
    // Credential lookup comes before any IDCS call; GetException supplies the HTTP status, while
    // its detail goes only to the warning log and the client sees a fixed message.
    IDCSSecretStoreAdapter adapter = new IDCSSecretStoreAdapter(this.crypto);
    try {
      BAASSecretHandlerProvider provider = new IDCSSecretHandlerProvider(this.conn, adapter);
      // The cast relies on IDCSSecretHandlerProvider handing back an IDCSSecretHandler.
      handler = (IDCSSecretHandler) provider.getHandler();
    } catch (BAASSecretHandlerProvider.GetException e) {
      this.log.warning(e.getMessage());
      BAAS.Response.onError(response, e.getCode(), "Failed to retrieve IDCS Admin Credentials");
      return;
    }
    ConsoleIDCSHelper helper = new ConsoleIDCSHelper(handler, this.log);

    // IDCSException is caught first so its own status code reaches the client; anything else falls
    // through to a generic 500 carrying the exception message.
    try {
      JsonObject res = helper.searchUsers(startIndex, count, filter);
      BAAS.Response.onSuccess(response, res);
    } catch (IDCSException e) {
      BAAS.Response.onError(response, e.getErrorCode(), e.getMessage());
    } catch (Exception e) {
      BAAS.Response.onError(response, 500, e.getMessage());
    }

  }

  // Creates a user: the body must hold first_name, last_name, email and password, otherwise 400 is
  // returned before any credentials are loaded; the body is then passed unchanged to createUser.
  public void doPost(final HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    this.log.fine("IDCSUsersServlet POST");
    pathTemplates.matchedTemplate(request);

    JsonObject userData = BAAS.Request.readBody(request.getInputStream());
    if(!BAAS.Request.checkBody(userData, new String[]{"first_name", "last_name", "email", "password"}))
    {
      BAAS.Response.onError(response, 400, "Invalid Request Body");
      return;
    }

    IDCSSecretHandler handler;
    IDCSSecretStoreAdapter adapter = new IDCSSecretStoreAdapter(this.crypto);
    try {
      BAASSecretHandlerProvider provider = new IDCSSecretHandlerProvider(this.conn, adapter);
      handler = (IDCSSecretHandler) provider.getHandler();
    } catch (BAASSecretHandlerProvider.GetException e) {
      this.log.warning(e.getMessage());
      BAAS.Response.onError(response, e.getCode(), "Failed to retrieve IDCS Admin Credentials");
      return;
    }
    ConsoleIDCSHelper helper = new ConsoleIDCSHelper(handler, this.log);

    try {
      JsonObject responseJson = helper.createUser(userData);
      BAAS.Response.onSuccess(response, responseJson);
    } catch (IDCSException e) {
      BAAS.Response.onError(response, e.getErrorCode(), e.getMessage());
    } catch (Exception e) {
      BAAS.Response.onError(response, 500, e.getMessage());
    }
  }

  // Updates the user named by the username query parameter, whose absence gives 400; the JSON body
  // is handed to updateUser as read.
  public void doPut(final HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    this.log.fine("IDCSUsersServlet PUT");
    pathTemplates.matchedTemplate(request);

    String username = request.getParameter("username");
    if (username == null) {
      BAAS.Response.onError(response, 400, "Missing required parameter username");
      return;
    }

    // No required-field check is applied here, so what the body must contain is decided by
    // updateUser.
    JsonObject userData = BAAS.Request.readBody(request.getInputStream());

    IDCSSecretHandler handler;
    IDCSSecretStoreAdapter adapter = new IDCSSecretStoreAdapter(this.crypto);
    try {
      BAASSecretHandlerProvider provider = new IDCSSecretHandlerProvider(this.conn, adapter);
      handler = (IDCSSecretHandler) provider.getHandler();
    } catch (BAASSecretHandlerProvider.GetException e) {
      this.log.warning(e.getMessage());
      BAAS.Response.onError(response, e.getCode(), "Failed to retrieve IDCS Admin Credentials");
      return;
    }
    ConsoleIDCSHelper helper = new ConsoleIDCSHelper(handler, this.log);

    try {
      JsonObject res = helper.updateUser(username, userData);
      BAAS.Response.onSuccess(response, res);
    } catch (IDCSException e) {
      BAAS.Response.onError(response, e.getErrorCode(), e.getMessage());
    } catch (Exception e) {
      BAAS.Response.onError(response, 500, e.getMessage());
    }
  }

  // Deletes the user named by the username query parameter; only that parameter is checked before
  // the admin credentials are fetched.
  public void doDelete(final HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    this.log.fine("IDCSUsersServlet DELETE");
    pathTemplates.matchedTemplate(request);

    String username = request.getParameter("username");
    if (username == null) {
      BAAS.Response.onError(response, 400, "Missing required parameter username");
      return;
    }

    IDCSSecretHandler handler;
    IDCSSecretStoreAdapter adapter = new IDCSSecretStoreAdapter(this.crypto);
    try {
      BAASSecretHandlerProvider provider = new IDCSSecretHandlerProvider(this.conn, adapter);
      handler = (IDCSSecretHandler) provider.getHandler();
    } catch (BAASSecretHandlerProvider.GetException e) {
      this.log.warning(e.getMessage());
      BAAS.Response.onError(response, e.getCode(), "Failed to retrieve IDCS Admin Credentials");
      return;
    }
    ConsoleIDCSHelper helper = new ConsoleIDCSHelper(handler, this.log);

    try {
      JsonObject res = helper.deleteUser(username);
      BAAS.Response.onSuccess(response, res);
    } catch (IDCSException e) {
      BAAS.Response.onError(response, e.getErrorCode(), e.getMessage());
    } catch (Exception e) {
      BAAS.Response.onError(response, 500, e.getMessage());
    }
  }

}
