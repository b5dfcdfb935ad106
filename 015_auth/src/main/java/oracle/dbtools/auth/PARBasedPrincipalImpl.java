/*
 * Represents a party principal that also carries a redirect URI, alongside the name, identity
 * domain and party type kept by the parent class. Instances are immutable and are made only
 * through the nested Builder. A caller starts a Builder from a name or from an existing principal
 * through modify(), adjusts fields with chained setters, and calls build() to get a new instance.
 * The redirect takes part in equals, hashCode and toString, so two principals with the same party
 * details but different redirects are distinct.
 */
package oracle.dbtools.auth;

import java.security.Principal;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipalImpl;
import oracle.dbtools.auth.principal.PartyType;

/**
 * Simple implementation of the {@link PARBasedPrincipal} interface. Allows finer grain definition.
 * For more external interactions <see>PARBasedPrincipals</see>
 *
 */
class PARBasedPrincipalImpl extends PartyPrincipalImpl implements PARBasedPrincipal
{

    /**
     * Builder for the {@link PARBasedPrincipal} implementation {@link PARBasedPrincipalImpl}
     *
     */
    static class Builder extends PartyPrincipalImpl.Builder implements PARBasedPrincipal.Builder
    {

        /**
         * Create a new {@link PARBasedPrincipal}
         * 
         * @param existing An existing {@link PARBasedPrincipal} so we can easily duplicate
         */
        Builder(Principal existing)
        {
            super(existing);

            // Only this concrete class has a redirect to copy; any other Principal leaves the
            // builder's redirect null until addRedirect is called.
            if (existing instanceof PARBasedPrincipalImpl)
            {
                redirect = ((PARBasedPrincipalImpl) existing).redirect;
            }
        }

        Builder(String name)
        {
            super(name);
        }

        @Override
        public Builder addRedirect(String redirectURI)
        {
            // Replaces any earlier value; passing null clears it.
            this.redirect = redirectURI;
            return this;
        }

        @Override
        public PARBasedPrincipal build()
        {
            // Reads the builder's current fields, so the same builder can be reused and each call
            // yields a separate instance.
            return new PARBasedPrincipalImpl(name, identityDomain, partyType, redirect);
        }

        /**
         * These overrides only narrow the return type, so chained calls keep access to
         * addRedirect.
         */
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

        /**
         * The redirect uri that we will be redirecting too and also need to validate PAR against
         */
        private String redirect = null;
    }

    private PARBasedPrincipalImpl(String name, IdentityDomain identityDomain, PartyType partyType, String redirect)
    {
        super(name, identityDomain, partyType);
        this.redirect = redirect;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The parent compares the party fields first; the redirect check below runs only if those
        // match.
        if (!super.equals(obj))
        {
            return false;
        }
        // A principal of the parent type that matches on party fields is still unequal here,
        // because it has no redirect to compare.
        if (!(obj instanceof PARBasedPrincipalImpl))
        {
            return false;
        }
        PARBasedPrincipalImpl other = (PARBasedPrincipalImpl) obj;
        // Null-safe comparison: two null redirects count as equal.
        if (redirect == null)
        {
            if (other.redirect != null)
            {
                return false;
            }
        }
        else if (!redirect.equals(other.redirect))
        {
            return false;
        }
        return true;
    }

    @Override
    public String getURI()
    {
        return redirect;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // A null redirect adds 0, so the hash is then 31 times the parent hash, which stays
        // consistent with equals.
        result = prime * result + ((redirect == null) ? 0 : redirect.hashCode());
        return result;
    }

    @Override
    public Builder modify()
    {
        // The new builder is preloaded with this principal's fields; this instance itself is never
        // changed.
        return new Builder(this);
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append('{');
        // The parent appends its fields into the shared buffer, giving output such as "{<party
        // fields>, uri: null}" when no redirect is set.
        super.toString(b);
        b.append(", uri: ");
        b.append(redirect);
        b.append('}');
        return b.toString();
    }

    /**
     * The redirect uri that we will be redirecting too and also need to validate PAR against
     */
    private final String redirect;

    private static final long serialVersionUID = 1111746873076442322L;
}
