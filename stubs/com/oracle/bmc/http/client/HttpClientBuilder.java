// Stands in for the OCI Java SDK's com.oracle.bmc.http.client.HttpClientBuilder.
package com.oracle.bmc.http.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class HttpClientBuilder {
    private final Map<Integer, List<RequestInterceptor>> interceptors = new TreeMap<>();
    private URI baseUri;

    public HttpClientBuilder() {
    }

    /** Interceptors run in order of priority, lowest first. */
    public HttpClientBuilder registerRequestInterceptor(int priority, RequestInterceptor interceptor) {
        interceptors.computeIfAbsent(priority, p -> new ArrayList<>()).add(interceptor);
        return this;
    }

    public HttpClientBuilder baseUri(URI baseUri) {
        this.baseUri = baseUri;
        return this;
    }

    public HttpClient build() {
        List<RequestInterceptor> ordered = new ArrayList<>();
        interceptors.values().forEach(ordered::addAll);
        return new HttpClient(baseUri, ordered);
    }
}
