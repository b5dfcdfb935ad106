// Stands in for the OCI Java SDK's com.oracle.bmc.monitoring.MonitoringClient; only posting metric
// data (POST {endpoint}/20180401/metrics) is carried. Requests are signed by the RequestSigningFilter
// stand-in, sent with the JDK's HTTP client and tried again as the client's RetryConfiguration says.
package com.oracle.bmc.monitoring;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.ExecutionException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.client.HttpClient;
import com.oracle.bmc.http.client.HttpResponse;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.client.jersey.JerseyHttpProvider;
import com.oracle.bmc.http.signing.RequestSigningFilter;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails;
import com.oracle.bmc.monitoring.requests.PostMetricDataRequest;
import com.oracle.bmc.monitoring.responses.PostMetricDataResponse;
import com.oracle.bmc.retrier.RetryConfiguration;

public class MonitoringClient implements AutoCloseable {
    private static final String SERVICE = "monitoring";
    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final RequestSigningFilter signer;
    private final RetryConfiguration retry;
    private String endpoint;
    private HttpClient client;
    private String clientEndpoint;

    private MonitoringClient(RequestSigningFilter signer, RetryConfiguration retry, String endpoint) {
        this.signer = signer;
        this.retry = retry;
        this.endpoint = endpoint;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public synchronized void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * @throws BmcException when the service refuses the post, or cannot be reached (status -1),
     *                      after the attempts the retry configuration allows
     */
    public PostMetricDataResponse postMetricData(PostMetricDataRequest request) {
        byte[] body;
        try {
            body = JSON.writeValueAsBytes(request.getPostMetricDataDetails());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        for (int attempt = 1; ; attempt++) {
            try {
                return post(body);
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
                throw new BmcException(-1, SERVICE, "Interrupted while waiting to retry", null, e);
            }
        }
    }

    private PostMetricDataResponse post(byte[] body) {
        HttpResponse response;
        try {
            response = client().createRequest(Method.POST)
                    .header("content-type", "application/json")
                    .header("accept", "application/json")
                    .body(body)
                    .execute().toCompletableFuture().get();
        } catch (ExecutionException e) {
            throw new BmcException(-1, SERVICE, String.valueOf(e.getCause()), null, e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BmcException(-1, SERVICE, "Interrupted", null, e);
        }
        String requestId = response.header("opc-request-id");
        try (InputStream in = response.streamBody().toCompletableFuture().get()) {
            if (response.status() / 100 != 2) {
                JsonNode error = JSON.readTree(in);
                String code = error == null ? null : error.path("code").asText(null);
                String message = error == null ? null : error.path("message").asText(null);
                throw new BmcException(response.status(), code == null ? SERVICE : code,
                        message == null ? "HTTP " + response.status() : message, requestId);
            }
            return new PostMetricDataResponse(requestId, JSON.readValue(in, PostMetricDataResponseDetails.class));
        } catch (IOException | ExecutionException e) {
            throw new BmcException(response.status(), SERVICE, "Unreadable response: " + e, requestId, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BmcException(-1, SERVICE, "Interrupted", requestId, e);
        }
    }

    private synchronized HttpClient client() {
        if (endpoint == null) {
            throw new IllegalStateException("No endpoint: the authentication details name no region");
        }
        if (client == null || !endpoint.equals(clientEndpoint)) {
            if (client != null) {
                client.close();
            }
            client = JerseyHttpProvider.getInstance().newBuilder()
                    .baseUri(URI.create(endpoint + "/20180401/metrics"))
                    .registerRequestInterceptor(0, signer)
                    .build();
            clientEndpoint = endpoint;
        }
        return client;
    }

    @Override
    public synchronized void close() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    public static final class Builder {
        private ClientConfiguration configuration = ClientConfiguration.builder().build();

        private Builder() {
        }

        public Builder configuration(ClientConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        /**
         * The endpoint is the one the system property oci.endpoint names, else the telemetry service
         * of the provider's region, when the provider names one (a configuration file profile does).
         */
        public MonitoringClient build(AbstractAuthenticationDetailsProvider provider) {
            if (!(provider instanceof BasicAuthenticationDetailsProvider)) {
                throw new IllegalArgumentException("Requests cannot be signed with " + provider);
            }
            String endpoint = System.getProperty(RegionalClientBuilder.ENDPOINT_PROPERTY) != null
                    ? System.getProperty(RegionalClientBuilder.ENDPOINT_PROPERTY)
                    : provider instanceof ConfigFileAuthenticationDetailsProvider
                    && ((ConfigFileAuthenticationDetailsProvider) provider).getRegion() != null
                    ? ((ConfigFileAuthenticationDetailsProvider) provider).getRegion().endpoint("telemetry")
                    : null;
            return new MonitoringClient(RequestSigningFilter.fromAuthProvider((BasicAuthenticationDetailsProvider) provider),
                    configuration.getRetryConfiguration(), endpoint);
        }
    }
}
