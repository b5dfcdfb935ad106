/*
 * Copies a Privilege annotation's name and roles into a PrivilegeConstraintImpl, viewing the roles
 * array as a fixed-size list, and passes the challenges on unchanged.
 */
package oracle.dbtools.auth.privileges;

import java.util.Arrays;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * The constraint of a {@link Privilege} annotation: its name and roles.
 */
public class AnnotationPrivilegeConstraint extends PrivilegeConstraintImpl {

    public AnnotationPrivilegeConstraint(final Privilege privilege, final AuthenticationChallenge... challenges) {
        super(privilege.name(), Arrays.asList(privilege.roles()), challenges);
    }
}
