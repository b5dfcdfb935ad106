/*
 * Caches the OAuth principal behind a bearer token in a Guava LoadingCache, loading it from the
 * ORDS metadata schema on a miss. A load checks the install status, confirms the token's approval,
 * reads its session state as a CLOB for the caller's RoleBasedPrincipals to parse, then tries to
 * attach an expiration. getPrincipal serves entries while valid and evicts them otherwise;
 * deleteBearerToken drops a token's entry. ORDSStatus is shared with the PAR cache's availability
 * check.
 */
package oracle.dbtools.rest.principals.cache;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.logging.Log;

public class PrincipalsCache {

  /**
   * Values of ords_version.status; only INSTALLING, UPGRADING, VALIDATING and UNINSTALLING make
   * the loaders report ORDS as unavailable.
   */
  public enum ORDSStatus{
    AVAILABLE,
    INSTALL_ERROR,
    INSTALLING,
    UNAVAILABLE,
    UNINSTALL_ERROR,
    UNINSTALLING,
    UPGRADE_ERROR,
    UPGRADING,
    VALIDATE_ERROR,
    VALIDATING;
  }

  public PrincipalsCache(Log log, CacheConfigurations cacheConf) {
    this.log = log;
    principalsCache = cacheConf.principals()
            .cacheBuilder()
            .build(new CacheLoaderForPrincipalRequest(log));
  }

  /**
   * getIfPresent never runs the loader, so deleting an uncached token makes no database call and
   * changes nothing.
   */
  public void deleteBearerToken(Connection conn, RoleBasedPrincipals principals,  String bearerToken) throws SQLException{
    GetPrincipalRequest request = new GetPrincipalRequest(conn, principals, bearerToken);
    CachedRoleBasedPrincipal principal = principalsCache.getIfPresent(request);
    if (principal != null) {
      principalsCache.invalidate(request);
    }
  }

  /**
   * Returns null when the token has no session state or its principal has expired; loader
   * exceptions, such as an unavailable service or an invalid approval, reach the caller wrapped by
   * Guava.
   */
  public RoleBasedPrincipal getPrincipal(Connection conn, RoleBasedPrincipals principals, String bearerToken) throws SQLException{
    GetPrincipalRequest principalRequest = new GetPrincipalRequest(conn, principals, bearerToken);
    CachedRoleBasedPrincipal cachedPrincipal;
    try {
      cachedPrincipal = principalsCache.getUnchecked(principalRequest);
    } catch (CacheLoader.InvalidCacheLoadException e) {
      // The loader found no session state for the bearer token.
      cachedPrincipal = null;
    }
    if (cachedPrincipal != null) {
      if (!cachedPrincipal.hasExpiration()) {
        // No expiration known: serve the principal once
        // and drop it from the cache.
        principalsCache.invalidate(principalRequest);
        return cachedPrincipal.getPrincipal();
      } else if (cachedPrincipal.isValid()) {
        return cachedPrincipal.getPrincipal();
      }

      // Principal no longer valid based on expiration.
      principalsCache.invalidate(principalRequest);
    }
    return null;
  }

  /**
   * The local parsing and storage of a bearer token.
   */
  private final class CacheLoaderForPrincipalRequest extends CacheLoader<GetPrincipalRequest, CachedRoleBasedPrincipal> {
    private final Log log;

    private CacheLoaderForPrincipalRequest(Log log) {
      this.log = log;
    }

    /**
     * Gives false only for the four in-progress states or an empty table; "UPGRADE_ERROR",
     * "AVAILABLE" and a null status count as available.
     */
    public boolean isORDSAvailable(Connection conn) {
      boolean isAvailable = false;
      try (PreparedStatement stmt = conn.prepareStatement("select status from ords_metadata.ords_version");
           ResultSet rs = stmt.executeQuery()) {
        boolean hasNext = rs.next();
        if (hasNext) {
          String rawStatus = rs.getString("status");
          isAvailable = !ORDSStatus.INSTALLING.name().equals(rawStatus) && !ORDSStatus.UPGRADING.name().equals(rawStatus)
                  && !ORDSStatus.VALIDATING.name().equals(rawStatus)
                  && !ORDSStatus.UNINSTALLING.name().equals(rawStatus);
        }
      } catch (SQLException e) {
        int sqlErrorCode = e.getErrorCode();
        // check if the column status exists in table ords_version
        if (sqlErrorCode == 904 || sqlErrorCode == 942){
          log.finest("[OAuth] Potential mismatch of ORDS version: status column or ords_version view missing.");
          isAvailable = true;
        } else {
          log.finest("[OAuth] Unexpected error determining if ORDS is available for OAuth operations.");
          throw JDBCServletResponseExceptions.handle(e);
        }
      }
      return isAvailable;
    }

    @Override
    public CachedRoleBasedPrincipal load(GetPrincipalRequest getPrincipalRequest) throws Exception {
      RoleBasedPrincipals principals = getPrincipalRequest.principals;

      String sessionState = null;

      // The status check and then the approval check run before the state is read, so an upgrade
      // in progress or a no longer valid approval throws and nothing is cached.
      if (!isORDSAvailable(getPrincipalRequest.conn)){
        throw PrincipalsCacheException.serviceUnavailable();
      }

      /*
       * reject invalid bearer
       */
      validateApprovalFromBearer(getPrincipalRequest.conn, getPrincipalRequest.bearerToken);

      /*
       * Read the session state stored for the bearer token
       */
      try (CallableStatement call = getPrincipalRequest.conn.prepareCall("begin ? := ORDS_METADATA.OAUTH.STATE_FROM_BEARER(p_bearer_token => ?); end;")) {
        call.registerOutParameter(1, Types.CLOB);
        call.setString(2, getPrincipalRequest.bearerToken);

        call.execute();
        Clob clob = call.getClob(1);

        if (clob != null) {
          try (BufferedReader reader = new BufferedReader(new ClobReader(clob))) {
            sessionState = IOStreamsProvider.getInstance().asStringReadByLine(reader);
          }
        }

        // Returning null stores nothing: Guava throws InvalidCacheLoadException, getPrincipal
        // turns it into null, and the next request queries again.
        if(NullOrEmpty.nullOrEmpty(sessionState)) {
          return null;
        }

        RoleBasedPrincipal principal = principals.fromString(sessionState);

        CachedRoleBasedPrincipal.Builder builder = CachedRoleBasedPrincipal.builder()
                .principal(principal);

        /*
         * bearer_expiration() may be missing on older ORDS schemas;
         * the principal is then built without an expiration.
         */
        try (CallableStatement call2 = getPrincipalRequest.conn.prepareCall("begin ? := ORDS_METADATA.OAUTH.bearer_expiration(p_bearer_token => ?); end;")) {
          call2.registerOutParameter(1, Types.NUMERIC);
          call2.setString(2, getPrincipalRequest.bearerToken);
          call2.execute();
          BigDecimal expirationInSeconds = call2.getBigDecimal(1);
          builder = builder.expiration(expirationInSeconds);
        } catch (SQLException e) {
          log.fine("Cannot get OAuth custom client bearer token expiration. Upgrade ORDS");
        }

        // Without an expiration, getPrincipal serves the entry once and invalidates it, so each
        // request for such a token loads it again.
        return builder.build();
      } catch (SQLException e) {
        // SQL and CLOB read failures here become InternalServerException; errors from the
        // expiration call were already absorbed above.
        throw new InternalServerException(e);
      } catch (IOException e) {
        throw new InternalServerException(e);
      }
    }

    private void validateApprovalFromBearer(Connection conn, String bearerToken) {
      try (CallableStatement call = conn.prepareCall("begin ? := ORDS_METADATA.OAUTH.BEARER_APPROVAL_VALID(?); end;")) {
        call.registerOutParameter(1, Types.VARCHAR);
        call.setString(2, bearerToken);
        call.execute();

        String rawBool = call.getString(1);
        if (log.isLoggable(Level.FINE)) {
          log.fine("Approval still valid: " + rawBool);
        }

        // parseBoolean accepts only "true" in any letter case, so null, "Y" or "true " with a
        // space all count as not valid.
        Boolean stillValid = Boolean.parseBoolean(rawBool);
        if(!stillValid){
          throw PrincipalsCacheException.invalidClient();
        }

      } catch (SQLException e) {
        throw new InternalServerException(e);
      }
    }
  }

  final Log log;
  private final LoadingCache<GetPrincipalRequest, CachedRoleBasedPrincipal> principalsCache;
}
