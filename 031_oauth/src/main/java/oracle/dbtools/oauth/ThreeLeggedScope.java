/*
 * Holds one privilege as a scope with text to show the user, and answers authorized by delegating
 * to a PrivilegeConstraintImpl built from the name and roles. Equality and hash use only the id
 * and name. So two scopes for the same privilege with different roles or text count as one in a
 * set such as OAuthClient.scopes.
 */
package oracle.dbtools.oauth;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.privileges.PrivilegeConstraintImpl;

/**
 * A scope an end user is asked to approve, so it carries a label and a description to show.
 */
public final class ThreeLeggedScope implements Scope {
    private final BigDecimal id;
    private final String name;
    private final List<String> roles;
    private final String label;
    private final String description;
    private final PrivilegeConstraintImpl constraint;

    ThreeLeggedScope(BigDecimal id, String name, List<String> roles, String label, String description) {
        this.id = id;
        this.name = name;
        // The copy is unmodifiable and is taken before the constraint is built, so later changes
        // to the caller's list affect neither roles() nor authorized.
        this.roles = List.copyOf(roles);
        this.label = label;
        this.description = description;
        this.constraint = new PrivilegeConstraintImpl(name, this.roles);
    }

    @Override
    public BigDecimal id() {
        return id;
    }

    @Override
    public String name() {
        return name;
    }

    public List<String> roles() {
        return roles;
    }

    public String label() {
        return label;
    }

    public String description() {
        return description;
    }

    @Override
    public boolean authorized(RoleBasedPrincipal principal) {
        return constraint.authorized(principal);
    }

    /**
     * Scopes are the same when they are the same privilege.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThreeLeggedScope)) {
            return false;
        }
        ThreeLeggedScope other = (ThreeLeggedScope) obj;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal scopes always get the same
        // hash.
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "ThreeLeggedScope [name=" + name + ", roles=" + roles + "]";
    }
}
