/*
 * Builds the pool-level JWT parser by handing the pool JWK state provider, clock, log and the
 * comma-separated prohibited scopes and roles to the shared base parser. Construction throws
 * unless the JWT profile feature is enabled and the profile mode is POOL, so the injector can only
 * produce this parser under that setting.
 */
package oracle.dbtools.oauth.jwt.profile.pool;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.Clock;

import oracle.dbtools.auth.settings.JWTProfileMode;
import oracle.dbtools.oauth.jwt.common.JWTBaseParser;
import oracle.dbtools.oauth.jwt.profile.common.util.JWTParserUtils;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides(PoolJWTParser.class)
public class PoolJWTParser extends JWTBaseParser {

  @Inject
  public PoolJWTParser(PoolJWTProfileJWKStateProvider jwkStateProvider, Clock clock, Log log,
      @Named("security.jwt.profile.enabled") Boolean jwtProfileEnabled,
      @Named("security.jwt.profile.mode") JWTProfileMode jwtProfileMode,
      final @Optional @Named("security.jwt.profile.prohibited.scopes") String prohibitedScopes,
      final @Optional @Named("security.jwt.profile.prohibited.roles") String prohibitedRoles) {
    // Java requires super() first, so the prohibited lists are built before the mode check runs;
    // unset settings become empty lists.
    super(jwkStateProvider, clock, log, JWTParserUtils.toList(prohibitedScopes),
        JWTParserUtils.toList(prohibitedRoles));
    
    // if the jwt profile feature is not enabled OR the 
    // jwt profile pool level mode is not enabled, throw an execption
    if (!jwtProfileEnabled || !jwtProfileMode.equals(JWTProfileMode.POOL)) {
      throw new IllegalArgumentException("Pool Level JWT Profile feature is not enabled");
    }
  }
}
