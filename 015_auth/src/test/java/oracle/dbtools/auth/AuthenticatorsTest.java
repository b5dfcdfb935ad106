/*
 * Checks the chain order of Authenticators: an unknown result passes control on, a class that is
 * both RequestAuthenticator and Authenticator gets the two-argument call with the request, and a
 * valid result stops the chain before a third authenticator that fails if reached.
 */
package oracle.dbtools.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The authenticators are tried in order until one gives a result that is not unknown.
 */
class AuthenticatorsTest {

    @Test
    void theFirstResultThatIsNotUnknownWinsAndRequestAuthenticatorsGetTheRequest() {
        // Records each call in order, and for the request-aware authenticator the request itself.
        List<Object> seen = new ArrayList<>();
        Authenticator unknown = handler -> {
            seen.add("unknown");
            return AuthenticationResult.unknown();
        };
        class ByRequest implements RequestAuthenticator, Authenticator {
            @Override
            public AuthenticationResult authenticate(CallbackHandler handler, HttpServletRequest request) {
                seen.add(request);
                return AuthenticationResult.valid("alice").add("SQL Developer").build();
            }

            @Override
            public AuthenticationResult authenticate(CallbackHandler handler) {
                // Throwing here proves the request overload was chosen.
                throw new AssertionError("the request authentication is used");
            }
        }
        Authenticator never = handler -> {
            throw new AssertionError("not reached after a valid result");
        };
        // A dynamic proxy whose every method returns null; calling a method with a primitive
        // return on it would fail with NullPointerException.
        HttpServletRequest request = (HttpServletRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> null);

        // The callback handler does nothing, since none of these authenticators uses it.
        AuthenticationResult result = new Authenticators(List.of(unknown, new ByRequest(), never)).authenticate(callbacks -> { }, request);

        assertEquals("alice", result.name());
        assertEquals("unknown", seen.get(0));
        assertSame(request, seen.get(1));
    }
}
