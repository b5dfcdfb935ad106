package oracle.dbtools.auth;

import javax.security.auth.callback.CallbackHandler;

/**
 * Verifies the credentials a {@link CallbackHandler} supplies.
 */
public interface Authenticator {

    /**
     * Obtains the credentials through the handler and verifies them.
     *
     * @param callbackHandler supplies the credentials
     * @return the result, {@link AuthenticationResult#unknown()} when the credentials are not known
     *         to this authenticator
     */
    AuthenticationResult authenticate(CallbackHandler callbackHandler);
}
