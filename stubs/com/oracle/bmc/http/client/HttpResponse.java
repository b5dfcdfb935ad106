// Stands in for the OCI Java SDK's com.oracle.bmc.http.client.HttpResponse, over a response of the
// JDK's java.net.http client.
package com.oracle.bmc.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

public final class HttpResponse implements AutoCloseable {
    private final java.net.http.HttpResponse<InputStream> response;

    HttpResponse(java.net.http.HttpResponse<InputStream> response) {
        this.response = response;
    }

    public int status() {
        return response.statusCode();
    }

    /** @return the first value of the header, or null */
    public String header(String name) {
        return response.headers().firstValue(name).orElse(null);
    }

    /** @return the headers, by name; lookups ignore case */
    public Map<String, List<String>> headers() {
        return response.headers().map();
    }

    public CompletionStage<InputStream> streamBody() {
        return CompletableFuture.completedFuture(response.body());
    }

    /** Closes the body, which gives the connection back; a failure to close is ignored. */
    @Override
    public void close() {
        try {
            response.body().close();
        } catch (IOException ignored) {
        }
    }
}
