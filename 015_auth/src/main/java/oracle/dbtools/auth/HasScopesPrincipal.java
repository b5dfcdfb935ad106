package oracle.dbtools.auth;

import java.security.Principal;

/**
 * A principal that exposes the scopes it holds.
 */
public interface HasScopesPrincipal extends Principal {

    /**
     * The scopes held, in insertion order.
     */
    Iterable<String> scopes();
}
