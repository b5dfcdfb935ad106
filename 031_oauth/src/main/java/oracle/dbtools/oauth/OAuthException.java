/*
 * Represents an OAuth2 error as an exception that either writes itself as a JSON response or
 * becomes a redirect back to the client. Each factory method fixes the HTTP status, log level,
 * error code and description. redirect builds the client URI from the same code and description,
 * and service writes them as a body. Only invalidClient(true) sets basicChallenge, which adds a
 * Basic WWW-Authenticate header to the 401.
 */
package oracle.dbtools.oauth;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * An OAuth2 error (RFC 6749 sections 4.1.2.1 and 5.2): sent as a JSON body with the error code and
 * description, or redirected to the client with them as parameters.
 */
public class OAuthException extends ServletResponseException {

    private static final long serialVersionUID = 1L;

    private final String error;
    private final String description;
    private final boolean basicChallenge;

    private OAuthException(int statusCode, Level logLevel, String error, String description, Throwable cause,
            boolean basicChallenge) {
        super(statusCode, logLevel, cause);
        this.error = error;
        this.description = description;
        this.basicChallenge = basicChallenge;
    }

    /**
     * @return the OAuth2 error code, e.g. invalid_request
     */
    public String error() {
        return error;
    }

    /**
     * @return what went wrong, or null
     */
    public String description() {
        return description;
    }

    @Override
    public String getMessage() {
        // For example, invalidRequest("code") gives invalid_request: Missing or invalid parameter:
        // code.
        return description == null ? error : error + ": " + description;
    }

    public static OAuthException accessDenied() {
        return new OAuthException(403, USER_ERROR, "access_denied", "The resource owner or authorization server denied the request", null, false);
    }

    public static OAuthException invalidGrant() {
        return new OAuthException(400, USER_ERROR, "invalid_grant", "The authorization grant is invalid, expired or revoked", null, false);
    }

    /**
     * @param authenticated true when the client authenticated through the Authorization header:
     *                      the answer is then 401 with a Basic challenge, else 400
     */
    public static OAuthException invalidClient(boolean authenticated) {
        // The token endpoint passes true when the request has no client principal, which gives a
        // 401 with the Basic challenge.
        return new OAuthException(authenticated ? 401 : 400, USER_ERROR, "invalid_client", "Client authentication failed", null,
                authenticated);
    }

    /**
     * @param parameter the parameter that is missing or wrong
     */
    public static OAuthException invalidRequest(String parameter) {
        return invalidRequest(null, parameter);
    }

    public static OAuthException invalidRequest(Throwable cause, String parameter) {
        // The parameter name goes into the description, and the cause, when given, is passed to
        // the base class.
        return new OAuthException(400, USER_ERROR, "invalid_request", "Missing or invalid parameter: " + parameter, cause, false);
    }

    public static OAuthException unauthorizedClient() {
        return new OAuthException(400, USER_ERROR, "unauthorized_client", "The client is not authorized to make this request", null,
                false);
    }

    /**
     * @param cause what went wrong, may be null
     */
    public static OAuthException serverError(Throwable cause) {
        return new OAuthException(500, SERVER_ERROR, "server_error", "The authorization server could not complete the request",
                cause, false);
    }

    public static OAuthException serviceUnavailable() {
        return new OAuthException(503, SERVER_ERROR, "temporarily_unavailable",
                "The authorization server is temporarily unavailable", null, false);
    }

    /**
     * The error as the answer of the authorization endpoint: a redirect to the client with the
     * error code, description and state as parameters.
     *
     * @param useFragment true to put the parameters in the URI fragment (implicit grant), else in
     *                    the query string
     * @param redirectUri the client's redirect URI; without one the error is answered directly
     * @param state       the state the client sent, may be null
     * @return the exception to throw
     */
    public RuntimeException redirect(boolean useFragment, String redirectUri, String state) {
        if (redirectUri == null || redirectUri.isEmpty()) {
            // Without a redirect URI the exception itself is returned, so service answers the
            // error as JSON.
            return this;
        }
        StringBuilder uri = new StringBuilder(redirectUri);
        String delimiter = useFragment ? "#" : "?";
        // A redirect URI that already holds the delimiter gets & instead: cb?x=1 becomes
        // cb?x=1&error=..., while a bare cb becomes cb?error=.... With the fragment only # counts,
        // so a ? in the query does not change the choice.
        uri.append(uri.indexOf(delimiter) == -1 ? delimiter : "&");
        uri.append("error=").append(encode(error));
        if (description != null) {
            // URLEncoder turns spaces into + and a colon into %3A, so Missing or invalid
            // parameter: code is sent as Missing+or+invalid+parameter%3A+code.
            uri.append("&error_description=").append(encode(description));
        }
        // An empty state is left out, the same as a null one.
        if (state != null && !state.isEmpty()) {
            uri.append("&state=").append(encode(state));
        }
        return RedirectException.temporaryRedirect(uri.toString());
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Override
    public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        HttpServletResponse resp = (HttpServletResponse) response;
        // The status comes from the factory method that built this exception.
        resp.setStatus(statusCode());
        if (basicChallenge) {
            resp.setHeader(HttpHeader.WWW_AUTHENTICATE.text(), "Basic");
        }
        resp.setHeader(HttpHeader.CACHE_CONTROL.text(), "no-store");
        resp.setContentType("application/json");
        // The character encoding has to be set before getWriter is called for the writer to use
        // UTF-8.
        resp.setCharacterEncoding("UTF-8");
        JsonObjectBuilder body = Json.createObjectBuilder().add("error", error);
        if (description != null) {
            body.add("error_description", description);
        }
        resp.getWriter().print(body.build().toString());
        return true;
    }
}
