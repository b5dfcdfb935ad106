/*
 * Builds the pool-level JWT profile from injected settings alone: issuer, audience, JWK URL and an
 * optional role claim name, plus the global skew, age, JWKS size and timeouts. The constructor
 * only stores these values, and each call() creates a new JWTProfile from them. Unlike the schema
 * loader, there is no per-profile override of skew or age and no database access.
 */
package oracle.dbtools.oauth.jwt.profile.pool;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.net.URL;
import java.util.concurrent.Callable;

import oracle.dbtools.oauth.jwt.profile.common.JWTProfile;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class PoolJWTProfileLoader implements Callable<JWTProfile>{

  private final TimeDuration globalAllowedSkew;
  private final TimeDuration globalAllowedAge;
  private final int          globalJWKSMaxSize;
  private final TimeDuration globalJWKSConnectionTimeout;
  private final TimeDuration globalJWKSReadTimeout;
  
  private final String       iss;
  private final String       aud;
  private final String       jwk_url;
  /**
   * Optional setting, so this may be null; it is passed to the profile unchanged.
   */
  private final String       role_claim_name;
  
  @Inject
  public PoolJWTProfileLoader(@Named("security.jwt.allowed.skew") TimeDuration allowedSkew,
      @Named("security.jwt.allowed.age") TimeDuration allowedAge,
      @Named("security.jwks.size") int jwksMaxSize,
      @Named("security.jwks.connection.timeout") TimeDuration jwksConnectionTimeout,
      @Named("security.jwks.read.timeout") TimeDuration jwksReadTimeout,
      @Named("security.jwt.profile.audience") String aud,
      @Named("security.jwt.profile.issuer") String iss,
      @Named("security.jwt.profile.jwk.url") String jwk_url,
      final @Optional @Named("security.jwt.profile.role.claim.name") String role_claim_name) {
    globalAllowedSkew = allowedSkew;
    globalAllowedAge = allowedAge;
    globalJWKSMaxSize = jwksMaxSize;
    globalJWKSConnectionTimeout = jwksConnectionTimeout;
    globalJWKSReadTimeout = jwksReadTimeout;
    this.aud = aud;
    this.iss = iss;
    this.jwk_url = jwk_url;
    this.role_claim_name = role_claim_name;
  }
  
  @Override
  public JWTProfile call() throws Exception {  
    // The URL is parsed here rather than in the constructor, so a malformed JWK URL setting fails
    // with MalformedURLException only when the profile is loaded.
    return new JWTProfile(new URL(jwk_url), 
                          iss, 
                          aud,
                          globalAllowedSkew,
                          globalAllowedAge, 
                          globalJWKSMaxSize,
                          globalJWKSConnectionTimeout, 
                          globalJWKSReadTimeout,
                          role_claim_name);

  }
}
