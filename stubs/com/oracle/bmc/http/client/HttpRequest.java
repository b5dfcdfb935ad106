// Stands in for the OCI Java SDK's com.oracle.bmc.http.client.HttpRequest: a request of an
// HttpClient, sent with the JDK's java.net.http client after the client's interceptors ran.
package com.oracle.bmc.http.client;

import java.net.URI;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletionStage;

public final class HttpRequest {
    private final HttpClient client;
    private final Method method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[] body;

    HttpRequest(HttpClient client, Method method) {
        this.client = client;
        this.method = method;
    }

    /** Sets a header, replacing its value. */
    public HttpRequest header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest body(byte[] body) {
        this.body = body;
        return this;
    }

    public byte[] body() {
        return body;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public Method method() {
        return method;
    }

    public URI uri() {
        // This is always the client's base URI, so callers put the full path and query into
        // baseUri. The SDK's request builds the URI with appendPathPart and query, which this stub
        // lacks.
        return client.baseUri();
    }

    /** Runs the client's interceptors, then sends the request. */
    public CompletionStage<HttpResponse> execute() {
        for (RequestInterceptor interceptor : client.interceptors()) {
            interceptor.intercept(this);
        }
        java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(uri())
                .method(method.name(), body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            String name = header.getKey();
            // The JDK client sets these itself and refuses them as headers.
            if (!name.equalsIgnoreCase("host") && !name.equalsIgnoreCase("content-length")) {
                request.header(name, header.getValue());
            }
        }
        return client.jdkClient().sendAsync(request.build(), BodyHandlers.ofInputStream()).thenApply(HttpResponse::new);
    }
}
