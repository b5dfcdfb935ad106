package oracle.dbtools.auth.sessions;

import oracle.dbtools.auth.AuthenticationResult;

/**
 * Keeps the authenticated sessions that {@link SecurityToken}s identify.
 */
public interface Sessions {

    /**
     * The result of authenticating the session the token identifies,
     * {@link AuthenticationResult#unknown()} when no such session is kept.
     */
    AuthenticationResult authenticate(SecurityToken token);
}
