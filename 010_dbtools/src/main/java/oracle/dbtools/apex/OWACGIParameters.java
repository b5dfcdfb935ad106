/*
 * Holds the names of the CGI environment variables that the OWA gateway receives, and answers
 * whether a given header name is one of them. The constants name each variable, CGI_PARAMETERS
 * gathers them all into one set, and isCGIParameter looks a name up in that set after upper-casing
 * it. Callers use it to keep request headers and extra headers from being added beside the
 * variables they compute themselves.
 */
package oracle.dbtools.apex;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Package-private, so only code in this package reads these names.
 */
class OWACGIParameters {
    
    /**
     * Each constant's value is the variable name exactly as stored in the OWA header set. Most
     * values equal the constant's own name, but PRODUCT_VERSION, PRODUCT_VERSION_LEGACY and
     * GATEWAY_VERSION carry different strings.
     */
    static final String WEB_AUTHENT_PREFIX = "WEB_AUTHENT_PREFIX";
    static final String SERVER_SOFTWARE = "SERVER_SOFTWARE";
    static final String SERVER_PROTOCOL = "SERVER_PROTOCOL";
    static final String SERVER_PORT = "SERVER_PORT";
    static final String SERVER_NAME = "SERVER_NAME";
    static final String SCRIPT_PREFIX = "SCRIPT_PREFIX";
    static final String SCRIPT_NAME = "SCRIPT_NAME";
    static final String REQUEST_SCHEME = "REQUEST_SCHEME";
    static final String REQUEST_PROTOCOL = "REQUEST_PROTOCOL";
    static final String REQUEST_METHOD = "REQUEST_METHOD";
    static final String REQUEST_IANA_CHARSET = "REQUEST_IANA_CHARSET";
    static final String REQUEST_CHARSET = "REQUEST_CHARSET";
    static final String REMOTE_ADDR = "REMOTE_ADDR";
    static final String QUERY_STRING = "QUERY_STRING";
    static final String PLSQL_GATEWAY = "PLSQL_GATEWAY";
    static final String PATH_INFO = "PATH_INFO";
    static final String PATH_ALIAS = "PATH_ALIAS";
    static final String HTTP_USER_AGENT = "HTTP_USER_AGENT";
    static final String HTTP_REFERER = "HTTP_REFERER";
    static final String HTTP_PORT = "HTTP_PORT";
    static final String HTTP_ORACLE_ECID = "HTTP_ORACLE_ECID";
    static final String HTTP_HOST = "HTTP_HOST";
    static final String HTTP_IF_NONE_MATCH = "HTTP_IF_NONE_MATCH";
    static final String HTTP_IF_MODIFIED_SINCE = "HTTP_IF_MODIFIED_SINCE";
    static final String HTTP_COOKIE = "HTTP_COOKIE";
    static final String HTTP_ACCEPT_CHARSET = "HTTP_ACCEPT_CHARSET";
    static final String HTTP_ACCEPT_LANGUAGE = "HTTP_ACCEPT_LANGUAGE";
    static final String HTTP_ACCEPT_ENCODING = "HTTP_ACCEPT_ENCODING";
    static final String HTTP_ACCEPT = "HTTP_ACCEPT";
    static final String GATEWAY_INTERFACE = "GATEWAY_INTERFACE";
    static final String GATEWAY_VERSION = "GATEWAY_IVERSION";
    static final String DOCUMENT_TABLE = "DOCUMENT_TABLE";
    static final String DOC_ACCESS_PATH = "DOC_ACCESS_PATH";
    static final String DAD_NAME = "DAD_NAME";
    /**
     * Both version constants are filled with the same version string, under a current name and a
     * legacy name.
     */
    static final String PRODUCT_VERSION = "ORDS_VERSION";
    static final String PRODUCT_VERSION_LEGACY = "APEX_LISTENER_VERSION";
    static final String REMOTE_USER = "REMOTE_USER";
    static final String REMOTE_IDENT = "REMOTE_IDENT";
    static final String REQUEST_CONTEXT_PATH = "REQUEST_CONTEXT_PATH";
    static final String REQUEST_CONTEXT_ROOT = "REQUEST_CONTEXT_ROOT";
    
    /**
     * Case is ignored because the name is upper-cased before lookup and every entry in the set is
     * upper case, so "Remote_User" and "remote_user" both match REMOTE_USER. A plain request
     * header such as "Cookie" or "Host" does not match, since the set holds the HTTP_-prefixed CGI
     * forms. A null name throws NullPointerException.
     */
    static boolean isCGIParameter(String headerName) {
        return CGI_PARAMETERS.contains(headerName.toUpperCase());
    }

    /**
     * The TreeSet compares Strings case-sensitively, which is why lookups must upper-case first.
     * It is built once when the class initializes. A new variable needs both a constant and an
     * entry here, or isCGIParameter will not recognise it.
     */
    private static final Set<String> CGI_PARAMETERS = new TreeSet<String>(
        Arrays.asList(
                WEB_AUTHENT_PREFIX,
                SERVER_SOFTWARE,
                SERVER_PROTOCOL,
                SERVER_PORT,
                SERVER_NAME,
                SCRIPT_PREFIX,
                SCRIPT_NAME,
                REQUEST_SCHEME,
                REQUEST_PROTOCOL,
                REQUEST_METHOD,
                REQUEST_IANA_CHARSET,
                REQUEST_CHARSET,
                REMOTE_ADDR,
                QUERY_STRING,
                PLSQL_GATEWAY,
                PATH_INFO,
                PATH_ALIAS,
                HTTP_USER_AGENT,
                HTTP_REFERER,
                HTTP_PORT,
                HTTP_ORACLE_ECID,
                HTTP_HOST,
                HTTP_IF_NONE_MATCH,
                HTTP_IF_MODIFIED_SINCE,
                HTTP_COOKIE,
                HTTP_ACCEPT_CHARSET,
                HTTP_ACCEPT_LANGUAGE,
                HTTP_ACCEPT_ENCODING,
                HTTP_ACCEPT,
                GATEWAY_INTERFACE,
                GATEWAY_VERSION,
                DOCUMENT_TABLE,
                DOC_ACCESS_PATH,
                DAD_NAME,
                PRODUCT_VERSION,
                PRODUCT_VERSION_LEGACY,
                REMOTE_USER,
                REMOTE_IDENT,
                REQUEST_CONTEXT_PATH,
                REQUEST_CONTEXT_ROOT
                ));
}
