package oracle.dbtools.auth;

import java.security.Principal;

/**
 * Support for creating new builder handles for {@link PARBasedPrincipal}s.
 * 
 *
 */
public interface PARBasedPrincipals
{

    /**
     * Start the construction of a {@link PARBasedPrincipal}
     * 
     * @param name The principal name
     * @return A new {@link PARBasedPrincipal.Builder} to use for addition construction
     * @throws NullPointerException When <code>name</code> is <code>null</code>
     */
    PARBasedPrincipal.Builder builder(String name);

    /**
     * Start the construction of a {@link PARBasedPrincipal} with a redirect
     * 
     * @param name The principal name
     * @param redirect The redirect for the principal
     * @return A new {@link PARBasedPrincipal.Builder} to use for addition construction
     * @throws NullPointerException When <code>name</code> is <code>null</code>
     */
    PARBasedPrincipal.Builder builder(String name, String redirect);

    /**
     * Pick any {@link PARBasedPrincipal} from a set of principals.
     * 
     * @param principals The set of principals.
     * @return Any {@link PARBasedPrincipal} or null if none found
     */
    PARBasedPrincipal principal(Iterable<Principal> principals);

    /**
     * Provide a JSON representation of the communicated data.
     * 
     * @param principal A principal object.
     * @return A JSON fragment as a string of the relavent data.
     */
    String toString(PARBasedPrincipal principal);

}
