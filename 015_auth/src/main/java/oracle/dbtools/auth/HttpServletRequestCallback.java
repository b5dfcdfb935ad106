/*
 * Carries the servlet request from a callback handler to an authenticator: the authenticator
 * passes an instance to the handler, the handler fills it through setRequest, and the
 * authenticator then reads it back.
 */
package oracle.dbtools.auth;

import javax.security.auth.callback.Callback;
import javax.servlet.http.HttpServletRequest;

/**
 * Callback through which a callback handler supplies the request being authenticated.
 */
public class HttpServletRequestCallback implements Callback {

    private HttpServletRequest request;

    /**
     * The request set by the handler, or null when the handler has none.
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
}
