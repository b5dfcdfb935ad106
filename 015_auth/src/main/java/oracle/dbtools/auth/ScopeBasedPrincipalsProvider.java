/*
 * Builds scope-based principals with party type SCOPE preset. It turns an authentication result
 * into a principal by reusing the first scope-based principal the result carries, or else by
 * building one whose scopes are the result's roles.
 */
package oracle.dbtools.auth;

import jakarta.inject.Inject;

import java.security.Principal;

import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Provides {@link ScopeBasedPrincipal}s built on {@link ScopeBasedPrincipalImpl}.
 */
@Provides
public class ScopeBasedPrincipalsProvider implements ScopeBasedPrincipals {

    @Inject
    public ScopeBasedPrincipalsProvider() {
    }

    @Override
    public ScopeBasedPrincipal.Builder builder(String name) {
        return new ScopeBasedPrincipalImpl.Builder(name).partyType(PartyType.SCOPE);
    }

    @Override
    public ScopeBasedPrincipal principal(AuthenticationResult result) {
        for (Principal principal : result) {
            if (principal instanceof ScopeBasedPrincipal) {
                // The principal is returned as is, whatever its name, so the result's own name,
                // domain and roles are not applied to it.
                return (ScopeBasedPrincipal) principal;
            }
        }
        return builder(result.name()).identityDomain(result.identityDomain()).add(result.roles()).build();
    }
}
