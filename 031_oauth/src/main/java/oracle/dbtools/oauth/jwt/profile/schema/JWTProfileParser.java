/*
 * Builds the schema-level JWT parser by handing the schema JWK state provider, clock, log and the
 * comma-separated prohibited scopes and roles to the shared base parser, and exposes it as a
 * JWTParser. Construction throws unless the JWT profile feature is enabled and the profile mode is
 * SCHEMA, so this parser and the pool-level one are never both constructed under the same
 * settings.
 */
package oracle.dbtools.oauth.jwt.profile.schema;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.Clock;

import oracle.dbtools.auth.settings.JWTProfileMode;
import oracle.dbtools.oauth.jwt.common.JWTBaseParser;
import oracle.dbtools.oauth.jwt.profile.common.util.JWTParserUtils;
import oracle.dbtools.oauth.jwt.schema.JWTParser;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class JWTProfileParser extends JWTBaseParser implements JWTParser {

  @Inject
  public JWTProfileParser(JWTProfileJWKStateProvider jwkStateProvider, Clock clock, Log log,
      @Named("security.jwt.profile.enabled") Boolean jwtProfileEnabled,
      @Named("security.jwt.profile.mode") JWTProfileMode jwtProfileMode,
      final @Optional @Named("security.jwt.profile.prohibited.scopes") String prohibitedScopes,
      final @Optional @Named("security.jwt.profile.prohibited.roles") String prohibitedRoles) {
    // The prohibited lists are built before the mode check because super() must come first; unset
    // settings become empty lists.
    super(jwkStateProvider, clock, log, JWTParserUtils.toList(prohibitedScopes),
        JWTParserUtils.toList(prohibitedRoles));

    // if the jwt profile feature is not enabled OR the jwt profile mode is not enabled,
    // throw an execption
    if (!jwtProfileEnabled || !jwtProfileMode.equals(JWTProfileMode.SCHEMA)) {
      throw new IllegalArgumentException("Schema Level JWT Profile feature is not enabled");
    }
  }
}
