package oracle.dbtools.jdbc.pools.oci;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.conf.VersionedConfiguration;
import oracle.dbtools.conf.oci.mappers.ConfigurationMapperUtil;
import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.ProcessedConfigurationSettingsLoader;
import oracle.dbtools.ocs.configuration.GlobalConfig;
import oracle.dbtools.ocs.configuration.PoolConfig;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.metadata.MetadataLoaderHelper;

/**
 * A JDBCPoolLocator implementation for pools defined through OCI.
 * <p>
 * This class represents a specific pool mapping defined in an OCI Instance Configuration.
 * It combines settings from GlobalSettings and the PoolConfig.
 * </p>
 */
public class OCIPoolLocator implements JDBCPoolLocator {

    private final DataSourceIdentifier id;
    private final Log log;
    private final PoolConfig poolConfig;
    private final AtomicLoader<Map<String, Object>> processedConfigurationSettings;
    private final VersionedConfiguration settings;


    /**
     * Creates a locator for a pool configuration.
     *
     * @param globalConfig                          The global configuration.
     * @param poolConfig                            The specific pool configuration for this locator.
     * @param entityVersion                         The version entity of the instance configuration.
     * @param configurationContext                  The context for accessing configuration sources.
     * @param processedConfigurationSettingsProvider Provider for connection information.
     */
    public OCIPoolLocator(
           GlobalConfig globalConfig,
           PoolConfig poolConfig,
           HttpEntityVersion entityVersion,
           ConfigurationContext configurationContext,
           ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {

        // Validated first so that a null or non-OCI context fails before any field is set or any
        // configuration is read.
        ensureOciConfigurationContext(configurationContext);

        this.poolConfig = Objects.requireNonNull(poolConfig, "PoolConfig cannot be null.");

        // log is set before buildMergedConfiguration runs, because getGlobalSettings may log a
        // warning through it.
        this.log = configurationContext.log();

        // Config-sourced metadata makes the pool use schema type DIRECT; any other metadata source
        // uses ORDS. Both are REMOTE pools keyed by the pool mapping.
        if (MetadataLoaderHelper.isConfigMetadata(globalConfig.getMetadataSource().getValue())) {
            this.id = DataSourceIdentifier.builder(poolConfig.getMapping())
            .poolType(PoolType.REMOTE)
            .schemaType(SchemaType.DIRECT)
            .build();
        }
        else {
            this.id = DataSourceIdentifier.builder(poolConfig.getMapping())
            .poolType(PoolType.REMOTE)
            .schemaType(SchemaType.ORDS)
            .build();
        }
        this.settings = new VersionedConfiguration(buildMergedConfiguration(configurationContext, poolConfig), entityVersion);
        @SuppressWarnings({ "rawtypes" })
        final ProcessedConfigurationSettingsLoader processedConfigSettingsLoader = new ProcessedConfigurationSettingsLoader(this.settings, processedConfigurationSettingsProvider);
        this.processedConfigurationSettings = new AtomicLoader<>(processedConfigSettingsLoader);
    }

    @Override
    public VersionedConfiguration conf() {
        return settings;
    }

    /**
     * Returns the underlying PoolConfig for this locator.
     *
     * @return The PoolConfig.
     */
    public PoolConfig getPoolConfig() {
        return poolConfig;
    }

    @Override
    public DataSourceIdentifier id() {
        return id;
    }

    @Override
    public JDBCPoolFilter poolFilter() {
        return JDBCPoolFilter.NONE;
    }

    /**
     * Returns the processed configuration settings from the settings loader.
     */
    @Override
    public Map<String, Object> processedConfigurationSettings() {
        return processedConfigurationSettings.get();
    }

    @Override
    public String toString() {
        return "OCIPoolLocator [id=" + id + ", mapping=" + poolConfig.getMapping() + "]";
    }

    /**
     * Builds a merged ConfigurationMap from GlobalSettings and PoolConfig.
     */
    private ConfigurationMap buildMergedConfiguration(ConfigurationContext context, PoolConfig poolConfig) {
        final SecureConfiguration globalSettings = getGlobalSettings(context);
        final SecureConfiguration poolSettings = ConfigurationMapperUtil.map(poolConfig).build();

        // The pool settings are added after the global settings, so where both define a key the
        // pool value is meant to apply.
        return ConfigurationMap.empty().modify()
                .add(globalSettings)
                .add(poolSettings)
                .build();
    }

    private void ensureOciConfigurationContext(final ConfigurationContext configurationContext) {
        Objects.requireNonNull(configurationContext, "ConfigurationContext cannot be null.");
        if (configurationContext.state() != ConfigurationContext.ConfigurationState.OCI) {
            throw new IllegalArgumentException(
                    "OCIPoolLocator requires a ConfigurationContext in the OCI state.");
        }
    }

    /**
     * Loads the global settings from the context.
     * Returns an empty configuration if loading failed.
     */
    protected SecureConfiguration getGlobalSettings(ConfigurationContext context) {
        try {
            return context.globalSettings();
        } catch (final IOException e) {
            log.warning("Could not load global settings, proceeding with empty configuration.");
            return ConfigurationMap.empty();
        }
    }
}
