package oracle.dbtools.core.oci;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Configuration for OCI Private endpoints. Provides the following:
 * <div>
 *     <ul>
 *         <li> The name of the real endpoint host. </li>
 *         <li> The port number to connect to, taken from the connect string. </li>
 *         <li> The name of the endpoint to connect to. </li>
 *         <li> A method for updating the connection string to reference the local endpoint forwarding. </li>
 *     </ul>
 * </div>
 */
class PrivateEndpointConfiguration
{
    /**
     * Matches "(PORT = 1521)" in any case and with any spacing; groups 1 and 3 keep the delimiters
     * so a replacement can swap only the number.
     */
    private static final Pattern PORT_PATTERN = Pattern.compile("(?i)(\\(\\s*PORT\\s*=)\\s*(\\d+)\\s*(\\))");
    /**
     * The host value stops at whitespace or ')', so "(HOST=db.example)" yields "db.example" in
     * group 2.
     */
    private static final Pattern HOST_PATTERN = Pattern.compile("(?i)(\\(\\s*HOST\\s*=)\\s*([^\\s)]+)\\s*(\\))");
    /**
     * EZ connect form host[:port](:|/)service; group 2 is the optional colon and group 3 the
     * digits, both empty when no port is given.
     */
    private static final Pattern EZ_CONNECT_PATTERN =
            Pattern.compile("(?i)([^:/]*)(:?)(\\d*)([:/])([^?]*)");

    private final String originalConnectString;
    private final String connectStringUpdatedHost;
    private final String endpointIP;
    private final String host;
    private final int targetPort;

    private final Function<Integer, String> portUpdater;

    /**
     * Builder for endpoint configuration.
     */
    static class Builder
    {
        private String originalConnectString;
        private String endpointIP;
        Builder()
        {
        }
        /**
         * The original connect string as defined by the connection definition.
         *
         * @param connectString an EZ connect style or TNS string.
         * @return this builder.
         */
        Builder originalConnectString(String connectString)
        {
            this.originalConnectString = connectString;
            return this;
        }

        /**
         * Sets the endpoint's IP address or host name.
         *
         * @param endpointIP the endpoint's IP address or host name.
         * @return this builder
         */
        Builder endpointIP(String endpointIP)
        {
            this.endpointIP = endpointIP;
            return this;
        }

        /**
         * Builds the configuration
         * @return the configuration for the current values of the builder parameters
         * @throws IOException on errors encountered extracting configuration parameters from the connect string, or if
         *                     required parameters are not set.
         */
        PrivateEndpointConfiguration build() throws IOException
        {
            return new PrivateEndpointConfiguration(this);
        }
    }

    /**
     * Creates a builder for endpoint configuration.
     * @return the new endpoint configuration builder.
     */
    static Builder builder()
    {
        return new Builder();
    }

    /**
     * Constructs the endpoint configuration for the builder parameters.
     *
     * @param builder containing configuration parameters
     * @throws IOException on errors encountered extracting configuration parameters from the connect string, or if
     *                     required parameters are not set.
     */
    private PrivateEndpointConfiguration(Builder builder) throws IOException
    {
        this.originalConnectString = builder.originalConnectString;
        String connectPort = null;
        String connectHost = null;
        String updatedString = null;

        // Both matchers are created up front, but the EZ one is tried only when no descriptor HOST
        // is found, so descriptor strings never reach the looser pattern.
        Matcher hostMatcher = HOST_PATTERN.matcher(originalConnectString);
        Matcher ezMatcher = EZ_CONNECT_PATTERN.matcher(originalConnectString);

        if (hostMatcher.find())
        {
            // Descriptor form: read host and port, replace the host with localhost
            connectHost = hostMatcher.group(2);
            // Only the first HOST entry is redirected to localhost; a descriptor listing several
            // addresses keeps the rest.
            updatedString = hostMatcher.replaceFirst("$1 localhost $3");

            // The port is read from the original string; a missing PORT leaves connectPort null
            // and fails below.
            Matcher portMatcher = PORT_PATTERN.matcher(originalConnectString);
            if (portMatcher.find())
            {
                connectPort = portMatcher.group(2);
            }

            portUpdater = this::updateDescriptorWithPort;
        }
        else if (ezMatcher.find())
        {
            // For "db:1522/svc" this gives host "db" and port "1522", and the rewrite yields
            // "localhost:1522/svc".
            connectHost = ezMatcher.group(1);
            connectPort = ezMatcher.group(3);
            // Without a port, "db/svc" becomes "localhost/svc", and the port check below then
            // rejects it.
            updatedString = ezMatcher.replaceFirst("localhost$2$3$4$5");

            portUpdater = this::updateEzConnectWithPort;
        }
        else
        {
            throw new IOException("unable to determine connect string format");
        }

        // Kept as a guard; group 1 of the EZ pattern can match empty but not null.
        if (connectHost == null)
        {
            throw  new IOException("unable to determine host from connect string");
        }
        host = connectHost;

        // A null or non-numeric port makes parseInt throw, which is swallowed so that -1 falls
        // through to the single "cannot get port" error.
        int port = -1;
        try
        {
            port = Integer.parseInt(connectPort);
        }
        catch(NumberFormatException nfex)
        {
        }

        // Zero and negative values are rejected the same way as an unparseable port.
        if (port <= 0)
        {
            throw new IOException("cannot get port from connect string");
        }

        if (updatedString == null)
        {
            throw new IOException("unable to update connection string hostname for endpoint support");
        }

        this.targetPort = port;
        // The endpoint is not validated and may be null.
        this.endpointIP = builder.endpointIP;
        this.connectStringUpdatedHost = updatedString;
    }

    /**
     * Gets the port designated by the configuration
     * @return the port designated by the configuration
     */
    int getTargetPort()
    {
        return targetPort;
    }

    /**
     * Gets the endpoint IP address or host name given to the builder.
     * @return The endpoint IP address or host name, or null if none was given.
     */
    String getEndpointIP()
    {
        return endpointIP;
    }

    /**
     * Gets the host name designated by the connect string.
     * @return the host name designated by the connect string.
     */
    String getHost()
    {
        return host;
    }

    /**
     * Rewrites the port in the already localhost-targeted descriptor, e.g. port 40123 gives
     * "(PORT= 40123 )".
     */
    String updateDescriptorWithPort(int port)
    {
        Matcher portMacher = PORT_PATTERN.matcher(connectStringUpdatedHost);
        if (!portMacher.find())
        {
            // Wrapped as unchecked so it can pass through the Function in portUpdater;
            // updateConnectStringWithPort unwraps it.
            throw new UncheckedIOException(new IOException("Oops, how do we not have a port?"));
        }
        return portMacher.replaceFirst("$1 " + port + " $3");

    }

    String updateEzConnectWithPort(int port)
    {
        Matcher portMacher = EZ_CONNECT_PATTERN.matcher(connectStringUpdatedHost);
        if (!portMacher.find())
        {
            throw new UncheckedIOException(new IOException("Oops, how do we not have a port?"));
        }
        // Writes the port directly after the optional colon, so "localhost/svc" (no colon) would
        // become "localhost40123/svc"; construction rejects port-less strings first.
        return portMacher.replaceFirst("$1$2" + port + "$4$5");
    }

    /**
     * Returns the connect string pointed at localhost on the given local forwarding port, in the
     * same format as the original.
     */
    String updateConnectStringWithPort(int port) throws IOException
    {
        try
        {
            return portUpdater.apply(port);
        }
        catch (UncheckedIOException uioex)
        {
            // Restores the checked IOException that the updater functions had to wrap.
            throw uioex.getCause();
        }
    }
}
