package oracle.dbtools.auth;

import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

/**
 * Authenticator that determines the result of an authentication attempt for a request.
 *
 */
public interface RequestAuthenticator
{
    /**
     * Processes a request to determine the results of an authentication attempt.
     * 
     * @param handler The callback handler
     * @param request The servlet request on which the authentication attempt is based.
     * @return The result indicating success/failure.
     */
    AuthenticationResult authenticate(CallbackHandler handler, HttpServletRequest request);

}
