package oracle.dbtools.auth;

import java.security.Principal;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipalImpl;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.auth.roles.IdentityRoleMappings;
import oracle.dbtools.auth.roles.RoleMappings;
import oracle.dbtools.auth.roles.RolesResolver;
import oracle.dbtools.common.util.Iterables;

/**
 * Simple implementation of the {@link RoleBasedPrincipal} interface. Allows finer grain definition. For more external
 * interactions see {@link RoleBasedPrincipals}.
 *
 */
class RoleBasedPrincipalImpl extends PartyPrincipalImpl implements RoleBasedPrincipal, HasRolesPrincipal
{

    /**
     * Builder for the {@link RoleBasedPrincipal} implementation {@link RoleBasedPrincipalImpl}
     *
     */
    static class Builder extends PartyPrincipalImpl.Builder implements RoleBasedPrincipal.Builder
    {

        /**
         * Create a new {@link RoleBasedPrincipal}
         * 
         * @param existing An existing {@link RoleBasedPrincipal} so we can easily duplicate
         */
        Builder(Principal existing)
        {
            super(existing);

            // Roles are copied from any HasRolesPrincipal, not only this class, so role sets carry
            // across principal types.
            if (existing instanceof HasRolesPrincipal)
            {
                Iterables.add(roles, ((HasRolesPrincipal) existing).roles());
            }

            // Mappings and resolver exist only on this class; copying any other principal keeps
            // the defaults of no mappings and a null resolver.
            if (existing instanceof RoleBasedPrincipalImpl)
            {
                this.mappings = ((RoleBasedPrincipalImpl) existing).mappings;
                this.resolver = ((RoleBasedPrincipalImpl) existing).resolver;
            }
        }

        /**
         * Create a new {@link RoleBasedPrincipal}
         * 
         * @param name The user name
         */
        Builder(String name)
        {
            super(name);
        }

        @Override
        public Builder add(Iterable<String> roles)
        {
            Iterables.add(this.roles, roles);
            return this;
        }

        @Override
        public Builder add(String role)
        {
            // Roles live in a LinkedHashSet, so a duplicate is ignored and insertion order is kept
            // for iteration and toString.
            roles.add(role);
            return this;
        }

        @Override
        public Builder add(String... roles)
        {
            Iterables.add(this.roles, Iterables.iterable(roles));
            return this;
        }

        @Override
        public RoleBasedPrincipal build()
        {
            // A copy of the builder's role set is passed in, so later builder changes do not leak.
            return new RoleBasedPrincipalImpl(name, identityDomain, partyType, new LinkedHashSet<String>(roles), mappings, resolver);
        }

        @Override
        public Builder clear()
        {
            roles.clear();
            return this;
        }

        @Override
        public Builder identityDomain(IdentityDomain identityDomain)
        {
            super.identityDomain(identityDomain);
            return this;
        }

        @Override
        public Builder identityDomain(String identityDomain, String identityService)
        {
            super.identityDomain(identityDomain, identityService);
            return this;
        }

        @Override
        public Builder mappings(RoleMappings mappings)
        {
            // Replaces the NO_MAPPINGS default that isUserInRole relies on.
            this.mappings = mappings;
            return this;
        }

        @Override
        public Builder name(String name)
        {
            super.name(name);
            return this;
        }

        @Override
        public Builder partyType(PartyType partyType)
        {
            super.partyType(partyType);
            return this;
        }

        @Override
        public Builder remove(String role)
        {
            // Removing a role that is not present is a no-op.
            roles.remove(role);
            return this;
        }

        @Override
        public Builder resolver(RolesResolver resolver)
        {
            // A null resolver makes isUserInRole check only the mapped roles.
            this.resolver = resolver;
            return this;
        }

        /**
         * Any custom role mappings required by the {@link RoleBasedPrincipal} to have effect when
         * {@link RoleBasedPrincipal#isUserInRole(String)} is used
         */
        private RoleMappings mappings = NO_MAPPINGS;

        /**
         * Any custom role resolver required by the {@link RoleBasedPrincipal}, allowing a full indirection between a
         * role name and inclusion of a user instance.
         */
        private RolesResolver resolver = null;

        /**
         * The set of roles available to the principal
         */
        private final Set<String> roles = new LinkedHashSet<String>();
    }

    /**
     * Reached only through Builder.build, which always supplies a non-null role set.
     */
    private RoleBasedPrincipalImpl(String name, IdentityDomain identityDomain, PartyType partyType, Set<String> roles, RoleMappings mappings, RolesResolver resolver)
    {
        super(name, identityDomain, partyType);
        this.roles = roles;
        this.mappings = mappings;
        this.resolver = resolver;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        if (!(obj instanceof RoleBasedPrincipalImpl))
        {
            return false;
        }
        RoleBasedPrincipalImpl other = (RoleBasedPrincipalImpl) obj;
        // Equality adds only roles to the inherited fields; mappings and resolver are ignored, so
        // principals that differ only in those are equal.
        if (roles == null)
        {
            if (other.roles != null)
            {
                return false;
            }
        }
        else if (!roles.equals(other.roles))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Uses the same fields as equals, so equal principals always hash alike.
        result = prime * result + ((roles == null) ? 0 : roles.hashCode());
        return result;
    }

    @Override
    public boolean isUserInRole(String role)
    {
        boolean result = false;
        // The resolver is checked first. A true from it skips the mapping step, while false falls
        // through to the mapped roles.
        if (resolver != null)
        {
            result = resolver.isUserInRole(role);
        }
        if (!result)
        {
            // With the default identity mappings, this matches only roles added directly. Custom
            // mappings can expand one stored role into several names.
            Iterable<String> expandedRoles = mappings.mapRoles(roles);
            for (String roleName : expandedRoles)
                if (role.equals(roleName))
                {
                    result = true;
                    break;
                }
        }
        return result;
    }

    @Override
    public Builder modify()
    {
        // The copy keeps roles, mappings and resolver.
        return new Builder(this);
    }

    @Override
    public Iterable<String> roles()
    {
        return this.roles;
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append('{');
        super.toString(b);
        b.append(", roles: ");
        b.append(roles);
        b.append('}');
        return b.toString();
    }

    /**
     * When custom role mappings are not required
     */
    private static final RoleMappings NO_MAPPINGS = new IdentityRoleMappings();

    /**
     * Any custom role mappings required by the {@link RoleBasedPrincipal} to have effect when
     * {@link RoleBasedPrincipal#isUserInRole(String)} is used
     */
    private transient final RoleMappings mappings;

    /**
     * Any custom role resolver required by the {@link RoleBasedPrincipal}, allowing a full indirection between a role
     * name and inclusion of a user instance.
     */
    private transient final RolesResolver resolver;

    /**
     * The set of roles available to the principal
     */
    private final Set<String> roles;

    private static final long serialVersionUID = 8241746873076442322L;

}
