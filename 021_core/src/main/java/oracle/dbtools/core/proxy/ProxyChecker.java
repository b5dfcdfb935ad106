/*
 * Extracts a host and port from a connect string and asks the configured ProxySelector which proxy
 * an https connection to that address would use. A connect descriptor is tried first by searching
 * for its HOST and PORT parts; failing that, the string is read as easy connect. Only an HTTP
 * proxy with a socket address is returned, formatted as an http URI.
 */
package oracle.dbtools.core.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the HTTPS proxy to reach a database through, asking a {@link ProxySelector} (by default
 * the platform's, which follows the {@code https.proxyHost}/{@code https.proxyPort} and
 * {@code http.nonProxyHosts} system properties).
 */
public final class ProxyChecker {

    /**
     * The host value ends at ')' or whitespace and the keyword matches in any case, so "(host = h1
     * )" yields "h1".
     */
    private static final Pattern DESCRIPTOR_HOST = Pattern.compile("\\(\\s*HOST\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DESCRIPTOR_PORT = Pattern.compile("\\(\\s*PORT\\s*=\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE);
    /** [protocol://]host[:port][/service] */
    private static final Pattern EASY_CONNECT = Pattern.compile("^(?:[a-z]+://)?/*([^:/?\\s]+)(?::(\\d+))?", Pattern.CASE_INSENSITIVE);
    /**
     * Used whenever the connect string gives no port.
     */
    private static final int DEFAULT_PORT = 1521;

    private final ProxySelector selector;

    private ProxyChecker(Builder builder) {
        this.selector = builder.selector;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @param connectString a connect descriptor {@code (DESCRIPTION=...(HOST=h)(PORT=p)...)} or an
     *                      easy connect string {@code host[:port][/service]}
     * @return the proxy as {@code http://host:port}, or {@code null} when the database is reached
     *         directly or the connect string names no host
     */
    public URI getProxy(String connectString) {
        // A null selector, set through the builder, means no proxy is ever returned.
        if (connectString == null || selector == null) {
            return null;
        }
        String host;
        int port = DEFAULT_PORT;
        // Each pattern takes its first match in the whole string, separately, so with several
        // addresses the host comes from the first HOST and the port from the first PORT.
        Matcher hostMatcher = DESCRIPTOR_HOST.matcher(connectString);
        if (hostMatcher.find()) {
            host = hostMatcher.group(1);
            Matcher portMatcher = DESCRIPTOR_PORT.matcher(connectString);
            if (portMatcher.find()) {
                port = Integer.parseInt(portMatcher.group(1));
            }
        } else {
            // Example: "//h:1522/svc" skips the slashes and gives host "h" and port 1522, while
            // "h/svc" keeps port 1521.
            Matcher easy = EASY_CONNECT.matcher(connectString.trim());
            // Fails for an empty or blank string, or one starting with ':', since the host needs
            // at least one character.
            if (!easy.find()) {
                return null;
            }
            host = easy.group(1);
            if (easy.group(2) != null) {
                port = Integer.parseInt(easy.group(2));
            }
        }
        // The https scheme is fixed, so the selector's https rules apply whatever protocol the
        // descriptor names.
        for (Proxy proxy : selector.select(URI.create("https://" + host + ":" + port))) {
            // DIRECT and SOCKS choices are passed over; the first HTTP proxy in the list wins.
            if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                InetSocketAddress address = (InetSocketAddress) proxy.address();
                // getHostString gives the configured name or literal without a reverse lookup.
                return URI.create("http://" + address.getHostString() + ":" + address.getPort());
            }
        }
        return null;
    }

    public static final class Builder {
        /**
         * The platform selector as it was when the builder was created; selector(null) turns
         * proxying off.
         */
        private ProxySelector selector = ProxySelector.getDefault();

        private Builder() {
        }

        /**
         * @param selector chooses the proxy for a destination, {@code null} for none
         */
        public Builder selector(ProxySelector selector) {
            this.selector = selector;
            return this;
        }

        public ProxyChecker build() {
            return new ProxyChecker(this);
        }
    }
}
