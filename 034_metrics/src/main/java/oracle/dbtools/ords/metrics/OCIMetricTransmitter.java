/*
 * Turns metric records into OCI Monitoring post-metric-data requests and sends them through one
 * MonitoringClient built in the constructor. The constructor picks the authentication provider,
 * points the client at the ingestion endpoint and, when no compartment is given, reads instance
 * metadata to derive the compartment and add availability-domain and fault-domain dimensions. Both
 * send overloads and sendGroup build MetricDataDetails lists; send(List) and sendGroup split them
 * into batches of at most POST_STREAM_MAX before calling post. post logs failures and adds them to
 * failCount instead of throwing. Dimension maps start from one shared base map and are copied only
 * when per-metric keys are added.
 */
package oracle.dbtools.ords.metrics;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider;
import com.oracle.bmc.monitoring.MonitoringClient;
import com.oracle.bmc.monitoring.model.Datapoint;
import com.oracle.bmc.monitoring.model.MetricDataDetails;
import com.oracle.bmc.monitoring.model.PostMetricDataDetails;
import com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails;
import com.oracle.bmc.monitoring.requests.PostMetricDataRequest;
import com.oracle.bmc.monitoring.responses.PostMetricDataResponse;
import com.oracle.bmc.retrier.RetryConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Post custom metrics with OCI MonitoringClient SDK
 *
 */
public class OCIMetricTransmitter implements MetricTransmitter
{
    private static final Logger log = LoggerFactory.getLogger(OCIMetricTransmitter.class);

    static final String DEFAULT_RESOURCE_GROUP = "ords";
    static final String DIMENSION_PDB = "pdb";
    static final String DIMENSION_PATH = "path";
    static final String DIMENSION_POOL = "pool";
    static final String DIMENSION_HOST = "host";
    static final String DIMENSION_AD = "availabilityDomain";
    static final String DIMENSION_FD = "faultDomain";
    /**
     * Upper bound on MetricDataDetails entries per post request; larger lists are split into
     * batches of this size.
     */
    static final int POST_STREAM_MAX = 50;

    private final MonitoringClient monitoringClient;
    private final String compartment;
    private final String namespace;
    private final String resource;
    /**
     * True only when the compartment came from instance metadata; only then is a pdb dimension
     * attached to request metrics.
     */
    private final boolean hasTenant;
    /**
     * True when no resource group was given, letting sendGroup use each group's own name instead
     * of DEFAULT_RESOURCE_GROUP.
     */
    private final boolean useDefaultResourceGroup;

    /**
     * Base dimensions shared by all metrics: host always, plus availability domain and fault
     * domain in metadata mode. It is returned as is when no extra dimension applies, so it must
     * not be modified after construction.
     */
    private final Map<String, String> dimensions = new HashMap<>();
    /**
     * Running total of metrics that failed to post, from thrown exceptions and from failures
     * reported in responses; it is never reset.
     */
    private long failCount;

    /**
     * Create OCI metric transmitter
     *
     * @param compartment Compartment OCID
     * @param namespace Metric namespace
     * @param resource Resource group name
     * @throws IOException oci client initialization failed
     */
    public OCIMetricTransmitter(String compartment,
                                String namespace,
                                String resource,
                                String host,
                                String authProfile
                                ) throws IOException
    {
        // A non-null profile selects config-file authentication; otherwise instance principals are
        // used, which needs the process to run on an OCI instance.
        AbstractAuthenticationDetailsProvider authProvider = authProfile != null ?
            new ConfigFileAuthenticationDetailsProvider(authProfile) :
            InstancePrincipalsAuthenticationDetailsProvider.builder().build();
        monitoringClient = MonitoringClient.builder()
            .configuration(ClientConfiguration.builder().retryConfiguration(RetryConfiguration.SDK_DEFAULT_RETRY_CONFIGURATION).build())
            .build(authProvider);
        // Metric data is posted to the ingestion endpoint, so the "telemetry" part of the client's
        // default endpoint is rewritten to "telemetry-ingestion".
        monitoringClient.setEndpoint(monitoringClient.getEndpoint().replace("telemetry", "telemetry-ingestion"));

        // A null compartment switches to instance metadata, which then supplies the compartment,
        // the tenant flag and the extra dimensions.
        boolean useInstanceMetadata = (compartment == null);
        InstanceInfo instanceInfo = useInstanceMetadata ? InstanceMetadata.collect() : null;

        this.compartment = (useInstanceMetadata ? getT2CompartmentId(instanceInfo) : compartment);
        this.namespace = namespace;
        this.resource = (resource == null ? DEFAULT_RESOURCE_GROUP : resource);
        this.useDefaultResourceGroup = (resource == null);
        this.hasTenant = useInstanceMetadata;

        dimensions.put(DIMENSION_HOST, host);
        if (useInstanceMetadata) {
            dimensions.put(DIMENSION_AD, instanceInfo.ociAdName);
            dimensions.put(DIMENSION_FD, getFaultDomainId(instanceInfo));
        }
    }

    public long getFailCount() {
        return failCount;
    }

    /**
     * Send metrics
     */

    @Override
    public void send(List<MetricDataCount> data)
    {
        // Returns early so an empty list never produces an empty post request.
        if (data.isEmpty()) {
            return;
        }

        // Records are grouped by their (pdb, path, name) triple, and each group becomes one
        // MetricDataDetails carrying all its datapoints. For example, three "requests" records for
        // pdb A and one for pdb B give two entries, the first with three datapoints.
        List<MetricDataDetails> details = data.stream().collect(Collectors.groupingBy(PDBName::new))
            .entrySet().stream().map(e -> MetricDataDetails.builder()
            .compartmentId(compartment)
            .namespace(namespace)
            .resourceGroup(resource)
            .name(e.getKey().name)
            .datapoints(e.getValue().stream().map(dp -> Datapoint.builder()
                .timestamp(new Date(dp.getTimestamp()))
                .count(dp.getCount())
                .value(dp.getValue())
                .build()).collect(Collectors.toList()))
            .dimensions(getRequestDimensions(e.getKey().pdb, e.getKey().path))
            .build()
        ).collect(Collectors.toList());

        // Lists are sent in slices of POST_STREAM_MAX; 120 entries become posts of 50, 50 and 20.
        if (details.size() <= POST_STREAM_MAX) {
            post(details);
        } else {
            for (int i = 0; i < details.size(); i += POST_STREAM_MAX) {
                post(details.subList(i, Math.min(i + POST_STREAM_MAX, details.size())));
            }
        }
    }

    @Override
    public void sendGroup(List<GroupMetricData> metricDataList) {
        List<MetricDataDetails> metrics = new ArrayList<>();
        // One timestamp is taken per call, so every metric in the batch shares it.
        Date timestamp = new Date();
        for (GroupMetricData g : metricDataList) {
            metrics.add(MetricDataDetails.builder()
                .compartmentId(compartment)
                .namespace(namespace)
                .resourceGroup(useDefaultResourceGroup ? g.group() : resource)
                .name(g.name())
                .dimensions(getPoolDimensions(g.dimension()))
                .datapoints(List.of(Datapoint.builder()
                    .value((double) g.value())
                    .timestamp(timestamp)
                    .count(1)
                    .build()))
                .build());
            // Posts as soon as a batch is full and clears the list after post returns, so each
            // request holds at most POST_STREAM_MAX entries; the remainder is posted after the
            // loop.
            if (metrics.size() >= POST_STREAM_MAX) {
                post(metrics);
                metrics.clear();
            }
        }
        if (!metrics.isEmpty()) {
            post(metrics);
        }
    }

    /**
     * Send single metric
     *
     * @param data metric
     */
    @Override
    public void send(MetricDataCount data)
    {
        // Posts one metric in its own request; unlike the list overload it neither groups nor
        // batches.
        List<MetricDataDetails> details = Collections.singletonList(MetricDataDetails.builder()
            .compartmentId(compartment)
            .namespace(namespace)
            .resourceGroup(resource)
            .name(data.getName())
            .datapoints(Collections.singletonList(Datapoint.builder().timestamp(new Date(data.getTimestamp()))
                .count(data.getCount())
                .value(data.getValue())
                .build()))
            .dimensions(getRequestDimensions(data.getPDB(), data.getPath()))
            .build()
        );
        post(details);
    }

    /**
     * Post metric data to the server
     * @param details a list of MetricDataDetails
     */
    private void post(List<MetricDataDetails> details)
    {
        PostMetricDataRequest request = PostMetricDataRequest.builder()
            .postMetricDataDetails(PostMetricDataDetails.builder().metricData(details).build())
            .build();
        log.debug("Request: {}", request.toString());
        PostMetricDataResponse response;
        // Any exception marks the whole batch as failed and returns, so callers keep running after
        // network or service errors.
        try {
            response = monitoringClient.postMetricData(request);
        } catch (Exception e) {
            log.error("Cannot post metrics: {}", e.toString());
            details.forEach(rec -> log.error("Failed: {}", rec.toString()));
            failCount += details.size();
            return;
        }
        PostMetricDataResponseDetails responseDetails = response.getPostMetricDataResponseDetails();
        // A request can partly succeed; only the failed count reported by the service is added,
        // and each failed entry is logged.
        if (responseDetails.getFailedMetricsCount() > 0) {
            failCount += responseDetails.getFailedMetricsCount();
            responseDetails.getFailedMetrics().forEach(rec -> log.error("Post metric failed: {}", rec.toString()));
        }
        log.debug("Response [opc-request-id: {}]: {}", response.getOpcRequestId(), response.getPostMetricDataResponseDetails());
    }

    /**
     * Merge dimensions and values
     * @param pdb pdb name
     * @param path request path
     * @return dimensions map for request. Only create temp maps when necessary, otherwise reuse base dimension map
     */
    private Map<String, String> getRequestDimensions(String pdb, String path)
    {
        // A new map is built only when a pdb (in tenant mode) or path must be added; otherwise the
        // shared base map is returned to avoid a copy per metric.
        if ((hasTenant && (pdb != null)) || (path != null)) {
            Map<String, String> myDimensions = new HashMap<>(dimensions);
            if (hasTenant && (pdb != null)) {
                myDimensions.put(DIMENSION_PDB, pdb);
            }
            if (path != null) {
                myDimensions.put(DIMENSION_PATH, path);
            }
            return myDimensions;
        }
        return dimensions;
    }

    /**
     * A null name gives the shared base map; otherwise a copy is made with a pool dimension.
     */
    private Map<String, String> getPoolDimensions(String name) {
        if (name != null) {
            Map<String, String> myDimensions = new HashMap<>(dimensions);
            myDimensions.put(DIMENSION_POOL, name);
            return myDimensions;
        }
        return dimensions;
    }

    /**
     * Shutting down Metric transmitter
     */
    public void close() {
        monitoringClient.close();
    }

    /**
     * Return the compartment OCID of the T2 tenant for the region and realm of the instance
     *
     * @param instance The instance information
     * @return compartment OCID of the T2 tenant
     */
    private String getT2CompartmentId(InstanceInfo instance) {
        // Maps the instance's region and realm to a fixed compartment OCID: the three listed
        // region names take the region1 value, and other regions are chosen by realm key, with
        // unknown realms formatted into the same pattern.
        String region = instance.region;
        String realm = instance.regionInfo.realmKey;
        if (region.equals("r1") || region.equals("sea") || region.equalsIgnoreCase("us-seattle-1")) {
            return "ocid1.compartment.region1..COMPARTMENT_ID_PLACEHOLDER";
        }
        return switch (realm) {
            case "oc1" -> "ocid1.compartment.oc1..COMPARTMENT_ID_PLACEHOLDER";
            case "oc2" -> "ocid1.compartment.oc2..COMPARTMENT_ID_PLACEHOLDER";
            case "oc3" -> "ocid1.compartment.oc3..COMPARTMENT_ID_PLACEHOLDER";
            case "oc4" -> "ocid1.compartment.oc4..COMPARTMENT_ID_PLACEHOLDER";
            default -> String.format("ocid1.compartment.%s..COMPARTMENT_ID_PLACEHOLDER", realm);
        };
    }

    private String getFaultDomainId(InstanceInfo instance) {
        // Strips the 13-character "FAULT-DOMAIN-" prefix, so "FAULT-DOMAIN-2" becomes "2"; any
        // other value yields an empty string.
        return instance.faultDomain.startsWith("FAULT-DOMAIN-") ? instance.faultDomain.substring(13) : "";
    }

    /**
     * Grouping key used by send(List); equals and hashCode cover pdb, path and name with null-safe
     * comparison, so records with null pdb or path still group together.
     */
    static class PDBName {
        final String pdb;
        final String path;
        final String name;
        PDBName(MetricDataCount m) {
            pdb = m.getPDB();
            path = m.getPath();
            name = m.getName();
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PDBName that = (PDBName) o;
            return Objects.equals(pdb, that.pdb) && Objects.equals(path, that.path)
                && Objects.equals(name, that.name);
        }
        @Override
        public int hashCode() {
            return Objects.hash(pdb, path, name);
        }
    }
}
