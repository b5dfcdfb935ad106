package oracle.dbtools.http.plsql;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;

/**
 * Determines from a {@link ServletRequest} alone whether it targets the
 * PL/SQL gateway or an APEX static resource.
 */
public abstract class PLSQLRequests
{
    private static final String APEX_STATIC_RESOURCES_SERVICE_PREFIX = "/r/";
    
    private PLSQLRequests() { }
    
    /**
     * <p>Determines if this {@link HttpServletRequest} is indeed a PLSQL
     * call.
     * 
     * <p>Specifically, this method determines if the method, path, and content
     * type indicate that this request is indeed a request to perform a ORDS
     * PLSQL call. 
     *
     */
    public static boolean matches(
            final ServletRequest request
            )
    {
        boolean matches = false;
        // Only HTTP requests can match; any other ServletRequest yields false without touching its
        // path or method.
        if(request instanceof HttpServletRequest req) {
            // A request for the bare context path without its trailing slash (e.g. "/ords" rather
            // than "/ords/") never matches, unless the context path is "/" itself.
            if(checkForTrailingSlashOnContextPath(req)) {
                final String method = req.getMethod();
                final String path   = path(req);
                // Safe methods may target either a gateway procedure or an APEX static resource.
                if("GET".equalsIgnoreCase(method)     ||
                   "HEAD".equalsIgnoreCase(method)    ||
                   "OPTIONS".equalsIgnoreCase(method) ) {
                    matches = matches(path);
                
                } else if("POST".equalsIgnoreCase(method)) {
                    matches = acceptable(req.getContentType());
                         // The content type is checked before the path, so an unacceptable body
                         // type never reaches the path test.
                         if(matches)
                            matches = matchesPLSQLGatewayCall(path);
                } 
            }
        }
        return matches;
    }
    /**
     * Matches the given path, excluding any host and context path.
     */
    public static boolean matches(String path) {
        return
            // direct plsql call
            matchesPLSQLGatewayCall(path)     ||
            // static resource call starting with apex prefix
            matchesAPEXStaticResource(path);
    }
    
    public static boolean matchesAPEXStaticResource(final ServletRequest request) {
        boolean matches = false;
        if(request instanceof HttpServletRequest req) {
            if(checkForTrailingSlashOnContextPath(req)) {
                final String method = req.getMethod();
                final String path   = path(req);
                // Unlike matches(), POST and every other method are rejected here regardless of
                // path.
                if("GET".equalsIgnoreCase(method)     ||
                   "HEAD".equalsIgnoreCase(method)    ||
                   "OPTIONS".equalsIgnoreCase(method) ) {
                    matches = matchesAPEXStaticResource(path);
                } 
            }
        }
        return matches;
    }

    private static boolean acceptable( final String contentType )
    {
        boolean acceptable = false;
        // A missing Content-Type header is accepted, as if the body were form encoded.
        if( null == contentType )
        {
            // Implied default content type of application/x-www-form-urlencoded; charset=UTF-8
            acceptable = true;
        } 
        else 
        {
            final ContentType mediaType = ContentType.contentType( contentType );
            acceptable = mediaType.matches( ContentTypes.FORM_DATA ) 
                      || ContentType.isMultipart(contentType);           
        }

        return acceptable;
    }
    
    private static boolean checkForTrailingSlashOnContextPath(
            HttpServletRequest request
            )
    {
        final String absolutePath = request.getRequestURI();
        final String contextPath  = request.getContextPath();
        // Equal URI and context path means nothing follows the context, e.g. URI "/ords" with
        // context "/ords".
        if(contextPath.equals(absolutePath) && !"/".equals(contextPath)) {
            return false;
        }
        return true;
    }
    
    private static boolean matchesAPEXStaticResource(
            final String path
            )
    {
        return path.startsWith(APEX_STATIC_RESOURCES_SERVICE_PREFIX);
    }
    
    private static boolean matchesPLSQLGatewayCall(
            String path
            )
    {
        boolean matches = false;
        // A trailing slash always fails, so "/hr.proc/" does not match even though "/hr.proc"
        // does.
        if(! path.endsWith("/")) { // direct representation of the schema are not supported
            if(path.startsWith("/"))
                path = path.substring(1);
            // More than one segment after removing a single leading slash fails, so "/a/b" never
            // matches.
            final String[] segments = path.split("/");
            if(segments.length == 1) {
                String segment    = segments[0];
                // Accepts an optional leading "!" and one to three dot-separated identifiers, each
                // starting with a letter, e.g. "!schema.pkg.proc". Inside the brackets "|" is a
                // literal character, so it is accepted too.
                final String ptrn = "^!?(\\p{Alpha}[\\p{Alnum}|_|$|#]*)(\\.\\p{Alpha}[\\p{Alnum}|_|$|#]*){0,2}$";
                matches = segment.matches(ptrn);
            } 
        }
        return matches;
    }
    private static String path(
            HttpServletRequest req
            )
    {
        String path = req.getRequestURI();
            // Strips the context path by length, so the result keeps its leading slash, e.g.
            // "/ords/hr.proc" with context "/ords" gives "/hr.proc".
            path = path.substring(req.getContextPath().length());
        return path;
    }        
}
