package oracle.dbtools.jdbc.pools.oci;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.conf.oci.OCIConfiguration;
import oracle.dbtools.jdbc.pools.JDBCPoolEnumerator;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMappingLoaderBase;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.ocs.configuration.GlobalConfig;
import oracle.dbtools.ocs.configuration.OrdsConfig;
import oracle.dbtools.ocs.configuration.PoolConfig;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.JDBCDataSourceLoader;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

/**
 * Supplies a TenantMapping based on an ORDS Instance Configuration obtained
 * through OCI.
 */
@Provides
@ApplicationScoped
@Priority(1003)
public class OCITenantMappingLoader extends JDBCTenantMappingLoaderBase implements TenantMappingLoader, JDBCDataSourceLoader, JDBCPoolEnumerator {

    private final ConfigurationContext configurationContext;
    private final OCIConfiguration ociConfiguration;
    private final ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider;

    @Inject
    public OCITenantMappingLoader(final Log log,
                                   final JDBCTenantMappings mappings,
                                  @Optional final OCIConfiguration ociConfiguration,
                                  final ConfigurationContext configurationContext,
                                  ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {
        super(log, mappings);
        this.ociConfiguration = ociConfiguration;
        this.configurationContext = configurationContext;
        this.processedConfigurationSettingsProvider=processedConfigurationSettingsProvider;
    }

    /**
     * {@inheritDoc}
     *
     * @param id the TenantMappingIdentifier to find or create a JDBCPoolLocator for.
     * @return a locator representing this mapping, or empty if it cannot be found.
     * @throws IOException if there's a problem during lookup (though current implementation shouldn't typically throw).
     */
    @Override
    public java.util.Optional<JDBCPoolLocator> locator(final TenantMappingIdentifier id) throws IOException {
        // Only the host part of the identifier is used for matching, so path or other parts of the
        // identifier play no role in the lookup.
        final String host = TenantMappingIdentifier.host(id);
        return findLocatorByHost(host);
    }

    /**
     * {@inheritDoc}
     *
     * @return A list containing a JDBCPoolLocator for each pool mapping defined
     *         in the current OCI instance configuration.
     */
    @Override
    public Iterable<JDBCPoolLocator> poolLocators() {
        // Always reads the cached instance configuration; refresh is false, so no fresh fetch is
        // triggered.
        return List.copyOf(getLocatorsFromConfig(false));
    }

    /**
     * Creates a JDBCPoolLocator for a specific pool configuration
     */
    private OCIPoolLocator createSpecificPoolLocator(GlobalConfig globalConfig, PoolConfig poolConfig, String encodedVersion) {
        // The entity version combines the configuration etag with this pool's own update time, so
        // pools in the same configuration can carry distinct versions.
        final HttpEntityVersion entityVersion = new HttpEntityVersion(encodedVersion, poolConfig.getTimeUpdated().toInstant());
        return new OCIPoolLocator(
                globalConfig,
                poolConfig,
                entityVersion,
                configurationContext,
                processedConfigurationSettingsProvider);
    }

    /**
     * Retrieves all pool mappings from the instance configuration and creates
     * a locator for each one.
     *
     * @param refresh Whether to refresh the configuration before retrieving pool mappings
     * @return A list of locators, one for each pool mapping
     */
    private List<OCIPoolLocator> getLocatorsFromConfig(boolean refresh) {
        // Null, missing configuration or no pools all yield an empty list; only the last two are
        // logged.
        if (ociConfiguration == null) {
            return Collections.emptyList();
        }

        // refresh selects between fetching the latest configuration and using the current one.
        // Every caller shown passes false.
        final OrdsConfig instanceConfig = refresh
                ? ociConfiguration.getLatestInstanceConfiguration()
                : ociConfiguration.getInstanceConfiguration();

        if (instanceConfig == null) {
            log().warning("OCI Instance Configuration not found.");
            return Collections.emptyList();
        }

        final List<PoolConfig> poolConfigMappings = instanceConfig.getPools();
        if (poolConfigMappings == null || poolConfigMappings.isEmpty()) {
            log().warning("No OCI pool mappings defined in instance configuration.");
            return Collections.emptyList();
        }

        // Create a locator for each pool mapping in the configuration
        final List<OCIPoolLocator> locators = new ArrayList<>(poolConfigMappings.size());
        for (final PoolConfig mapping : poolConfigMappings) {
            final OCIPoolLocator createdLocator = createSpecificPoolLocator(
                    instanceConfig.getGlobal(),
                    mapping,
                    instanceConfig.getEtag());
            locators.add(createdLocator);
        }

        // Returned immutable, so callers cannot alter the list of locators.
        return List.copyOf(locators);
    }

    public java.util.Optional<JDBCPoolLocator> findLocatorByHost(final String host) {
        // The host is matched against each pool's mapping in the instance configuration
        if (host == null || host.isEmpty()) {
            return java.util.Optional.empty();
        }

        // The host must equal the mapping exactly, with case sensitive matching. If several pools
        // share a mapping, the first one in configuration order wins.
        return getLocatorsFromConfig(false).stream()
                .filter(locator -> locator.getPoolConfig().getMapping().equals(host))
                .map(JDBCPoolLocator.class::cast)
                .findFirst();
    }
}
