/*
 * Creates bearer challenges that each carry an error code and a readable description; every call
 * builds a new challenge from an insertion-ordered map, so error always comes before
 * error_description.
 */
package oracle.dbtools.auth.challenges;

import jakarta.inject.Inject;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * The authentication challenges sent with failed authentications, as RFC 6750 bearer token
 * challenges.
 */
@Provides
@ApplicationScoped
public class Challenges {

    /**
     * No challenge at all.
     */
    public static final AuthenticationChallenge[] NO_CHALLENGE = new AuthenticationChallenge[0];

    private static final String BEARER = "Bearer";

    @Inject
    public Challenges() {
    }

    /**
     * The token was valid, but the privileges of its client changed since it was issued, so a new
     * token is needed.
     */
    public AuthenticationChallenge clientPrivilegesChanged() {
        // This uses the same invalid_token code as invalidToken and differs only in its
        // description, so a client that reads only the code treats both cases alike.
        return bearer("invalid_token", "The privileges of the client have changed since the access token was issued");
    }

    /**
     * The token is invalid or expired.
     */
    public AuthenticationChallenge invalidToken() {
        return bearer("invalid_token", "The access token is invalid or has expired");
    }

    private static AuthenticationChallenge bearer(String error, String description) {
        // LinkedHashMap keeps the parameters in the order they are put.
        final Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("error", error);
        parameters.put("error_description", description);
        return AuthenticationChallenge.of(BEARER, parameters);
    }
}
