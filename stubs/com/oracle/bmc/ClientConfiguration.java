// Stands in for the OCI Java SDK's com.oracle.bmc.ClientConfiguration: settings of an SDK client;
// only the retry configuration and the connection and read timeouts are kept.
package com.oracle.bmc;

import com.oracle.bmc.retrier.RetryConfiguration;

public final class ClientConfiguration {
    private final RetryConfiguration retryConfiguration;
    private final int connectionTimeoutMillis;
    private final int readTimeoutMillis;

    private ClientConfiguration(RetryConfiguration retryConfiguration, int connectionTimeoutMillis, int readTimeoutMillis) {
        this.retryConfiguration = retryConfiguration;
        this.connectionTimeoutMillis = connectionTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    public int getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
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
        private int readTimeoutMillis = 60000;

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

        public ClientConfigurationBuilder readTimeoutMillis(int readTimeoutMillis) {
            this.readTimeoutMillis = readTimeoutMillis;
            return this;
        }

        public ClientConfiguration build() {
            return new ClientConfiguration(retryConfiguration, connectionTimeoutMillis, readTimeoutMillis);
        }
    }
}
