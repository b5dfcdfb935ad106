/*
 * Makes a JWK state loader available for injection, inheriting all loading behaviour from
 * AbstractJWKStateLoader and only binding it to the injected PoolJWTProfileLoader and log.
 */
package oracle.dbtools.oauth.jwt.pool;

import jakarta.inject.Inject;

import oracle.dbtools.oauth.jwt.common.AbstractJWKStateLoader;
import oracle.dbtools.oauth.jwt.profile.pool.PoolJWTProfileLoader;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class PoolJWKStateLoader extends AbstractJWKStateLoader<PoolJWTProfileLoader> {
    @Inject
    public PoolJWKStateLoader(final PoolJWTProfileLoader pooljwtProfileLoader,
                              final Log log) {
        super(pooljwtProfileLoader, log);
    }
}
