/*
 * Keeps short-lived session data in the baas_social_states table, keyed by session id, behind
 * map-like get, put and remove calls. Each call binds its arguments to a fixed SQL statement and
 * runs it on the injected connection. A row counts as live for one minute after its created
 * timestamp. Errors are logged and not rethrown, so get then returns null and put or remove have
 * no visible effect.
 */
package oracle.dbtools.onprem;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class BAASAuthCredentialsMap {
  private final Connection conn;
  private final Log log;
  /**
   * Upsert: a new id is inserted with the current timestamp, while an existing id only has its
   * data replaced, so created keeps its first value and the one-minute window is not extended.
   */
  private final static String PUT_SQL_STATEMENT = "" +
          "MERGE INTO baas_social_states mt " +
          "USING (SELECT :id AS id, CURRENT_TIMESTAMP AS created, :sessionData AS data FROM DUAL) src " +
          "ON (mt.session_id = src.id) " +
          "WHEN MATCHED THEN UPDATE SET mt.data = src.data " +
          "WHEN NOT MATCHED THEN INSERT (session_id, created, data) VALUES (src.id, src.created, src.data)";
  /**
   * Rows past the one-minute window are invisible even before remove deletes them; for example, a
   * row created 61 seconds ago is skipped and get returns null.
   */
  private final static String GET_SQL_STATEMENT = "SELECT data from baas_social_states mt where mt.session_id = :id and CURRENT_TIMESTAMP < mt.created + interval '1' minute";
  /**
   * Deletes the given id plus every expired row of any session, so each remove also clears out old
   * entries.
   */
  private final static String REMOVE_SQL_STATEMENT = "DELETE FROM baas_social_states mt where mt.session_id = :id or CURRENT_TIMESTAMP > mt.created + interval '1' minute";

  @Inject
  BAASAuthCredentialsMap(Connection conn, Log log) {
    this.conn = conn;
    this.log = log;
    log.fine("Baas Credentials Map initialized");
  }

  public String get(String key) {
    log.fine("BAASAuthCredentialsMap get called");
    return executeQuerySQLStatement(GET_SQL_STATEMENT, key);
  }

  public void put(String key, String value) {
    log.fine("BAASAuthCredentialsMap put called");
    executeUpdateSQLStatement(PUT_SQL_STATEMENT, key, value);
  }

  public void remove(String key) {
    log.fine("BAASAuthCredentialsMap remove called");
    executeUpdateSQLStatement(REMOVE_SQL_STATEMENT, key);
  }

  /**
   * Runs a query bound to the given session id and returns the DATA column of the first row,
   * or null if there is no row or an error occurred.
   */
  private String executeQuerySQLStatement(String plsqlBlock, String sessionId) {
    log.finer("Executing SQL block");
    try (PreparedStatement stmt = conn.prepareCall(plsqlBlock)) {
      stmt.setString(1, sessionId);
      try (ResultSet rs = stmt.executeQuery()) {
        if (rs.next()) {
          String data = rs.getString("DATA");
          log.fine("Printing result set " + data);
          return data;
        }
      }
      catch (Exception e) {
        log.severe("Exception occurred while processing the query. " + e.getMessage());
      }
    }
    catch (SQLException e) {
      log.severe("SQL exception failed " + e.getMessage());
    }
    return null;
  }

  /**
   * Values bind to placeholders by position, not by name, so callers must pass them in the order
   * the placeholders appear in the SQL, e.g. id then sessionData for the merge.
   */
  private void executeUpdateSQLStatement(String plsqlBlock, String... values) {
    log.fine("Executing SQL block");
    try (PreparedStatement stmt = conn.prepareCall(plsqlBlock)) {
      for (int i = 0; i < values.length; i++) {
        stmt.setString(i+1, values[i]);
      }
      int affectedRows = stmt.executeUpdate();
      log.fine("executeUpdateSQLStatement executed with affected rows " + affectedRows);
    }
    catch (SQLException e) {
      log.severe("Exception occurred while preparing the statement " + e.getMessage());
    }
  }

}
