/*
 * Binds the shared JWK state loading logic in AbstractJWKStateLoader to this package's
 * JWTProfileLoader and registers it for dependency injection.
 */
package oracle.dbtools.oauth.jwt.schema;

import jakarta.inject.Inject;

import oracle.dbtools.oauth.jwt.common.AbstractJWKStateLoader;
import oracle.dbtools.oauth.jwt.profile.schema.JWTProfileLoader;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class JWKStateLoader extends AbstractJWKStateLoader<JWTProfileLoader> {
    @Inject
    public JWKStateLoader(JWTProfileLoader profileLoader, Log log) {
        // Both injected dependencies go straight to the base class, which does all the work.
        super(profileLoader, log);
    }
}
