/*
 * Declares a party principal whose role test can draw on role mappings and a roles resolver,
 * together with a builder that collects roles, mappings and resolver. The builder overrides the
 * inherited setters only to narrow their return types, so chained calls stay on this builder and
 * build returns a RoleBasedPrincipal.
 */
package oracle.dbtools.auth;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.auth.roles.RoleMappings;
import oracle.dbtools.auth.roles.RolesResolver;

/**
 * A principal whose access is decided by the roles it holds. Create instances through
 * {@link RoleBasedPrincipals}.
 */
public interface RoleBasedPrincipal extends PartyPrincipal {

    /**
     * True when the principal holds the role, directly, through its role mappings or through its
     * roles resolver.
     */
    boolean isUserInRole(String role);

    @Override
    Builder modify();

    /**
     * Builder of {@link RoleBasedPrincipal} instances.
     */
    interface Builder extends PartyPrincipal.Builder {
        /**
         * Roles can be added as a collection, as one role or as varargs; clear and remove undo
         * additions before build.
         */
        Builder add(Iterable<String> roles);

        Builder add(String role);

        Builder add(String... roles);

        @Override
        RoleBasedPrincipal build();

        Builder clear();

        @Override
        Builder identityDomain(IdentityDomain identityDomain);

        @Override
        Builder identityDomain(String identityDomain, String identityService);

        Builder mappings(RoleMappings mappings);

        @Override
        Builder name(String name);

        @Override
        Builder partyType(PartyType partyType);

        Builder remove(String role);

        Builder resolver(RolesResolver resolver);
    }
}
