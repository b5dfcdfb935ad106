package oracle.dbtools.auth;

/**
 * Creates {@link RoleBasedPrincipal}s.
 */
public interface RoleBasedPrincipals {

    /**
     * Starts a principal of the given name.
     *
     * @throws NullPointerException when name is null
     */
    RoleBasedPrincipal.Builder builder(String name);

    /**
     * Parses the text form produced by {@link #toString(RoleBasedPrincipal)}.
     */
    RoleBasedPrincipal fromString(String text);

    /**
     * The principal for a valid authentication result: its name, roles, party type and identity
     * domain.
     */
    RoleBasedPrincipal principal(AuthenticationResult result);

    /**
     * A JSON text form of the principal's name and roles.
     */
    String toString(RoleBasedPrincipal principal);
}
