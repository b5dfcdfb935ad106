// Stands in for the OCI Java SDK's com.oracle.bmc.ClientConfiguration: settings of an SDK client;
// only the retry configuration is kept.
package com.oracle.bmc;

import com.oracle.bmc.retrier.RetryConfiguration;

public final class ClientConfiguration {
    private final RetryConfiguration retryConfiguration;

    private ClientConfiguration(RetryConfiguration retryConfiguration) {
        this.retryConfiguration = retryConfiguration;
    }

    public static ClientConfigurationBuilder builder() {
        return new ClientConfigurationBuilder();
    }

    public RetryConfiguration getRetryConfiguration() {
        return retryConfiguration;
    }

    public static final class ClientConfigurationBuilder {
        private RetryConfiguration retryConfiguration = RetryConfiguration.SDK_DEFAULT_RETRY_CONFIGURATION;

        private ClientConfigurationBuilder() {
        }

        public ClientConfigurationBuilder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        public ClientConfiguration build() {
            return new ClientConfiguration(retryConfiguration);
        }
    }
}
