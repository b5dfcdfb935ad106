// Stands in for the OCI Java SDK's com.oracle.bmc.ClientConfiguration: settings of an SDK client;
// only the retry configuration and the connection timeout are kept.
package com.oracle.bmc;

import com.oracle.bmc.retrier.RetryConfiguration;

public final class ClientConfiguration {
    private final RetryConfiguration retryConfiguration;
    private final int connectionTimeoutMillis;

    private ClientConfiguration(RetryConfiguration retryConfiguration, int connectionTimeoutMillis) {
        this.retryConfiguration = retryConfiguration;
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    public int getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public static ClientConfigurationBuilder builder() {
        return new ClientConfigurationBuilder();
    }

    public RetryConfiguration getRetryConfiguration() {
        return retryConfiguration;
    }

    public static final class ClientConfigurationBuilder {
        private RetryConfiguration retryConfiguration = RetryConfiguration.SDK_DEFAULT_RETRY_CONFIGURATION;
        private int connectionTimeoutMillis = 10000;

        private ClientConfigurationBuilder() {
        }

        public ClientConfigurationBuilder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        public ClientConfigurationBuilder connectionTimeoutMillis(int connectionTimeoutMillis) {
            this.connectionTimeoutMillis = connectionTimeoutMillis;
            return this;
        }

        public ClientConfiguration build() {
            return new ClientConfiguration(retryConfiguration, connectionTimeoutMillis);
        }
    }
}
