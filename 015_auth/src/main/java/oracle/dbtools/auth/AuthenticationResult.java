/*
 * Holds an immutable authentication outcome. Failed results come from invalid, notAuthorized and
 * unknown; they carry only a status and challenges, with a null name and empty roles, principals
 * and context, and unknown is one shared instance. Valid results are assembled with a Builder,
 * whose add(Principal) gathers roles, party type and identity domain from each principal. build
 * copies the builder's collections, so the result stays fixed while the builder is reused. modify
 * turns an existing result back into a builder so it can be extended.
 */
package oracle.dbtools.auth;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * The result of an authentication attempt: its status, and for a valid result the authenticated
 * party's name, roles, party type, identity domain and the principals that produced it. Iterating
 * a result gives those principals.
 */
public final class AuthenticationResult implements Iterable<Principal> {

    /**
     * VALID for built results and otherwise the kind of failure; isValid tests only this.
     */
    private final AuthenticationStatus status;
    private final String name;
    private final Set<String> roles;
    private final PartyType partyType;
    private final IdentityDomain identityDomain;
    private final List<Principal> principals;
    private final Map<String, Object> context;
    /**
     * Empty for valid results; failed results keep a copy of the array they were given.
     */
    private final AuthenticationChallenge[] challenges;

    private AuthenticationResult(AuthenticationStatus status, String name, Set<String> roles, PartyType partyType,
            IdentityDomain identityDomain, List<Principal> principals, Map<String, Object> context,
            AuthenticationChallenge[] challenges) {
        this.status = status;
        this.name = name;
        // Unmodifiable views over collections the factories already copied or created empty, so
        // neither callers nor a reused builder can change a result.
        this.roles = Collections.unmodifiableSet(roles);
        this.partyType = partyType;
        this.identityDomain = identityDomain;
        this.principals = Collections.unmodifiableList(principals);
        this.context = Collections.unmodifiableMap(context);
        this.challenges = challenges;
    }

    /**
     * The challenges to send to the client when the result is not valid.
     */
    public AuthenticationChallenge[] challenges() {
        // Returns a copy so callers cannot alter the result's array.
        return challenges.clone();
    }

    /**
     * Extra context of the authentication, e.g. scope attributes, to be added to the request.
     */
    public Map<String, Object> context() {
        return context;
    }

    /**
     * The party type of the authenticated party, {@link PartyType#END_USER} by default.
     */
    public PartyType getAuthenticationPartyType() {
        return partyType;
    }

    public IdentityDomain identityDomain() {
        return identityDomain;
    }

    public boolean isValid() {
        return status == AuthenticationStatus.VALID;
    }

    @Override
    public Iterator<Principal> iterator() {
        return principals.iterator();
    }

    /**
     * A builder pre-populated with this result's values; the status becomes valid.
     */
    public Builder modify() {
        // Copies everything except status and challenges, and the builder always builds a VALID
        // result. A failed result has a null name, so calling modify on it throws
        // NullPointerException from the Builder.
        Builder b = new Builder(name);
        b.roles.addAll(roles);
        b.partyType = partyType;
        b.identityDomain = identityDomain;
        b.principals.addAll(principals);
        b.context.putAll(context);
        return b;
    }

    /**
     * The name of the authenticated party, null unless valid.
     */
    public String name() {
        return name;
    }

    /**
     * The roles of the authenticated party.
     */
    public Iterable<String> roles() {
        return roles;
    }

    public AuthenticationStatus status() {
        return status;
    }

    @Override
    public String toString() {
        return "AuthenticationResult [status=" + status + ", name=" + name + ", roles=" + roles + ", partyType="
                + partyType + "]";
    }

    public static AuthenticationResult invalid(AuthenticationChallenge... challenges) {
        return failed(AuthenticationStatus.INVALID, challenges);
    }

    public static AuthenticationResult notAuthorized(AuthenticationChallenge... challenges) {
        return failed(AuthenticationStatus.NOT_AUTHORIZED, challenges);
    }

    public static AuthenticationResult unknown() {
        // Always the same shared instance.
        return UNKNOWN;
    }

    /**
     * Starts a valid result for the named party.
     */
    public static Builder valid(String name) {
        return new Builder(name);
    }

    /**
     * A valid result for the principal: its name, roles, party type and identity domain are taken
     * from it, and it is the result's principal.
     */
    public static AuthenticationResult valid(Principal principal) {
        // Throws NullPointerException when the principal's name is null.
        return new Builder(principal.getName()).add(principal).build();
    }

    private static AuthenticationResult failed(AuthenticationStatus status, AuthenticationChallenge... challenges) {
        // Failed results use END_USER and no identity domain; a null challenges array, passed
        // explicitly to the varargs, becomes an empty array.
        return new AuthenticationResult(status, null, Collections.emptySet(), PartyType.END_USER, IdentityDomain.none(),
                Collections.emptyList(), Collections.emptyMap(),
                challenges == null ? new AuthenticationChallenge[0] : challenges.clone());
    }

    /**
     * Created once when the class loads, with no challenges.
     */
    private static final AuthenticationResult UNKNOWN = failed(AuthenticationStatus.UNKNOWN);

    /**
     * Builder of valid results.
     */
    public static final class Builder {
        private final String name;
        /**
         * Insertion ordered and free of duplicates: adding role a twice keeps one a in its first
         * position.
         */
        private final Set<String> roles = new LinkedHashSet<>();
        private PartyType partyType = PartyType.END_USER;
        private IdentityDomain identityDomain = IdentityDomain.none();
        private final List<Principal> principals = new ArrayList<>();
        private final Map<String, Object> context = new LinkedHashMap<>();

        private Builder(String name) {
            // A valid result must name its party; a null name is refused here.
            this.name = Objects.requireNonNull(name);
        }

        public Builder add(Iterable<String> roles) {
            // A null collection adds nothing.
            if (roles != null) {
                for (String role : roles) {
                    this.roles.add(role);
                }
            }
            return this;
        }

        public Builder add(String role) {
            roles.add(role);
            return this;
        }

        public Builder add(String... roles) {
            for (String role : roles) {
                this.roles.add(role);
            }
            return this;
        }

        /**
         * Adds the principal, with its roles, and takes over its party type and identity domain
         * when it has them.
         */
        public Builder add(Principal principal) {
            principals.add(principal);
            // The principal's roles are merged with those already added, not replacing them.
            if (principal instanceof HasRolesPrincipal) {
                add(((HasRolesPrincipal) principal).roles());
            }
            // Later principals win: the last principal that has a party type or an identity domain
            // decides it, while principals without one leave the earlier value.
            PartyType type = PartyType.valueOf(principal);
            if (type != null) {
                partyType = type;
            }
            IdentityDomain domain = IdentityDomain.identityDomain(principal);
            if (domain.hasIdentityDomain()) {
                identityDomain = domain;
            }
            return this;
        }

        public AuthenticationResult build() {
            // Copies roles, principals and context, so further calls on the builder do not reach
            // the built result.
            return new AuthenticationResult(AuthenticationStatus.VALID, name, new LinkedHashSet<>(roles), partyType,
                    identityDomain, new ArrayList<>(principals), new LinkedHashMap<>(context),
                    new AuthenticationChallenge[0]);
        }

        public Builder context(String name, Object value) {
            // A repeated name replaces the earlier value and keeps that entry's original position.
            context.put(name, value);
            return this;
        }

        /**
         * A null domain resets to {@link IdentityDomain#none()}.
         */
        public Builder identityDomain(IdentityDomain identityDomain) {
            this.identityDomain = identityDomain == null ? IdentityDomain.none() : identityDomain;
            return this;
        }

        /**
         * A null party type resets to {@link PartyType#END_USER}.
         */
        public Builder partyType(PartyType partyType) {
            this.partyType = partyType == null ? PartyType.END_USER : partyType;
            return this;
        }
    }
}
