/*
 * Models an immutable principal that pairs a name with an identity domain and a party type, and is
 * built and copied through the nested Builder. Two principals are equal only when all three values
 * match, and hashCode uses the same three values. A ROLE principal always carries
 * IdentityDomain.none(), whatever domain it is given, so a role name matches across domains.
 * Builder fills in defaults and replaces nulls, then passes its values to the constructor, which
 * rejects any that are still null.
 */
package oracle.dbtools.auth.principal;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

import oracle.dbtools.auth.domain.IdentityDomain;

/**
 * A principal that includes an identity domain and a party type, all of which
 * take part in {@link #equals(Object)}.
 */
public class PartyPrincipalImpl implements PartyPrincipal, Serializable  {
    
    /**
     * All three arguments must be non-null, or a NullPointerException is thrown before any field
     * is set.
     */
    protected PartyPrincipalImpl(String name, IdentityDomain identityDomain, PartyType partyType) {
        Objects.requireNonNull(name);
        Objects.requireNonNull(identityDomain);
        Objects.requireNonNull(partyType);
        this.name = name;
        this.partyType = partyType;
        // Role principals lose their domain, so the same role name built with two different
        // domains yields two equal principals.
        if (PartyType.ROLE == partyType) {
            this.identityDomain = IdentityDomain.none();
        } else {
            this.identityDomain = identityDomain;
        }
    }

    /**
     * The instanceof test accepts subclasses, so a subclass instance with matching fields compares
     * equal to a plain instance.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PartyPrincipalImpl)) {
            return false;
        }
        final PartyPrincipalImpl other = (PartyPrincipalImpl) obj;
        if (identityDomain == null) {
            if (other.identityDomain != null) {
                return false;
            }
        } else if (!identityDomain.equals(other.identityDomain)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        // Enum constants are singletons, so a reference comparison is enough here.
        if (partyType != other.partyType) {
            return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Hashes the same three fields that equals compares, which keeps equal principals in the same
     * hash bucket.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((identityDomain == null) ? 0 : identityDomain.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((partyType == null) ? 0 : partyType.hashCode());
        return result;
    }

    @Override
    public IdentityDomain identityDomain() {
        return identityDomain;
    }
    
    /**
     * The copy reads this principal back through the Principal-based Builder constructor, so its
     * type and domain pass through the same lookups and null defaults as any other principal.
     */
    @Override
    public Builder modify() {
        return new Builder(this);
    }

    @Override
    public PartyType partyType() {
        return partyType;
    }
    
    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append('{');
        toString(b);
        b.append('}');
        return b.toString();
    }

    /**
     * Writes the type label, then "domain.service." when a domain is present, then the name; for
     * example, END_USER in domain "d" with service "s" and name "n" gives "user: d.s.n", and
     * toString wraps it in braces.
     */
    protected void toString(StringBuilder b) {
        switch (partyType) {
        case CLIENT_APPLICATION:
            b.append("app: ");
            break;
        case ROLE:
            b.append("role: ");
            break;
        // END_USER, ANONYMOUS, PAR and SCOPE all fall through to the "user: " label.
        default:
            b.append("user: ");
            break;
        }
        if (identityDomain.hasIdentityDomain()) {
            b.append(identityDomain.domain());
            b.append('.');
            b.append(identityDomain.service());
            b.append('.');
        }
        b.append(name);
    }

    /**
     * A non-thread safe partial builder class for {@link PartyPrincipal}
     * instances.
     */
    public static class Builder implements PartyPrincipal.Builder {

        /**
         * When PartyType.valueOf returns null because the principal has no party type, the setter
         * falls back to END_USER. A null domain likewise becomes none().
         */
        protected Builder(Principal existing) {
            this(existing.getName());
            partyType(PartyType.valueOf(existing));
            identityDomain(IdentityDomain.identityDomain(existing));
        }
        
        protected Builder(String name) {
            Objects.requireNonNull(name);
            this.name = name;
        }

        @Override
        public PartyPrincipal build() {
            return new PartyPrincipalImpl(name, identityDomain, partyType);
        }

        @Override
        public Builder identityDomain(IdentityDomain identityDomain) {
            if (identityDomain == null) {
                this.identityDomain = IdentityDomain.none();
            } else {
                this.identityDomain = identityDomain;
            }
            return this;
        }

        @Override
        public Builder identityDomain(String identityDomain, String identityService) {
            return identityDomain(IdentityDomain.identityDomain(identityDomain, identityService));
        }

        /**
         * Unlike the other setters, this one accepts null, and build() then fails with a
         * NullPointerException.
         */
        @Override
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public Builder partyType(PartyType partyType) {
            if (partyType == null) {
                this.partyType = PartyType.END_USER;
            } else {
                this.partyType = partyType;
            }
            return this;
        }

        protected IdentityDomain identityDomain = IdentityDomain.none();
        protected String name;
        /**
         * Until set, the type is END_USER and the domain is none(), so build() needs only a name.
         */
        protected PartyType partyType = PartyType.END_USER;

    }

    private final IdentityDomain identityDomain;
    private final String name;
    private final PartyType partyType;

    /**
     * Changing this value stops instances serialized under the old value from being deserialized.
     */
    private static final long serialVersionUID = 7030414670289527605L;

}
