// Stands in for the OCI Java SDK's com.oracle.bmc.http.client.HttpClient: requests to one base URI,
// passed through the registered interceptors, sent with the JDK's java.net.http client.
package com.oracle.bmc.http.client;

import java.net.URI;
import java.util.List;

public final class HttpClient implements AutoCloseable {
    private final URI baseUri;
    private final List<RequestInterceptor> interceptors;
    private final java.net.http.HttpClient jdkClient = java.net.http.HttpClient.newHttpClient();

    HttpClient(URI baseUri, List<RequestInterceptor> interceptors) {
        this.baseUri = baseUri;
        this.interceptors = interceptors;
    }

    public HttpRequest createRequest(Method method) {
        return new HttpRequest(this, method);
    }

    @Override
    public void close() {
        // the JDK client of Java 17 holds nothing to release
    }

    URI baseUri() {
        return baseUri;
    }

    List<RequestInterceptor> interceptors() {
        return interceptors;
    }

    java.net.http.HttpClient jdkClient() {
        return jdkClient;
    }
}
