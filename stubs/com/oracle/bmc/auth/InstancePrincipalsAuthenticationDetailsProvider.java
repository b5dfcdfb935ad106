// Stands in for the OCI Java SDK's com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider.
// Instance principals are issued by the OCI instance metadata service, which this build has no
// client for, so building one fails with an explanation.
package com.oracle.bmc.auth;

import java.io.InputStream;

/**
 * Refuses every use: the builder always throws and, unlike the SDK's provider, which fetches and
 * signs with a security token, getKeyId and getPrivateKey throw without a message.
 */
public final class InstancePrincipalsAuthenticationDetailsProvider implements BasicAuthenticationDetailsProvider {

    private InstancePrincipalsAuthenticationDetailsProvider() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getKeyId() {
        throw new IllegalStateException();
    }

    @Override
    public InputStream getPrivateKey() {
        throw new IllegalStateException();
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * @throws IllegalStateException always: no instance metadata service client is available
         */
        public InstancePrincipalsAuthenticationDetailsProvider build() {
            throw new IllegalStateException(
                    "Instance principal authentication is not available; use an OCI configuration file profile instead");
        }
    }
}
