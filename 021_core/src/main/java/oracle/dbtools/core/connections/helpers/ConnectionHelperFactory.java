package oracle.dbtools.core.connections.helpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.ServiceLoader;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Service provider that creates {@code ConnectionHelper} instances for a connection type.
 *
 * @see ServiceLoader
 */
// e.g. service name = oracle.dbtools.core.connections.helpers.ConnectionHelperFactory
public interface ConnectionHelperFactory {

    /**
     * Create a fallback helper that will be used when no helper could be found.
     *
     * @return an anonymous helper implementation
     */
    static ConnectionHelper createFallbackHelper() {
        // This fallback returns "" for the URL and connection spec but null for the user name and
        // password, and it keeps the throwing createConnection.
        return new ConnectionHelper() {
            @Override
            public Collection<DisplayEntry> getDisplayProperties() {
                return Collections.emptyList();
            }

            @Override
            public String getUsername() {
                return null;
            }

            @Override
            public TextSecret getPassword() {
                return null;
            }

            @Override
            public String getURL() {
                return "";
            }

            @Override
            public String getConnectionSpec() {
                return "";
            }
        };
    }

    /**
     * Connection type that is expected to be handled by this factory.
     *
     * @return unique name that represents the connection type that can be obtained from {@link ConnectionDefinition#getConnectionType()}
     */
    String getConnectionType();

    /**
     * Constructs a ConnectionHelper from the given properties and connection definition.
     *
     * @see ConnectionHelperContext#getMetadata(String, Class)
     * @see ConnectionHelperContext#getMetadata()
     * @param ctx helper context that contains the {@code ConnectionDefinition}
     * @return non-{@code null}, a {@code ConnectionHelper} instance
     */
    ConnectionHelper createConnectionHelper(ConnectionHelperContext ctx);

    /**
     * Maintains a collection of service providers.
     *
     * @see #findHelper(ConnectionHelperContext)
     */
    ServiceLoader<ConnectionHelperFactory> LOADER = ServiceLoader.load(ConnectionHelperFactory.class);

    /**
     * Find a connection helper using {@code definition} to extract the connection type to use to delegate helper
     * creation.
     *
     * @param ctx provide a context to search for {@code ConnectionHelperFactory}
     * @return an appropriate {@code ConnectionHelper} instance for {@code definition}
     * @throws NullPointerException If {@code ctx} is {@code null}, or its {@code definition} is {@code null}
     */
    static ConnectionHelper findHelper(ConnectionHelperContext ctx) {

        ConnectionHelper helper = null;
        ConnectionDefinition definition = ctx.getDefinition();
        // this is the name of the connection helper you wish to use
        final String type = definition.getConnectionType();
        for (ConnectionHelperFactory factory : LOADER) {
            // we have an exact match, just return the helper instance
            if (Objects.equals(type, factory.getConnectionType())) {
                helper = factory.createConnectionHelper(ctx);
                break;
            }
        }
        // If nothing was found or the factory returned null, use the fallback helper
        if (helper == null) {
            helper = createFallbackHelper();
        }
        return helper;
    }
}
