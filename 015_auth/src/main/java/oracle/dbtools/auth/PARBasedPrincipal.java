/*
 * Adds a redirect URI to a party principal and narrows the builder methods inherited from
 * PartyPrincipal.Builder to return this builder type, so chained calls keep access to addRedirect
 * and build yields a PARBasedPrincipal.
 */
package oracle.dbtools.auth;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyType;

/**
 * A principal granted by a pre-authenticated request (PAR) URI, carrying the URI the request is
 * redirected to. Create instances through {@link PARBasedPrincipals}.
 */
public interface PARBasedPrincipal extends PartyPrincipal {

    /**
     * The redirect URI of the pre-authenticated request, may be null.
     */
    String getURI();

    /**
     * The return type is narrowed so an existing principal can be changed and rebuilt without
     * casts.
     */
    @Override
    Builder modify();

    /**
     * Builder of {@link PARBasedPrincipal} instances.
     */
    interface Builder extends PartyPrincipal.Builder {
        Builder addRedirect(String redirectURI);

        @Override
        PARBasedPrincipal build();

        @Override
        Builder identityDomain(IdentityDomain identityDomain);

        @Override
        Builder identityDomain(String identityDomain, String identityService);

        @Override
        Builder name(String name);

        @Override
        Builder partyType(PartyType partyType);
    }
}
