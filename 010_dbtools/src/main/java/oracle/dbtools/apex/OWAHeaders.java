/*
 * Builds the CGI-style header set passed to the OWA gateway for one servlet request. getHeaders
 * fills a fresh OWA.Headers in a fixed order: the remote identity comes first, then every request
 * header whose name is not a CGI variable name, with Cookie values filtered. Next come the CGI
 * variables, computed from the request or set to fixed values, and last any configured extra
 * headers that are not CGI names. The database user, extra headers and cookie filter are given at
 * construction and only read afterwards, so one instance can serve many calls. Private helpers
 * derive the host, port and context values.
 */
package oracle.dbtools.apex;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.cookies.HttpCookieHeaders;
import oracle.dbtools.http.dispatch.DispatcherRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;

public class OWAHeaders {
    /**
     * Filters Cookie values before they reach the gateway, both for each copied header and for the
     * combined HTTP_COOKIE value.
     */
    private final HttpCookieHeaders cookieHeaders;
    /**
     * Reported as REMOTE_USER when the servlet container has no authenticated user for the
     * request.
     */
    private final String databaseUser;
    /**
     * Applied after all computed values. It may be null or empty, in which case nothing extra is
     * added.
     */
    private final MultiMap<String, String> extraHeaders;

    
    public OWAHeaders(String databaseUser, MultiMap<String, String> extraHeaders, HttpCookieHeaders cookieHeaders) {
        this.databaseUser = databaseUser;
        this.extraHeaders = extraHeaders;
        this.cookieHeaders = cookieHeaders;
    }
    
    public OWAHeaders(String databaseUser, MultiMap<String, String> extraHeaders) {
        // When no cookie filter is supplied, one is built from an empty configuration.
        this(databaseUser, extraHeaders, new HttpCookieHeaders(ConfigurationMap.empty()));
    }
    
    public OWA.Headers getHeaders(HttpServletRequest req)
    {
        OWA.Headers owaHeaders = new OWA.Headers();
        String headerName = null;
        String remoteUser = req.getRemoteUser();
        owaHeaders.setHeader(OWACGIParameters.REMOTE_IDENT, remoteUser);
        // REMOTE_IDENT carries the container's user as is, possibly null, while REMOTE_USER falls
        // back to databaseUser. For example, an unauthenticated request with databaseUser
        // "APP_USER" gets REMOTE_IDENT null and REMOTE_USER "APP_USER".
        owaHeaders.setHeader(OWACGIParameters.REMOTE_USER, remoteUser == null ? databaseUser : remoteUser);
        
        Enumeration<?> headers = req.getHeaderNames();
        while (headers.hasMoreElements()) {
            headerName = (String)headers.nextElement();
            // Headers whose names equal a CGI variable, ignoring case, are skipped so they are not
            // added beside the values computed below. A header named "Cookie" still passes,
            // because the CGI name is HTTP_COOKIE.
            if (!OWACGIParameters.isCGIParameter(headerName)) {
                Enumeration<String> values = req.getHeaders(headerName);
                while (values.hasMoreElements()) {
                    // A header may carry several values, and each is added separately. nextElement
                    // is called exactly once per iteration in either branch of the ternary, so no
                    // value is skipped.
                    owaHeaders.addHeader(headerName, HttpHeader.COOKIE.matches(headerName) ? cookieHeaders.filter(values.nextElement()) : values.nextElement());
                }
            }
        }
        owaHeaders.setHeader(OWACGIParameters.PRODUCT_VERSION, Version.INSTANCE.getVersion());
        owaHeaders.setHeader(OWACGIParameters.PRODUCT_VERSION_LEGACY,Version.INSTANCE.getVersion());
        owaHeaders.setHeader(OWACGIParameters.DAD_NAME, "");
        owaHeaders.setHeader(OWACGIParameters.DOC_ACCESS_PATH, "");
        owaHeaders.setHeader(OWACGIParameters.DOCUMENT_TABLE, "");
        owaHeaders.setHeader(OWACGIParameters.GATEWAY_VERSION, "3");
        owaHeaders.setHeader(OWACGIParameters.GATEWAY_INTERFACE, "CGI/1.1");
        // Standard headers are read by their HTTP names and stored under CGI names. getHeader
        // returns only the first value, or null if the header is absent.
        owaHeaders.setHeader(OWACGIParameters.HTTP_ACCEPT, req.getHeader(HttpHeader.ACCEPT.text()));
        owaHeaders.setHeader(OWACGIParameters.HTTP_ACCEPT_ENCODING, req.getHeader(HttpHeader.ACCEPT_ENCODING.text()));
        owaHeaders.setHeader(OWACGIParameters.HTTP_ACCEPT_LANGUAGE, req.getHeader(HttpHeader.ACCEPT_LANGUAGE.text()));
        owaHeaders.setHeader(OWACGIParameters.HTTP_ACCEPT_CHARSET, req.getHeader(HttpHeader.ACCEPT_CHARSET.text()));
        // All Cookie header values are merged by the cookie filter into one HTTP_COOKIE value,
        // unlike the per-value copies made in the loop above.
        owaHeaders.setHeader(OWACGIParameters.HTTP_COOKIE, cookieHeaders.filterCombine(req.getHeaders(HttpHeader.COOKIE.text())));
        owaHeaders.setHeader(OWACGIParameters.HTTP_IF_MODIFIED_SINCE, req.getHeader(HttpHeader.IF_MODIFIED_SINCE.text()));
        owaHeaders.setHeader(OWACGIParameters.HTTP_IF_NONE_MATCH, req.getHeader(HttpHeader.IF_NONE_MATCH.text()));
        // HTTP_HOST omits the port only for a standard port. Port 8080 gives "localhost:8080".
        // Port 443 on a plain connection is not standard, so it gives "localhost:443".
        if (isStandardPort(req)) {
            owaHeaders.setHeader(OWACGIParameters.HTTP_HOST, req.getServerName());
        } else {
            owaHeaders.setHeader(OWACGIParameters.HTTP_HOST, req.getServerName() + ":" + req.getServerPort());            
        }
        owaHeaders.setHeader(OWACGIParameters.HTTP_ORACLE_ECID, "");
        // normalizePort replaces an unknown port (-1) with 443 or 80, so HTTP_PORT and SERVER_PORT
        // always hold a number.
        owaHeaders.setHeader(OWACGIParameters.HTTP_PORT, "" + normalizePort(req));
        owaHeaders.setHeader(OWACGIParameters.HTTP_REFERER, req.getHeader("referer"));
        owaHeaders.setHeader(OWACGIParameters.HTTP_USER_AGENT, req.getHeader("user-agent"));
        owaHeaders.setHeader(OWACGIParameters.PATH_ALIAS, " ");
        // PATH_INFO and SCRIPT_NAME split the request URI at its last slash. For example,
        // "/ords/r/app/home" gives PATH_INFO "/home" and SCRIPT_NAME "/ords/r/app".
        owaHeaders.setHeader(OWACGIParameters.PATH_INFO, req.getRequestURI().substring(req.getRequestURI().lastIndexOf("/")));
        owaHeaders.setHeader(OWACGIParameters.PLSQL_GATEWAY, "WebDb");
        owaHeaders.setHeader(OWACGIParameters.QUERY_STRING, req.getQueryString());
        owaHeaders.setHeader(OWACGIParameters.REMOTE_ADDR, req.getRemoteAddr());
        owaHeaders.setHeader(OWACGIParameters.REQUEST_CHARSET, "AL32UTF8");
        // The two context headers are derived separately from the same context path.
        addContextPathHeader(owaHeaders,req);
        addContextRootHeader(owaHeaders, req);
        // REQUEST_IANA_CHARSET comes from Text.defaultEncoding rather than from the request.
        owaHeaders.setHeader(OWACGIParameters.REQUEST_IANA_CHARSET, Text.defaultEncoding());
        owaHeaders.setHeader(OWACGIParameters.REQUEST_METHOD, req.getMethod());
        // REQUEST_PROTOCOL and REQUEST_SCHEME both take the URL scheme, such as "https", while the
        // HTTP version goes to SERVER_PROTOCOL.
        owaHeaders.setHeader(OWACGIParameters.REQUEST_PROTOCOL, req.getScheme());
        owaHeaders.setHeader(OWACGIParameters.REQUEST_SCHEME, req.getScheme());
        owaHeaders.setHeader(OWACGIParameters.SCRIPT_NAME, req.getRequestURI().substring(0, req.getRequestURI().lastIndexOf("/")));
        owaHeaders.setHeader(OWACGIParameters.SCRIPT_PREFIX, "");
        owaHeaders.setHeader(OWACGIParameters.SERVER_NAME, req.getServerName());
        owaHeaders.setHeader(OWACGIParameters.SERVER_PORT, "" + normalizePort(req));
        owaHeaders.setHeader(OWACGIParameters.SERVER_PROTOCOL, req.getProtocol());
        owaHeaders.setHeader(OWACGIParameters.SERVER_SOFTWARE, "Mod-Apex");
        owaHeaders.setHeader(OWACGIParameters.WEB_AUTHENT_PREFIX, " ");
       
        // Add any extra headers that have not been declared as special CGI parameters.
        if (!NullOrEmpty.nullOrEmpty(extraHeaders)) {
            for (Map.Entry<String,String> header : extraHeaders.entries()) {
                String extraHeaderName = header.getKey();
                if (!OWACGIParameters.isCGIParameter(extraHeaderName)) {
                    // Extra headers are set after everything else, and CGI names are excluded so
                    // they cannot replace a computed variable.
                    owaHeaders.setHeader(extraHeaderName, header.getValue());
                }
            }
        }
        return owaHeaders;
    }

    /**
     * Strips the last segment of the context path only when the path ends with "/r" and the URI
     * ends with the SQL Developer Web path. For example, context "/ords/r" with URI
     * "/ords/r/apex/sql-workshop/sql-developer-web" gives "/ords"; any other request keeps its
     * context path.
     */
    private void addContextPathHeader(OWA.Headers owaHeaders, HttpServletRequest req) {
        String contextPath = req.getContextPath();
        String newContextPath = contextPath;
        // For the SQL Developer Web endpoint, drop a trailing /r from the context path
        boolean isAPEXSSOEndpoint = req.getRequestURI().endsWith("apex/sql-workshop/sql-developer-web");
        if (contextPath.endsWith("/r") && isAPEXSSOEndpoint) {
            newContextPath = contextPath.substring(0, contextPath.lastIndexOf("/"));
        }
        owaHeaders.setHeader(OWACGIParameters.REQUEST_CONTEXT_PATH, newContextPath);
    }

    /**
     * Removes the schema alias, read from the request attribute
     * DispatcherRequest.MAPPED_SCHEMA_ALIAS, from the end of the context path. For example,
     * context "/ords/hr" with alias "hr" gives "/ords". With no alias attribute, or a path not
     * ending in it, the context path is used unchanged.
     */
    private void addContextRootHeader(OWA.Headers owaHeaders, HttpServletRequest req) {
        String contextPath = req.getContextPath();
        String schemaAlias = (String)req.getAttribute(DispatcherRequest.MAPPED_SCHEMA_ALIAS);
        String newContextPath = contextPath;
        if (schemaAlias != null && contextPath.endsWith(schemaAlias)) {
            newContextPath = contextPath.substring(0, contextPath.lastIndexOf("/"+schemaAlias));
        }
        owaHeaders.setHeader(OWACGIParameters.REQUEST_CONTEXT_ROOT, newContextPath);
    }
    /**
     * Treats an unknown port (-1) and port 80 as standard on any connection, and 443 as standard
     * only on a secure connection.
     */
    private static boolean isStandardPort(HttpServletRequest req) {
        int serverPort = req.getServerPort();
        return -1 == serverPort || (req.isSecure() && serverPort == 443) || serverPort == 80;        
    }
    
    /**
     * Maps the servlet's -1 for an unknown port to the scheme default, so -1 on a secure request
     * gives 443. Any known port is returned unchanged.
     */
    private static int normalizePort(HttpServletRequest req) {
        int serverPort = req.getServerPort();
        if (-1 == serverPort) {
            if (req.isSecure()) {
                return 443;
            }
            else {
                return 80;
            }
        }
        return serverPort;
    }
}
