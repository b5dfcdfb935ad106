/*
 * Singleton made once at class load; every instance() call returns that object, whose name is
 * null, roles an empty list and challenges an empty array.
 */
package oracle.dbtools.auth.privileges;

import java.util.Collections;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * Stands for "no privilege": a constraint without name or roles. Used where a cache needs a
 * non-null value for a resource that is not protected.
 */
public final class NullPrivilegeConstraint extends PrivilegeConstraintImpl {

    private static final NullPrivilegeConstraint INSTANCE = new NullPrivilegeConstraint();

    private NullPrivilegeConstraint() {
        super(null, Collections.<String>emptyList(), new AuthenticationChallenge[0]);
    }

    public static NullPrivilegeConstraint instance() {
        return INSTANCE;
    }
}
