/*
 * Represents a party principal that holds a set of scope strings, built through a nested Builder
 * and immutable once built. The Builder collects scopes in a LinkedHashSet, so duplicates are
 * dropped and first-insertion order is kept. It can start from a name or copy an existing
 * principal through modify(). On build it hands a fresh copy of that set to the private
 * constructor. Scope checks are exact set membership, and the scopes take part in equals, hashCode
 * and toString alongside the parent's party fields.
 */
package oracle.dbtools.auth;

import java.security.Principal;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipalImpl;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.common.util.Iterables;

/**
 * Simple implementation of the {@link ScopeBasedPrincipal} interface. Allows finer grain definition. For more external
 * interactions see {@link ScopeBasedPrincipals}.
 *
 */
class ScopeBasedPrincipalImpl extends PartyPrincipalImpl implements ScopeBasedPrincipal, HasScopesPrincipal
{

    /**
     * Builder for the {@link ScopeBasedPrincipal} implementation {@link ScopeBasedPrincipalImpl}
     *
     */
    static class Builder extends PartyPrincipalImpl.Builder implements ScopeBasedPrincipal.Builder
    {

        /**
         * Create a new {@link ScopeBasedPrincipal}
         * 
         * @param existing An existing {@link ScopeBasedPrincipal} so we can easily duplicate
         */
        Builder(Principal existing)
        {
            super(existing);

            // Any principal exposing scopes through HasScopesPrincipal, not only this class, seeds
            // the builder; other principals start with no scopes.
            if (existing instanceof HasScopesPrincipal)
            {
                Iterables.add(scopes, ((HasScopesPrincipal) existing).scopes());
            }

        }

        Builder(String name)
        {
            super(name);
        }

        @Override
        public Builder add(Iterable<String> scopes)
        {
            // Duplicates are ignored and first-insertion order is kept, so adding a, b, then a
            // again leaves [a, b].
            Iterables.add(this.scopes, scopes);
            return this;
        }

        @Override
        public Builder add(String scope)
        {
            // Adding a scope already present leaves the set unchanged.
            scopes.add(scope);
            return this;
        }

        @Override
        public Builder add(String... scopes)
        {
            // The varargs array is wrapped as an Iterable and goes through the same set insertion
            // as the other add methods.
            Iterables.add(this.scopes, Iterables.iterable(scopes));
            return this;
        }

        /**
         * Reads the builder's current fields, so one builder can yield several principals.
         */
        @Override
        public ScopeBasedPrincipal build()
        {
            // A copy of the builder's scope set is passed in, so later builder changes do not leak.
            return new ScopeBasedPrincipalImpl(name, identityDomain, partyType, new LinkedHashSet<String>(scopes));
        }

        @Override
        public Builder clear()
        {
            // Empties only the scopes; name, identity domain and party type stay as they were.
            scopes.clear();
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
        public Builder remove(String scope)
        {
            // Removing a scope that is not present does nothing.
            scopes.remove(scope);
            return this;
        }

        /**
         * The set of {@link ScopeBasedPrincipal} controlled scopes
         */
        private final Set<String> scopes = new LinkedHashSet<String>();
    }

    /**
     * The set received here is the copy made in build, and it is stored and later returned by
     * scopes() as the same object.
     */
    private ScopeBasedPrincipalImpl(String name, IdentityDomain identityDomain, PartyType partyType, Set<String> scopes)
    {
        super(name, identityDomain, partyType);
        this.scopes = scopes;
    }

    @Override
    public boolean doesUserHaveScope(String scope)
    {
        // Exact, case-sensitive membership: a principal holding "read" does not have "Read".
        return scopes.contains(scope);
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
        // A parent-type principal that matches on party fields is still unequal, because it has no
        // scopes to compare.
        if (!(obj instanceof ScopeBasedPrincipalImpl))
        {
            return false;
        }
        ScopeBasedPrincipalImpl other = (ScopeBasedPrincipalImpl) obj;
        // Set equality ignores order, so [a, b] equals [b, a] even though insertion order differs.
        if (scopes == null)
        {
            if (other.scopes != null)
            {
                return false;
            }
        }
        else if (!scopes.equals(other.scopes))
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
        // A Set's hash is the sum of its element hashes, so it is independent of order, which
        // matches the order-free equality above.
        result = prime * result + ((scopes == null) ? 0 : scopes.hashCode());
        return result;
    }

    @Override
    public Builder modify()
    {
        // The new builder copies this principal's fields and scopes; this instance stays
        // unchanged.
        return new Builder(this);
    }

    @Override
    public Iterable<String> scopes()
    {
        return this.scopes;
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append('{');
        super.toString(b);
        b.append(", scopes: ");
        // The set prints in insertion order as, for example, "[a, b]", giving "{<party fields>,
        // scopes: [a, b]}".
        b.append(scopes);
        b.append('}');
        return b.toString();
    }

    /**
     * The set of {@link ScopeBasedPrincipal} controlled scopes
     */
    private final Set<String> scopes;

    private static final long serialVersionUID = -6187442489589928022L;

}
