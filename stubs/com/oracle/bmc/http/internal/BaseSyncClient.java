// Stands in for the OCI Java SDK's com.oracle.bmc.http.internal.BaseSyncClient: the common part of
// the stand-in service clients. Requests are JSON over HTTPS, signed by the RequestSigningFilter
// stand-in, sent with the JDK's HTTP client and tried again as the client's RetryConfiguration
// says; an error answer becomes a BmcException with the service's code and message.
package com.oracle.bmc.http.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.http.client.HttpClientBuilder;
import com.oracle.bmc.http.client.HttpRequest;
import com.oracle.bmc.http.client.HttpResponse;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.signing.RequestSigningFilter;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.retrier.RetryConfiguration;

public abstract class BaseSyncClient implements AutoCloseable {
    protected static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final String service;
    private final RequestSigningFilter signer;
    private final RetryConfiguration retry;
    private volatile String endpoint;

    protected BaseSyncClient(String service, String endpoint, ClientConfiguration configuration,
            AbstractAuthenticationDetailsProvider provider) {
        if (!(provider instanceof BasicAuthenticationDetailsProvider)) {
            throw new IllegalArgumentException("Requests cannot be signed with " + provider);
        }
        this.service = service;
        this.endpoint = endpoint;
        this.signer = RequestSigningFilter.fromAuthProvider((BasicAuthenticationDetailsProvider) provider);
        this.retry = configuration == null ? RetryConfiguration.SDK_DEFAULT_RETRY_CONFIGURATION : configuration.getRetryConfiguration();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void close() {
        // each call uses its own JDK client; nothing is held
    }

    /**
     * @param method the HTTP method
     * @param path   the path under the endpoint, its parts already escaped
     */
    protected Call call(Method method, String path) {
        return new Call(method, path);
    }

    /** Escapes one part of a path. */
    protected static String part(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** A request being prepared. */
    protected final class Call {
        private final Method method;
        private final String path;
        private final StringBuilder query = new StringBuilder();
        private final Map<String, String> headers = new LinkedHashMap<>();
        private byte[] body;

        private Call(Method method, String path) {
            this.method = method;
            this.path = path;
        }

        /** Adds a query parameter, unless the value is null. */
        public Call query(String name, Object value) {
            if (value != null) {
                query.append(query.length() == 0 ? '?' : '&').append(part(name)).append('=').append(part(value.toString()));
            }
            return this;
        }

        /** Sets a header, unless the value is null. */
        public Call header(String name, Object value) {
            if (value != null) {
                headers.put(name, value.toString());
            }
            return this;
        }

        /** Sends the object as JSON. */
        public Call json(Object value) {
            try {
                body = JSON.writeValueAsBytes(value);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            headers.putIfAbsent("content-type", "application/json");
            return this;
        }

        /** Sends the stream's bytes. */
        public Call body(InputStream in) {
            try {
                body = in == null ? new byte[0] : in.readAllBytes();
            } catch (IOException e) {
                throw new BmcException(-1, service, "The request body cannot be read: " + e.getMessage(), null, e);
            }
            headers.putIfAbsent("content-type", "application/octet-stream");
            return this;
        }

        /**
         * @throws BmcException for an error answer, or when the service cannot be reached (status
         *                      -1), after the attempts the retry configuration allows
         */
        public Response execute() {
            if (endpoint == null) {
                throw new IllegalStateException("No endpoint for the " + service + " service: no region is known");
            }
            for (int attempt = 1; ; attempt++) {
                try {
                    return send();
                } catch (BmcException e) {
                    boolean retriable = e.getStatusCode() == -1 || retry.isRetriable(e.getStatusCode());
                    if (!retriable || attempt >= retry.getMaxAttempts()) {
                        throw e;
                    }
                }
                try {
                    Thread.sleep(retry.getDelayMillis(attempt));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new BmcException(-1, service, "Interrupted while waiting to retry", null, e);
                }
            }
        }

        private Response send() {
            URI uri = URI.create(endpoint + path + query);
            HttpRequest request = new HttpClientBuilder().baseUri(uri).registerRequestInterceptor(0, signer).build()
                    .createRequest(method).header("accept", "application/json");
            headers.forEach(request::header);
            if (body != null) {
                request.body(body);
            }
            HttpResponse response;
            InputStream in;
            try {
                response = request.execute().toCompletableFuture().get();
                in = response.streamBody().toCompletableFuture().get();
            } catch (ExecutionException e) {
                throw new BmcException(-1, service, String.valueOf(e.getCause()), null, e.getCause());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new BmcException(-1, service, "Interrupted", null, e);
            }
            String requestId = response.header("opc-request-id");
            if (response.status() / 100 != 2 && response.status() != 304) {
                String code = null;
                String message = null;
                try (InputStream error = in) {
                    JsonNode node = JSON.readTree(error);
                    code = node == null ? null : node.path("code").asText(null);
                    message = node == null ? null : node.path("message").asText(null);
                } catch (IOException e) {
                    // an answer that is not JSON: the status tells the error
                }
                throw new BmcException(response.status(), code == null ? service : code,
                        message == null ? "HTTP " + response.status() : message, requestId);
            }
            return new Response(response, in);
        }
    }

    /** An answer of the service. */
    protected static final class Response {
        private final HttpResponse response;
        private final InputStream body;

        private Response(HttpResponse response, InputStream body) {
            this.response = response;
            this.body = body;
        }

        public int status() {
            return response.status();
        }

        /** @return the first value of the header, or null */
        public String header(String name) {
            return response.header(name);
        }

        /** @return the body, for the caller to close */
        public InputStream stream() {
            return body;
        }

        /** Reads the JSON body as the type; null for an empty body. */
        public <T> T json(Class<T> type) {
            return json(JSON.getTypeFactory().constructType(type));
        }

        /** Reads the JSON array body as a list of the type. */
        public <T> List<T> list(Class<T> type) {
            return json(JSON.getTypeFactory().constructCollectionType(List.class, type));
        }

        private <T> T json(JavaType type) {
            try (InputStream in = body) {
                byte[] bytes = in.readAllBytes();
                return bytes.length == 0 ? null : JSON.readValue(bytes, type);
            } catch (IOException e) {
                throw new BmcException(status(), "InvalidResponse", "Unreadable answer: " + e.getMessage(), header("opc-request-id"), e);
            }
        }
    }
}
