package oracle.dbtools.url.mapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.dbtools.http.servlet.UriRequest;

/**
 * Wrapper for HttpServletRequest which allows on the fly changing of the context path.
 */
public class  HttpServletRequestWithWrappedContextPath extends HttpServletRequestWrapper {

    /**
     * The context path reported to callers in place of the one on the wrapped request.
     */
    private final String contextPath;

    /**
     * Overriding UriRequest as it would need the context path value but wrapped request this class
     * wraps around would be returning original context path. Simply overriding a single context path value is
     * not going to be effective as some of the methods like requestURL insist on returning full value including original context path
     * Therefore we are creating a whole new URI that uses context path and passes it down
     * @param request original request that would be wrapped
     * @param uri UriRequest that would have specific value masked on any calls to UriRequest and to request wrapped by this class
     * @param contextPath new context path
     */
    private HttpServletRequestWithWrappedContextPath(HttpServletRequest request, UriRequest uri, String contextPath) {
        // Every call not overridden here still goes to the original request, so it keeps seeing
        // the original context path.
        super(request);
        this.contextPath = contextPath;
        this.uri = uri;
    }

    @Override
    public String getContextPath() {
        return this.contextPath;
    }

    @Override
    public String getPathInfo() {
        // Path, query, URL and host details come from uri, not the wrapped request. The wrapped
        // request's values would still include the original context path.
        return uri.getPathInfo();
    }

    @Override
    public String getQueryString() {
        return uri.getQueryString();
    }

    @Override
    public String getRequestURI() {
        return uri.getRequestURI();
    }

    @Override
    public StringBuffer getRequestURL() {
        return uri.getRequestURL();
    }

    @Override
    public String getScheme() {
        return uri.getScheme();
    }

    @Override
    public String getServerName() {
        return uri.getServerName();
    }

    @Override
    public int getServerPort() {
        return uri.getServerPort();
    }

    @Override
    public boolean isSecure() {
        return uri.isSecure();
    }

    @Override
    public Object getAttribute(String name) {
        // Callers asking for the UriRequest attribute get this wrapper's uri rather than any value
        // stored on the wrapped request, so downstream code sees the replaced context path.
        if (name == URI_REQUEST_ATTRIBUTE) {
            return uri;
        }
        return super.getAttribute(name);
    }
    
    public static Builder wrap(HttpServletRequest request) {
        return new Builder(request);
    }

    /**
     * The attribute key is the fully qualified UriRequest class name.
     */
    private final String URI_REQUEST_ATTRIBUTE = UriRequest.class.getName();

    public static class Builder {
        // required
        private HttpServletRequest request;

        // optional
        private String contextPath;
        private UriRequest uri;

        public Builder(HttpServletRequest request) {
            this.request = request;
        }

        public Builder contextPath(String contextPath) {
            this.contextPath = contextPath;
            return this;
        }

        public Builder uri(UriRequest uri) {
            this.uri = uri;
            return this;
        }

        public HttpServletRequest build() {
            // With no uri given, one is built from the request with only the context path
            // replaced. A given uri is used as is, and contextPath is not applied to it, so the
            // two can differ.
            if (uri == null) {
                uri = UriRequest.uriRequest(request).modify().contextPath(contextPath).build();
                return new HttpServletRequestWithWrappedContextPath(request, uri, contextPath);
            }
            return new HttpServletRequestWithWrappedContextPath(request, uri, contextPath);
        }
    }

    private final UriRequest uri;
}
