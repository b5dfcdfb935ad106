package oracle.dbtools.auth;

/**
 * Creates {@link ScopeBasedPrincipal}s.
 */
public interface ScopeBasedPrincipals {

    /**
     * Starts a principal of the given name, of party type SCOPE.
     *
     * @throws NullPointerException when name is null
     */
    ScopeBasedPrincipal.Builder builder(String name);

    /**
     * The principal for a valid authentication result: the scope-based principal it carries, or
     * one built from its name, with its roles as scopes.
     */
    ScopeBasedPrincipal principal(AuthenticationResult result);
}
