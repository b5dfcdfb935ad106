/*
 * Reads the schema-level JWT profile from ORDS_METADATA.USER_ORDS_JWT_PROFILE over the injected
 * "ords" connection and turns its first row into a JWTProfile. call() first checks with a PL/SQL
 * name_resolve block that the view resolves. It then queries with role_claim_name and, on ORA-904
 * or ORA-942, retries without that column. Per-profile skew and age override the global settings,
 * while JWKS size and timeouts always come from the globals. An unresolvable view or an empty
 * result ends in JWTProfileNotAvailableException.
 */
package oracle.dbtools.oauth.jwt.profile.schema;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.oauth.jwt.profile.common.JWTProfile;
import oracle.dbtools.oauth.jwt.profile.common.JWTProfileNotAvailableException;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class JWTProfileLoader implements Callable<JWTProfile>{

  private final TimeDuration globalAllowedSkew;
  private final TimeDuration globalAllowedAge;
  private final int          globalJWKSMaxSize;
  private final TimeDuration globalJWKSConnectionTimeout;
  private final TimeDuration globalJWKSReadTimeout;
  /**
   * Injected and shared; this class closes only the statements and result sets it opens, never the
   * connection.
   */
  private final Connection   conn;
  private final Log          log;
  
  /**
   * Run only for success or failure: if the name cannot be resolved, the block raises an
   * SQLException, which JWTMetadataAvailable treats as "no profile metadata".
   */
  private static final String PLSQL_DBMS_UTILITY_RESOLVE_TABLE = 
      "DECLARE " + 
      "schema  VARCHAR2(30); " + 
      "part1 VARCHAR2(30); " + 
      "part2 VARCHAR2(30); " + 
      "dblink  VARCHAR2(30); " + 
      "part1_type  NUMBER(10); " + 
      "object_number NUMBER(10);" + 
      "BEGIN " + 
      " dbms_utility.name_resolve('ords_metadata.user_ords_jwt_profile', " + 
        "0, schema, part1, part2, dblink, part1_type, object_number);" + 
      "END;";
 
  private static final String JWT_PROPERTIES_STMT = 
      "SELECT jwk_url, issuer, audience, allowed_skew, allowed_age FROM ORDS_METADATA.USER_ORDS_JWT_PROFILE"; 
  
    /**
     * Tried first; JWT_PROPERTIES_STMT is the fallback for schemas whose view lacks
     * role_claim_name.
     */
    private static final String JWT_RBAC_PROPERTIES_STMT = 
      "SELECT jwk_url, issuer, audience, allowed_skew, allowed_age, role_claim_name FROM ORDS_METADATA.USER_ORDS_JWT_PROFILE"; 
  
  @Inject
  public JWTProfileLoader(Log log,
      @Named("ords") Connection conn,
      @Named("security.jwt.allowed.skew") TimeDuration allowedSkew,
      @Named("security.jwt.allowed.age") TimeDuration allowedAge,
      @Named("security.jwks.size") int jwksMaxSize,
      @Named("security.jwks.connection.timeout") TimeDuration jwksConnectionTimeout,
      @Named("security.jwks.read.timeout") TimeDuration jwksReadTimeout) {
    this.log = log;
    this.conn = conn;
    globalAllowedSkew = allowedSkew;
    globalAllowedAge = allowedAge;
    globalJWKSMaxSize = jwksMaxSize;
    globalJWKSConnectionTimeout = jwksConnectionTimeout;
    globalJWKSReadTimeout = jwksReadTimeout;
  }
  
  @Override
  public JWTProfile call() throws Exception {
    // Both an unresolvable view and an empty view reach the exception below; SQL errors other than
    // the handled codes propagate instead.
    Optional<JWTProfile> optionalProfile = JWTProfile(conn);
    if (optionalProfile.isEmpty()) {
      throw new JWTProfileNotAvailableException();
    } else {
      return optionalProfile.get();
    }
  }

  private Optional<JWTProfile> JWTProfile(final Connection conn) throws SQLException, MalformedURLException {
    
    if (JWTMetadataAvailable()) {
      try (Statement stmt = conn.createStatement();
          ResultSet resultSet = stmt.executeQuery(JWT_RBAC_PROPERTIES_STMT);) {
        // Only the first row is used; any further rows are ignored.
        if (resultSet.next()) {
            return Optional.of(JWTProfile(resultSet, true)); 
          }
        return Optional.empty();
      } catch (SQLException e) {
        final int sqlErrorCode = e.getErrorCode();
        // for versions of ORDS that do not have role_claim_name,
        // attempt to resolve the JWT profile without that column
        if (sqlErrorCode == 904 || sqlErrorCode == 942) {
          log.finest("[JWT profile] Potential mismatch of ORDS version: status role_claim_name column missing.");
          // SQLExceptions from the retry are not caught here, so they propagate out of call().
          try (Statement stmt = conn.createStatement();
              ResultSet rs = stmt.executeQuery(JWT_PROPERTIES_STMT);) {
                if (rs.next()) {
                    return Optional.of(JWTProfile(rs, false)); 
                  }
                return Optional.empty();
          }
        } else {
          log.finest("[JWT profile] Unexpected error determining if ORDS is available for JWT profile operations.");
          // Any other SQL error is converted by JDBCServletResponseExceptions.handle and thrown,
          // rather than treated as "no profile".
          throw JDBCServletResponseExceptions.handle(e);
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Overload with the same name that maps the current row; when the column is absent, the role
   * claim name is passed as null.
   */
  JWTProfile JWTProfile(final ResultSet rs, final boolean isRoleClaimNameAvailable) throws SQLException, MalformedURLException {
      if (isRoleClaimNameAvailable) {
        return new JWTProfile(
            new URL(rs.getString("jwk_url")),
            rs.getString("issuer"),
            rs.getString("audience"),
            getTimeDuration(rs.getBigDecimal("allowed_skew"), globalAllowedSkew),
            getTimeDuration(rs.getBigDecimal("allowed_age"), globalAllowedAge),
            globalJWKSMaxSize, globalJWKSConnectionTimeout, globalJWKSReadTimeout,
            rs.getString("role_claim_name"));
      } else {
        // role_claim_name not available in the ORDS version in the database
        return new JWTProfile(
            new URL(rs.getString("jwk_url")),
            rs.getString("issuer"),
            rs.getString("audience"),
            getTimeDuration(rs.getBigDecimal("allowed_skew"), globalAllowedSkew),
            getTimeDuration(rs.getBigDecimal("allowed_age"), globalAllowedAge),
            globalJWKSMaxSize, globalJWKSConnectionTimeout, globalJWKSReadTimeout, null);
      }
  }

  /**
   * Converts a column holding seconds: null gives the global default, 30 gives 30 seconds, and 0
   * or -5 gives TimeDuration.disabled(). Because longValue() truncates, 0.5 becomes 0 and also
   * disables the check.
   */
  private TimeDuration getTimeDuration(final BigDecimal value, final TimeDuration defaultValue ) {
    if (value == null) { 
      // no value specified, use default value
      return defaultValue;
    } else {
      final long specifiedLongValue = value.longValue();
      if (specifiedLongValue <= 0) {
        return TimeDuration.disabled();
      } else {
        final TimeDuration specifiedValue =
          new TimeDuration(value.longValue(), TimeUnit.SECONDS);
        return specifiedValue;
      }
    }
  }
  
  // checks that the JWT profile view can be resolved
  private boolean JWTMetadataAvailable() {
    // Executing the block is the whole check and the result set is never read; any SQLException is
    // logged at fine level and yields false.
    try (PreparedStatement stmt = conn.prepareStatement(PLSQL_DBMS_UTILITY_RESOLVE_TABLE);
        ResultSet rs = stmt.executeQuery()) {
      return true;
    } catch (SQLException e) {
      log.fine("SQLException reported while trying to verify USER_ORDS_JWT view");
      log.fine(e);
    }
    return false;
  }
}
