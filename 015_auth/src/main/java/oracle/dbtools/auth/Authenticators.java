/*
 * Tries each injected authenticator in the iteration order of the injected collection and stops at
 * the first one whose answer is not unknown; authenticators that also handle requests are handed
 * the servlet request directly.
 */
package oracle.dbtools.auth;

import jakarta.inject.Inject;

import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Runs the available {@link Authenticator}s, in priority order, until one of them gives a result
 * that is not unknown.
 */
@Provides
public class Authenticators {

    private final Iterable<Authenticator> authenticators;

    @Inject
    public Authenticators(Iterable<Authenticator> authenticators) {
        this.authenticators = authenticators;
    }

    /**
     * Authenticators that are also {@link RequestAuthenticator}s are given the request.
     *
     * @return the first result that is not unknown, else unknown
     */
    public AuthenticationResult authenticate(CallbackHandler handler, HttpServletRequest request) {
        for (Authenticator authenticator : authenticators) {
            // The instanceof test picks the two-argument overload, so a request-aware
            // authenticator receives the request alongside the handler.
            final AuthenticationResult result = authenticator instanceof RequestAuthenticator
                    ? ((RequestAuthenticator) authenticator).authenticate(handler, request)
                    : authenticator.authenticate(handler);
            // A null result counts as unknown, so an authenticator returning null does not end the
            // search.
            if (result != null && result.status() != AuthenticationStatus.UNKNOWN) {
                return result;
            }
        }
        return AuthenticationResult.unknown();
    }
}
