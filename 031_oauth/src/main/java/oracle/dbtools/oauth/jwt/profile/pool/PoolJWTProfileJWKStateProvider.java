/*
 * Supplies pool-level JWK state by passing the shared JWK state cache, the pool JWK state loader,
 * the URL mapping target identifier and the log to the common abstract provider. It adds no
 * behaviour of its own, and any SQL, IO or parse failure from the base constructor propagates to
 * the injector.
 */
package oracle.dbtools.oauth.jwt.profile.pool;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;

import oracle.dbtools.oauth.jwt.common.JWKStateCache;
import oracle.dbtools.oauth.jwt.pool.PoolJWKStateLoader;
import oracle.dbtools.oauth.jwt.profile.common.AbstractJWKStateProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

@Provides
public class PoolJWTProfileJWKStateProvider extends AbstractJWKStateProvider<PoolJWKStateLoader> {


  @Inject
  public PoolJWTProfileJWKStateProvider(JWKStateCache jwkStateCache,
      PoolJWKStateLoader jwkStateLoader,
      URLMappingTargetIdentifier targetIdentifier,
      Log log) throws SQLException, IOException, ParseException
  {
    super(jwkStateCache, jwkStateLoader, targetIdentifier, log);

  }
}
