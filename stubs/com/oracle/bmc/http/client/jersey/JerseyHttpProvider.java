// Stands in for the OCI Java SDK's com.oracle.bmc.http.client.jersey.JerseyHttpProvider; the
// clients it builds use the JDK's java.net.http client.
package com.oracle.bmc.http.client.jersey;

import com.oracle.bmc.http.client.HttpClientBuilder;

public final class JerseyHttpProvider {
    private static final JerseyHttpProvider INSTANCE = new JerseyHttpProvider();

    private JerseyHttpProvider() {
    }

    public static JerseyHttpProvider getInstance() {
        return INSTANCE;
    }

    public HttpClientBuilder newBuilder() {
        return new HttpClientBuilder();
    }
}
