package oracle.dbtools.auth;

import java.security.Principal;

/**
 * A principal that exposes the roles it holds.
 */
public interface HasRolesPrincipal extends Principal {

    /**
     * The roles held, in insertion order.
     */
    Iterable<String> roles();
}
