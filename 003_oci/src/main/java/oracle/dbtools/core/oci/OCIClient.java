/*
 * Provides a shared base for cloud SDK clients. A subclass's builder collects an authentication
 * provider, an optional region and endpoint, and a connection timeout, and the constructor turns
 * these into final fields plus one ClientConfiguration. Subclasses call createClient to build SDK
 * service clients with those settings, or createChildClient to start a sibling client builder that
 * inherits the provider, region and timeout. executeRequest and wrap turn SDK BmcExceptions into
 * unchecked OCIClientExceptions, and rethrow any Error found as the cause unchanged.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.internal.BaseSyncClient;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.responses.BmcResponse;

import java.io.IOException;

/**
 * Base class for SDK clients
 */
public abstract class OCIClient {

    /**
     * Self-typed builder: T is the concrete builder so region, endpoint and sessionTimeout chain
     * without casts at the call site, and C is the client type that build returns.
     */
    public static abstract class Builder<T extends Builder, C> {
        private AuthenticationProvider authenticationProvider;
        private String endpoint;
        private String region;
        /**
         * Defaults to 30 * 1_000 = 30000 milliseconds.
         */
        private int connectionTimeMillis = 30 * 1_000;

        protected Builder(AuthenticationProvider authenticationProvider) {
            this.authenticationProvider = authenticationProvider;
        }

        public T region(String region) {
            this.region = region;
            return (T) this;
        }

        public T endpoint(String endpoint) {
            this.endpoint = endpoint;
            return (T) this;
        }

        /**
         * The value is stored as connectionTimeMillis and later becomes the SDK connection timeout
         * in milliseconds.
         */
        public T sessionTimeout(int timeout) {
            this.connectionTimeMillis = timeout;
            return (T) this;
        }

        public abstract C build();
    }

    public interface BuilderCreator<T extends Builder> {
        public T create(AuthenticationProvider authenticationProvider);
    }

    protected interface Request<T extends BmcResponse> {
        public T executeRequest();
    }

    private final AuthenticationProvider authenticationProvider;
    private final String region;
    private final String endpoint;
    private final ClientConfiguration clientConfiguration;

    protected OCIClient(Builder builder) {
        this.authenticationProvider = builder.authenticationProvider;
        this.region = builder.region;
        this.endpoint = builder.endpoint;
        this.clientConfiguration = ClientConfiguration.builder()
                .connectionTimeoutMillis(builder.connectionTimeMillis)
                .build();
    }

    /**
     * Applies region, endpoint and configuration through configureClient and builds with the
     * object returned by the provider's getAuthenticationProvider(). It then sets the endpoint
     * again on BaseSyncClient instances.
     */
    protected <T extends RegionalClientBuilder, C> C createClient(RegionalClientBuilder<T, C> builder) {
        C client = configureClient(builder)
                .build(getAuthenticationProvider().getAuthenticationProvider());
        String endpoint = getEndpoint();
        if (endpoint != null && client instanceof BaseSyncClient) {
            ((BaseSyncClient) client).setEndpoint(endpoint);
        }

        return client;
    }
    
    protected <T extends RegionalClientBuilder> T configureClient(T builderBase) {
        if (region != null) {
            builderBase = (T) builderBase.region(region);
        }
        if (endpoint != null) {
            builderBase = (T) builderBase.endpoint(endpoint);
        }

        return (T) builderBase
                .configuration(clientConfiguration);
    }

    /**
     * The child builder gets the same authentication provider, the region when set, and the
     * connection timeout through sessionTimeout. The endpoint is not copied.
     */
    protected <T extends Builder> T createChildClient(BuilderCreator<T> builderCreator) {
        T builder = builderCreator.create(authenticationProvider);
        if (region != null) {
            builder = (T) builder.region(region);
        }
        return (T) builder
                .sessionTimeout(clientConfiguration.getConnectionTimeoutMillis());
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getRegion() {
        return region;
    }

    /**
     * An Error carried as the BmcException's cause is rethrown as is, and every other failure goes
     * through wrap.
     */
    protected static <T extends BmcResponse> T executeRequest(Request<T> request) {
        try {
            return request.executeRequest();
        } catch (BmcException be) {
            Throwable cause = be.getCause();
            if (cause instanceof Error) {
                throw ((Error) cause);
            } else {
                throw wrap(be);
            }
        }
    }

    /**
     * With no cause, the BmcException itself is wrapped. Otherwise the first IOException in the
     * cause chain is preferred as the wrapped cause, for its clearer message.
     */
    protected static RuntimeException wrap(BmcException ex) {
        RuntimeException re;
        Throwable cause = ex.getCause();
        if (cause == null) {
            re = OCIClientException.of(ex);
        } else {
            if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                // Try to use IOException for better messages
                IOException io = unwrap(cause, IOException.class);
                cause = io != null ? io : cause;
                re = OCIClientException.of(cause);
            }
        }

        return re;
    }

    /**
     * Walks the cause chain from t and returns the first throwable assignable to exceptionClass,
     * or null when none matches.
     */
    protected static <T extends Exception> T unwrap(Throwable t, Class<T> exceptionClass) {
        T result = null;
        if (exceptionClass.isAssignableFrom(t.getClass())) {
            result = (T) t;
        } else {
            Throwable cause = t.getCause();
            if (cause != null) {
                result = unwrap((Exception) cause, exceptionClass);
            }
        }

        return result;
    }

    public <T extends Builder, C> C createFrom(T builder) {
        builder.region(this.region);
        return (C) builder.build();
    }

}
