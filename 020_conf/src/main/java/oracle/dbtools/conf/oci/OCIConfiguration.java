package oracle.dbtools.conf.oci;

import com.github.benmanes.caffeine.cache.CacheLoader;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.oracle.bmc.http.client.HttpClient;
import com.oracle.bmc.http.client.HttpRequest;
import com.oracle.bmc.http.client.HttpResponse;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.client.jersey.JerseyHttpProvider;
import com.oracle.bmc.http.signing.RequestSigningFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.HasOverrides;
import oracle.dbtools.conf.oci.mappers.ConfigurationMapperUtil;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.ocs.configuration.OCIConfig;
import oracle.dbtools.ocs.configuration.OrdsConfig;
import oracle.dbtools.ocs.configuration.OrdsConfigurationFactory;
import oracle.dbtools.ocs.configuration.ValidationResult;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A SecureConfiguration implementation that reads configurations
 * stored on OCI and caches them.
 * The cached instance configuration is only replaced when OCI reports, via its ETag,
 * that the stored configuration has changed. Checking for changes involves calls over the network.
 */
public class OCIConfiguration implements SecureConfiguration, HasOverrides {

    private final HttpClient client;
    private final LoadingCache<String, OrdsConfig> configCache;
    private final SecureConfiguration conf;
    private final Log log;
    private final SecureConfiguration overrides;
    private static final String CONFIG_ID = "OCI_Config";

    /**
     * Fetches the whole configuration document with one GET. The cache key is ignored, so every
     * key loads the same document.
     */
    class OCIConfigurationLoader implements CacheLoader<String, OrdsConfig> {
        @Override
        public OrdsConfig load(String key) throws Exception {
            StringBuilder jsonBody = new StringBuilder();
            HttpRequest request = client.createRequest(Method.GET).header("accepts", "application/json");
            HttpResponse response = request.execute().toCompletableFuture().get();
            // The body is joined line by line without the line breaks, which is harmless for the
            // JSON parse that follows.
            InputStream responseBody = (InputStream) response.streamBody().toCompletableFuture().get();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody,
                    StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonBody.append(line);
                }
            }
            ValidationResult instanceConfigValidationResult = OrdsConfigurationFactory.createOrdsConfiguration(jsonBody.toString(), true);
            // Validation errors are only logged. Loading fails only when no configuration object
            // could be built.
            if(!instanceConfigValidationResult.getErrors().isEmpty()) {
                log.warning("Validation errors occurred while loading instance configuration");
                instanceConfigValidationResult.getErrors().forEach(log::warning);
            }
            OCIConfig config = instanceConfigValidationResult.getConfig();
            if(config == null) {
                log.warning("Issue deserializing instance configuration");
                throw new Exception("Issue deserializing instance configuration");
            }
            ((OrdsConfig) config).setEtag(response.header("ETag"));
            return (OrdsConfig) config;
        }
    }

    /**
     * Loads instance configuration from OCI API Gateway into a configuration map.
     *
     * @param log                  A Log instance to print errors or other useful information
     * @param overrides            Overrides to use that will override any global configuration
     * @param requestSigningFilter A filter for signing requests. If null, no HTTP client is created.
     * @param baseURI              The base URI of the OCI API Gateway
     * @param configOCID           The OCID of the OCI configuration document
     * @throws IOException If any issues occur loading the initial instance configuration
     */
    public OCIConfiguration(Log log, SecureConfiguration overrides, RequestSigningFilter requestSigningFilter, URI baseURI, String configOCID) throws IOException {
        this.log = Objects.requireNonNull(log, "Log cannot be null");
        this.overrides = Objects.requireNonNull(overrides, "Overrides SecureConfiguration cannot be null");
        ConfigurationMap.Builder globalConfiguration;
        HttpClient client = null;
        OCIConfigurationLoader loader = null;
        OrdsConfig loadedInstanceConfig;
        // Without a signing filter the client stays null, so the initial load in this constructor,
        // and any later reload or staleness check, cannot make a request.
        if (requestSigningFilter != null) {
            String targetUrl = baseURI.toString() + "/20230222/databaseToolsDatabaseApiGatewayConfigs/" + configOCID + "/content";
            client = JerseyHttpProvider.getInstance().newBuilder().registerRequestInterceptor(1000, requestSigningFilter).baseUri(URI.create(targetUrl)).build();
        }
        loader = new OCIConfigurationLoader();
        this.client = client;
        this.configCache = Caffeine.newBuilder().maximumSize(10).build(loader);
        // Load initial instance configuration
        loadedInstanceConfig = configCache.get(CONFIG_ID);
        if(loadedInstanceConfig == null){
            throwCannotLoadConfigurationError(null);
        }
        log.info("OCI instance configuration has been successfully read.");
        // Create underlying map for the configuration
        globalConfiguration = ConfigurationMapperUtil.map(loadedInstanceConfig.getGlobal())
                .add("ocid", configOCID);
        // Built once. Later reloads of the instance configuration do not change the values
        // returned by get and related methods.
        this.conf = ConfigurationMapperUtil.addOverridesConf(globalConfiguration, overrides);
    }

    void throwCannotLoadConfigurationError(Exception e) throws IOException {
        String cause = e != null ? e.getMessage(): "";
        log.severe("Failed to load instance configuration from OCI. Cause: " + cause);
        throw new IOException("Failed to load instance configuration from OCI", e);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        OCIConfiguration other = (OCIConfiguration) obj;
        return Objects.equals(this.overrides, other.overrides) &&
                Objects.equals(this.conf, other.conf);
    }

    @Override
    public String get(final String name) {
        return conf.get(name);
    }

    @Override
    public String get(final String name, final String defaultValue) {
        return conf.get(name, defaultValue);
    }

    /**
     * Gets the cached instance configuration, loading it if it is not in the cache.
     *
     * @return The instance configuration that was used in this SecureConfiguration implementation
     */
    public OrdsConfig getInstanceConfiguration() {
        return configCache.get(CONFIG_ID);
    }

    /**
     * Gets the latest instance configuration. If the cached configuration is stale, it is evicted
     * and re-loaded. Calling this method involves requests over the network.
     *
     * @return The most recent instance configuration that was used in this SecureConfiguration implementation
     */
    public OrdsConfig getLatestInstanceConfiguration() {
        // isStale makes a network request; on a detected change the entry is dropped so the
        // following get triggers a fresh load.
        if(isStale()) {
            configCache.invalidate(CONFIG_ID);
        }
        return getInstanceConfiguration();
    }

    @Override
    public String getPassword(final String name) {
        return conf.getPassword(name);
    }


    @Override
    public TextSecret getSecret(String name) {
        return conf.getSecret(name);
    }

    @Override
    public TextOrTextSecret getTextOrTextSecret(String name) {
        return conf.getTextOrTextSecret(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(overrides, conf);
    }

    /**
     * Sends a request to OCI to determine whether the instance configuration
     * is stale (different from what is on OCI).
     * @return true if the configuration WAS stale, otherwise false
     */
    public boolean isStale() {
        try {
            final String currentEtag = getInstanceConfiguration().getEtag();

            HttpRequest request = client.createRequest(Method.GET)
                    .header("accepts", "application/json")
                    .header("if-none-match", currentEtag);
            try (HttpResponse response = request.execute().toCompletableFuture().get()) {

            // 304 Not Modified means the stored ETag still matches.
            if (response.status() == 304) {
                return false;
            }
            List<String> etags = response.headers().get("ETag");
            // A response without an ETag header cannot be compared, so it counts as not stale.
            if (etags == null) {
                return false;
            }
            String responseEtag = etags.stream().findFirst().orElse(null);
            if(responseEtag == null) {
                return false;
            }
            return !responseEtag.equals(currentEtag);
            }

        } catch (ExecutionException | InterruptedException ignored) {
        }
        return false;
    }

    @Override
    public SecureConfiguration overrides() {
        return overrides;
    }

    @Override
    public Iterable<String> propertyNames() {
        return conf.propertyNames();
    }

    @Override
     public Map<String, TextOrTextSecret> toMap() {
        return conf.toMap();
    }
}
