package oracle.dbtools.auth.sessions;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.RoleBasedPrincipal;

/**
 * Keeps the authenticated sessions that {@link SecurityToken}s identify.
 */
public interface Sessions {

    /**
     * The result of authenticating the session the token identifies,
     * {@link AuthenticationResult#unknown()} when no such session is kept.
     */
    AuthenticationResult authenticate(SecurityToken token);

    /**
     * Starts a session of the principal.
     *
     * @return the token that identifies the session
     */
    SecurityToken create(RoleBasedPrincipal principal);
}
