/*
 * Resolves a pre-authenticated request token to a decoded PAREntity through a Guava LoadingCache
 * and queries the database on a miss. On a miss the inner loader checks the ORDS install status,
 * runs one PL/SQL block returning the token's state CLOB and seconds to expiry, and decodes them
 * with the caller's PARStateDecoder. Unknown, expired or failed lookups reach the caller as null,
 * while a service-unavailable result escapes the cache wrapped by Guava.
 */
package oracle.dbtools.rest.par.cache;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.par.state.PAREntity;
import oracle.dbtools.rest.par.state.PARStateDecoder;
import oracle.dbtools.rest.principals.cache.PrincipalsCache;

/**
 * ORDS runtime for PAR entries.
 * <p>
 * A cache where ORDS will look for a decoded PAR entry. Otherwise, it will
 * query for the entry and update the cache. If the entry is not found or no
 * longer valid, ORDS will deny access to the resource.
 */
public class PARCache{
  private final Log log;
  private final LoadingCache<PARRequest, PAREntity> parLoadingCache;


  public PARCache(Log log, CacheConfigurations cacheConf) {
    this.log = log;
    parLoadingCache = cacheConf.pars().cacheBuilder().build(new CacheLoaderForPARRequest(log));
  }

  /**
   * Hands out the entity only while its own time-to-live is positive, otherwise null. A null from
   * load makes Guava throw InvalidCacheLoadException and store nothing, so the next call for the
   * token queries the database again. PARCacheException from load is not caught here and reaches
   * the caller wrapped by Guava.
   */
  public PAREntity getPAR(Connection conn, PARStateDecoder decoder, String parToken) throws SQLException {
    PARRequest parRequest = new PARRequest(conn, decoder, parToken);
    PAREntity parEntity;
    try {
      parEntity = parLoadingCache.getUnchecked(parRequest);
    } catch (CacheLoader.InvalidCacheLoadException e) {
      parEntity = null;
    }

    if (parEntity != null){
      if (parEntity.isValid()){
        log.finest("[PAR] valid par entity retrieved.");
        return parEntity;
      } else {
        // The entry expired while cached.
        log.finest("[PAR] cache invalidation by time in ORDS.");
        parLoadingCache.invalidate(parRequest);
      }
    } else {
      log.finest("[PAR] cache retrieved null.");
    }

    return null;
  }

  /**
   * The remote retrieval for par_token string.
   */
  private final class CacheLoaderForPARRequest extends CacheLoader<PARRequest, PAREntity> {
    private final Log log;
    private static final String LOG_LEVEL = "FINEST";

    private CacheLoaderForPARRequest(Log log) {
      this.log = log;
    }

    /**
     * Reads the status row of ords_version. Only INSTALLING, UPGRADING, VALIDATING and
     * UNINSTALLING give false: "UPGRADE_ERROR", "AVAILABLE" or a null status give true, and an
     * empty result gives false.
     */
    public boolean isORDSAvailable(Connection conn) {
      boolean isAvailable = false;
      try (PreparedStatement stmt = conn.prepareStatement("select status from ords_metadata.ords_version");
           ResultSet rs = stmt.executeQuery()) {
        boolean hasNext = rs.next();
        if (hasNext) {
          String rawStatus = rs.getString("status");
          isAvailable = !PrincipalsCache.ORDSStatus.INSTALLING.name().equals(rawStatus) && !PrincipalsCache.ORDSStatus.UPGRADING.name().equals(rawStatus)
                  && !PrincipalsCache.ORDSStatus.VALIDATING.name().equals(rawStatus)
                  && !PrincipalsCache.ORDSStatus.UNINSTALLING.name().equals(rawStatus);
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
    public PAREntity load(PARRequest parRequest) throws Exception {
      // This check sits outside the try below, so an unavailable service throws instead of
      // becoming a miss.
      if (!isORDSAvailable(parRequest.conn)) {
        throw PARCacheException.serviceUnavailable();
      }

      try {
        PAREntity entity = getPARFromDB(parRequest.conn, parRequest.decoder, parRequest.parToken);
        // Rejecting an already expired entity here keeps it out of the cache.
        if (entity == null || !entity.isValid()){
          return null;
        }

        return entity;
      } catch (Exception e) {
        // Any failure from decoding, including a null expiration reaching isDBEntryValid, is
        // logged and treated as a miss.
        log.warning(e);
        return null;
      }
    }

    private PAREntity getPARFromDB(Connection conn, PARStateDecoder decoder, String parToken) throws Exception {
      // Both functions run in one round trip: parameters 1 and 3 are the outputs (state CLOB,
      // seconds left), and 2 and 4 both carry the token.
      try (CallableStatement call = conn.prepareCall("BEGIN ? := ORDS_METADATA.ORDS_PAR.STATE_FROM_PAR(p_par_token => ?); ? := ORDS_METADATA.ORDS_PAR.PAR_EXPIRATION(p_par_token => ?); END;")) {
        call.registerOutParameter(1, Types.CLOB);
        call.setString(2, parToken);
        call.registerOutParameter(3, Types.NUMERIC);
        call.setString(4, parToken);
        call.execute();

        Clob clob = call.getClob(1);
        String sessionState = null;

        if (clob != null) {
          try (Reader stream = new ClobReader(clob)) {
            sessionState = StreamCopy.string(stream);
          }
        }

        // The expiration output is not read when there is no state.
        if (NullOrEmpty.nullOrEmpty(sessionState)){
          log("[PAR] No matching PAR entry");
          return null;
        }

        BigDecimal secondsLeft = call.getBigDecimal(3);
        // Only strictly positive time counts: 0 seconds left is rejected, while 0.5 is accepted
        // and becomes the entity's starting time-to-live.
        if (isDBEntryValid(secondsLeft)){
          PAREntity entity = decoder.decode(sessionState, secondsLeft);

          return entity;
        } else {
          log("[PAR] PAR no longer valid.");
        }

      } catch (SQLException e) {
        // SQL errors end as a null result, which the loader treats as a miss.
        log("[PAR] SQL exception for session retrieval");
        log.finest(e);
      }
      return null;
    }

    private boolean isDBEntryValid(BigDecimal secondsLeft){
      return secondsLeft.compareTo(BigDecimal.ZERO) > 0;
    }

    private void log(String message){
      if (LOG_LEVEL.equals("FINEST")){
        log.finest(message);
      } else{
        log.info(message);
      }
    }

    private static final String PAR_STATE_AND_EXPIRATION = "BEGIN ? := ORDS_METADATA.ORDS_PAR.STATE_FROM_PAR(p_par_token => ?); ? := ORDS_METADATA.ORDS_PAR.PAR_EXPIRATION(p_par_token => ?); END;";
  }

}
