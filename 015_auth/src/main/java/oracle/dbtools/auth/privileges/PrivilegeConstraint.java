package oracle.dbtools.auth.privileges;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * An {@link AuthorizationConstraint} named after a privilege and satisfied by any of the
 * privilege's roles.
 */
public interface PrivilegeConstraint extends AuthorizationConstraint {

    /**
     * The privilege name.
     */
    String name();

    /**
     * The roles any of which satisfies the constraint; none means any authenticated user.
     */
    Iterable<String> roles();
}
