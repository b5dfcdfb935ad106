package oracle.dbtools.auth.roles;

/**
 * Decides role membership for a principal by other means than its stored roles.
 */
public interface RolesResolver {

    /**
     * True when the principal this resolver belongs to is in the role.
     */
    boolean isUserInRole(String role);
}
