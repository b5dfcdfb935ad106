/*
 * Adapts an identity domain to the authorization constraint interface by handing each check to the
 * domain itself; toString includes the domain's own text form.
 */
package oracle.dbtools.auth.domain;

import java.security.Principal;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * Authorizes only principals of the given identity domain, see
 * {@link IdentityDomain#authorized(Principal)}.
 */
public class IdentityDomainConstraint implements AuthorizationConstraint {

    private final IdentityDomain identityDomain;

    public IdentityDomainConstraint(IdentityDomain identityDomain) {
        this.identityDomain = identityDomain;
    }

    @Override
    public boolean authorized(Principal principal) {
        return identityDomain.authorized(principal);
    }

    @Override
    public String toString() {
        return "IdentityDomainConstraint [" + identityDomain + "]";
    }
}
