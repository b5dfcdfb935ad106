/*
 * Ends a request with a redirect: the factory makes a 302 that carries the target URI. service
 * lets the base class handle the response first, then sets the Location header to that URI.
 * OAuthException.redirect returns one of these to send errors back to a client's redirect URI.
 */
package oracle.dbtools.oauth;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * Ends the handling of a request with a redirect of the user agent.
 */
public class RedirectException extends ServletResponseException {

    private static final long serialVersionUID = 1L;

    private final String location;

    private RedirectException(int statusCode, String location) {
        super(statusCode, REDIRECT);
        this.location = location;
    }

    /**
     * @param location the URI to go to
     * @return a 302 Found redirect to the location
     */
    public static RedirectException temporaryRedirect(String location) {
        // 302 is the only status any factory here offers.
        return new RedirectException(302, location);
    }

    public String location() {
        return location;
    }

    @Override
    public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        super.service(request, response);
        ((HttpServletResponse) response).setHeader(HttpHeader.LOCATION.text(), location);
        return true;
    }
}
