/*
 * Declares a party principal checked by scope together with its builder, which collects scopes
 * through the add overloads, clear and remove. The builder narrows every inherited setter's return
 * type, so chained calls stay on this builder and build returns a ScopeBasedPrincipal; unlike the
 * role-based builder, it has no mappings or resolver setters.
 */
package oracle.dbtools.auth;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyType;

/**
 * A principal whose access is decided by the scopes it holds. Create instances through
 * {@link ScopeBasedPrincipals}.
 */
public interface ScopeBasedPrincipal extends PartyPrincipal {

    /**
     * True when the principal holds exactly this scope.
     */
    boolean doesUserHaveScope(String scope);

    @Override
    Builder modify();

    /**
     * Builder of {@link ScopeBasedPrincipal} instances.
     */
    interface Builder extends PartyPrincipal.Builder {
        Builder add(Iterable<String> scopes);

        Builder add(String scope);

        Builder add(String... scopes);

        @Override
        ScopeBasedPrincipal build();

        Builder clear();

        @Override
        Builder identityDomain(IdentityDomain identityDomain);

        @Override
        Builder identityDomain(String identityDomain, String identityService);

        @Override
        Builder name(String name);

        @Override
        Builder partyType(PartyType partyType);

        Builder remove(String scope);
    }
}
