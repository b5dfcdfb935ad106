/*
 * Combines a Principal's name with a party type and an identity domain, and is changed only
 * through builders: modify() hands back a builder holding this principal's values, whose setters
 * chain until build(); the domain is given either as an object or as domain and service names.
 */
package oracle.dbtools.auth.principal;

import java.security.Principal;

import oracle.dbtools.auth.domain.HasIdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomain;

/**
 * A {@link Principal} carrying its party type and identity domain.
 */
public interface PartyPrincipal extends Principal, HasPartyType, HasIdentityDomain {

    /**
     * A builder pre-populated with this principal's values.
     */
    Builder modify();

    /**
     * Builder of {@link PartyPrincipal} instances.
     */
    interface Builder {
        PartyPrincipal build();

        Builder identityDomain(IdentityDomain identityDomain);

        Builder identityDomain(String identityDomain, String identityService);

        Builder name(String name);

        Builder partyType(PartyType partyType);
    }
}
