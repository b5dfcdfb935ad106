package oracle.dbtools.auth.privileges;

import java.security.Principal;
import java.util.Arrays;

import oracle.dbtools.auth.PARBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.ScopeBasedPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.objects.SerializationPolicy;
import oracle.dbtools.objects.Serialize;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

public class PrivilegeConstraintImpl implements PrivilegeConstraint, ImmutableBean {

  /**
   * The hash is computed once here from the roles, so the roles iterable must not change after
   * construction or the cached value goes stale.
   */
  public PrivilegeConstraintImpl(final String name, final Iterable<String> roles, final AuthenticationChallenge... challenges) {
    this.name = name;
    this.roles = roles;
    this.challenges = challenges;
    this.hashCode = Iterables.hashCode(roles);
  }

  /**
   * Order matters: a pre-authenticated principal is allowed before any other check, and a
   * scope-based principal is judged only on holding a scope named after this constraint, even when
   * the roles are empty. Only after those does an empty or null role list grant access to anyone.
   * A null principal, or one with no role support, is denied.
   */
  public boolean authorized(final Principal principal) {
    if (principal != null) {
      if (principal instanceof PARBasedPrincipal) {
        // a pre-authenticated request, so all access is permitted
        return true;
      } else if (principal instanceof ScopeBasedPrincipal) {
        // principals carrying scopes are granted access only if they hold
        // a scope matching the name of this constraint
        final ScopeBasedPrincipal scopeBased = (ScopeBasedPrincipal)principal;
        return scopeBased.doesUserHaveScope(name);
      } else if (NullOrEmpty.nullOrEmpty(roles)) {
        // any user is granted access if no roles are specified
        return true;
      } else if (principal instanceof RoleBasedPrincipal) {
        // is the user in at least one of the roles referenced?
        final RoleBasedPrincipal roleBased = (RoleBasedPrincipal)principal;
        for (String role : roles) {
          if (roleBased.isUserInRole(role)) {
            return true;
          }
        }
      }
    }
    // access is denied
    return false;
  }

  @Serialize(SerializationPolicy.NEVER)
  public AuthenticationChallenge[] challenges() {
    return challenges;
  }

  /**
   * Equality looks only at the roles, ignoring name and challenges, and hashCode likewise covers
   * only the roles.
   */
  public boolean equals(AuthorizationConstraint constraint) {
    if (constraint instanceof PrivilegeConstraint) {
      final PrivilegeConstraint other = (PrivilegeConstraint)constraint;
      return Iterables.equals(roles(), other.roles());
    }
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Any AuthorizationConstraint reaches the role comparison, but only a PrivilegeConstraint can
    // compare equal.
    if (obj instanceof AuthorizationConstraint) {
      return equals((AuthorizationConstraint) obj);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  public String name() {
    return name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Iterable<String> roles() {
    return roles;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(getClass().getSimpleName() + " [name=");
    builder.append(name);
    builder.append(", roles=");
    builder.append(roles);
    builder.append(", challenges=");
    builder.append(Arrays.toString(challenges));
    builder.append("]");
    return builder.toString();
  }

  protected final AuthenticationChallenge[] challenges;
  protected final String name;
  protected final Iterable<String> roles;
  private final int hashCode;

}
