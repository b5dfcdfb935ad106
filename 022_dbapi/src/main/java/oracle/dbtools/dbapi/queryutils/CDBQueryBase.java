package oracle.dbtools.dbapi.queryutils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.dbapi.connections.CDBSQLDependencies;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;

/**
 * Base class for CDB query servlets handling common functionality.
 */
public abstract class CDBQueryBase extends HttpServlet {

  protected final Connection conn;
  protected final CDBSQLDependencies sqlDeps;
  protected final PathTemplates pathTemplates;
  protected static final String PDB_XML = "META-INF/modules/dbapi/sections/pluggable_database/database.pdbs.v1.xml";
  private static final long serialVersionUID = -7818632535752469570L;

  /**
   * Initializes base CDB query functionality by setting up required dependencies.
   * Subclasses must call this constructor with their specific dependencies.
   * @param sqlDeps Provides SQL query execution capabilities
   * @param requests HTTP request handling utilities
   * @param pathTemplates URI template matching for API endpoints
   */
  protected CDBQueryBase(CDBSQLDependencies sqlDeps, HttpRequests requests, PathTemplates pathTemplates) {
    this.sqlDeps = sqlDeps;
    this.pathTemplates = pathTemplates;
    // The connection is taken once here, so every request served by a subclass instance shares
    // this one connection.
    conn = sqlDeps.conn;
  }

  /**
   * Returns bind definitions for xml SQL queries
   *
   * @param request The HTTP request from which bind variables are extracted
   * @return A map of bind names and their values derived from the request
   */
  protected Map<String, Object> getBinds(HttpServletRequest request) {
    // A fresh map per call, so binds never leak from one request to the next.
    Map<String, Object> map = new HashMap<String, Object>();
    PathTemplateMatch match = pathTemplates.matchedTemplate(request);
    MultiMap<String, String> params = match.parameters();
    // Each path parameter name becomes a bind name; the stored value is whatever params.get
    // returns for that key, not a single unwrapped string.
    for (String s : params.keySet()) {
      map.put(s, params.get(s));
    }
    return map;
  }
}
