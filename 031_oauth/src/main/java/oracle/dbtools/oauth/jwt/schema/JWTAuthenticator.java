/*
 * Registers a JWT authenticator for this package by passing its injected collaborators to
 * AbstractJWTAuthenticator. The JWTParser implementations arrive as an Iterable, so every
 * registered parser is handed over together.
 */
package oracle.dbtools.oauth.jwt.schema;

import jakarta.inject.Inject;

import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.ScopeBasedPrincipals;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.oauth.jwt.common.AbstractJWTAuthenticator;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@Priority(ring = 1)
public class JWTAuthenticator extends AbstractJWTAuthenticator implements Authenticator {
    /**
     * The constructor declares Exception, so any failure in the base constructor stops this
     * authenticator from being built.
     */
    @Inject
    public JWTAuthenticator(Challenges challenges, ScopeBasedPrincipals scopeBasedPrincipals, Log log, Iterable<JWTParser> parsers, RoleBasedPrincipals rolePrincipals) throws Exception {
        super(challenges, scopeBasedPrincipals, log, parsers, rolePrincipals);
    }
}
