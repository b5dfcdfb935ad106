/*
 * Runs a callback handler and turns its checked IOException or UnsupportedCallbackException into
 * an unchecked exception, so that authenticate, which declares no checked exceptions, can let a
 * failing handler propagate out of any subclass.
 */
package oracle.dbtools.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Support for {@link Authenticator} implementations.
 */
public abstract class AuthenticatorBase implements Authenticator {

    /**
     * Has the handler fill the callbacks; a failure of the handler is thrown unchecked.
     */
    protected void callback(CallbackHandler callbackHandler, Callback... callbacks) {
        try {
            callbackHandler.handle(callbacks);
        } catch (IOException | UnsupportedCallbackException e) {
            throw wrap(e);
        }
    }

    /**
     * Wraps a checked failure of a callback handler so that it can be thrown from
     * {@link #authenticate(CallbackHandler)}.
     */
    protected RuntimeException wrap(Exception e) {
        // The original exception stays attached as the cause, so its message and stack survive the
        // wrapping; a subclass can override this to throw another unchecked type.
        return new IllegalStateException(e.getMessage(), e);
    }
}
