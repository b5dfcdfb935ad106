/*
 * Provides an Authenticator that adds no logic of its own: every dependency goes straight to
 * AbstractJWTAuthenticator, and this class only narrows the token parsers to PoolJWTParser
 * instances. It is exposed for injection with priority ring 2.
 */
package oracle.dbtools.oauth.jwt.pool;

import jakarta.inject.Inject;

import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.ScopeBasedPrincipals;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.oauth.jwt.common.AbstractJWTAuthenticator;
import oracle.dbtools.oauth.jwt.profile.pool.PoolJWTParser;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@Priority(ring = 2)
public class PoolJWTAuthenticator extends AbstractJWTAuthenticator implements Authenticator {

    @Inject
    public PoolJWTAuthenticator(final Challenges challenges,
                                 final ScopeBasedPrincipals scopeBasedPrincipals,
                                 final Log log,
                                 final Iterable<PoolJWTParser> jwtParsers,
                                 RoleBasedPrincipals roleBasedPrincipals) throws Exception {
        // Any exception raised by the superclass constructor propagates, so creating this
        // authenticator can fail.
        super(challenges, scopeBasedPrincipals, log, jwtParsers, roleBasedPrincipals);
    }
}
