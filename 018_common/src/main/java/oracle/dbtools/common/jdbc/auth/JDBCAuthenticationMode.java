/*
 * Levels of JDBC-based authentication, and the rule that derives one from configuration;
 * canAuthenticateWith and the schema checks compare against these values.
 */
package oracle.dbtools.common.jdbc.auth;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.pools.DirectConnectionCredentialsSource;
import oracle.dbtools.common.util.PrimitiveTypes;

public enum JDBCAuthenticationMode {
  DISABLED,

  ENABLED_SCHEMAS,
  ANY_SCHEMA;
  
  /**
   * Settings are checked in this order: jdbc.auth.enabled, then credentials taken from the
   * request, then restEnabledSql.active; DISABLED applies when none is set. For example, with
   * jdbc.auth.enabled false, a credentials source other than REQUEST and restEnabledSql.active
   * true, the mode is ENABLED_SCHEMAS.
   */
  public static JDBCAuthenticationMode authenticationMode(SecureConfiguration conf) {
    // Is authentication enabled?
    JDBCAuthenticationMode authenticationMode = DISABLED;
    // Missing keys default to "false".
    boolean jdbcAuthEnabled = PrimitiveTypes.valueOf(conf.get("jdbc.auth.enabled", "false"), Boolean.class).booleanValue();
    boolean restEnabledSql = PrimitiveTypes.valueOf(conf.get("restEnabledSql.active", "false"), Boolean.class).booleanValue();
    boolean useCredentialsInRequest = DirectConnectionCredentialsSource
        .from(conf) == DirectConnectionCredentialsSource.REQUEST;
    if (jdbcAuthEnabled) {
        // JDBC authentication is disabled when a request authentication function is configured,
        // otherwise any schema may authenticate.
        boolean securityRequestAuthenticationFunctionEnabled = conf.get("security.requestAuthenticationFunction") != null; 
        if (securityRequestAuthenticationFunctionEnabled) {
          authenticationMode = DISABLED;
        } else {
          authenticationMode = ANY_SCHEMA;
        }
    } else if (useCredentialsInRequest) {
      authenticationMode = ANY_SCHEMA;
    } else if (restEnabledSql) {
      authenticationMode = ENABLED_SCHEMAS;
    }

    return authenticationMode;
  }
}
