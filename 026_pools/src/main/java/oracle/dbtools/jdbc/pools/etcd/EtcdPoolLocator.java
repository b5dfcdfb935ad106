/*
 * Pool locator built from one decoded etcd mapping, and only for a configuration context in REMOTE
 * state. Its identifier is a REMOTE pool with the ORDS schema type, named from the mapping's pool,
 * container and schema. Its settings combine the context's global settings with the pool's own
 * settings and carry the etcd entity version. Processed settings are computed through an
 * AtomicLoader over those settings. The tenant is either explicit in the mapping or derived from
 * the pool name, and it drives the pool filter.
 */
package oracle.dbtools.jdbc.pools.etcd;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.identifiers.TenantIdentifiers;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.conf.VersionedConfiguration;
import oracle.dbtools.jdbc.pools.JDBCPool;
import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.ProcessedConfigurationSettingsLoader;
import oracle.dbtools.plugin.api.logging.Log;

class EtcdPoolLocator implements JDBCPoolLocator {

    private final DataSourceIdentifier id;

    private final EtcdMapping mapping;

    private final VersionedConfiguration settings;

    private final Log log;
    
    private final AtomicLoader<Map<String, Object>> processedConfigurationSettings;

    public EtcdPoolLocator(EtcdMapping mapping, HttpEntityVersion entityVersion,
            ConfigurationContext configurationContext,
            ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {

        // Runs first so that a non-remote context fails before any field is set.
        validateRemoteConfigurationContext(configurationContext);
        this.mapping = mapping;
        // The mapping must contain a database and pool section, or this dereference throws
        // NullPointerException.
        this.id = DataSourceIdentifier.builder(mapping.database.pool.name)
                .poolType(PoolType.REMOTE)
                .container(mapping.database.container)
                .schemaType(SchemaType.ORDS).schema(mapping.database.schema)
                .build();
        // The log must be set before the settings are combined, because reading the global
        // settings logs through it when that read fails.
        this.log = configurationContext.log();
        this.settings = new VersionedConfiguration(combineGlobalAndPoolConfiguration(configurationContext, mapping), entityVersion);
        // The loader reads the settings field, so it is created only after the settings are built.
        ProcessedConfigurationSettingsLoader processedConfigSettingsLoader = new ProcessedConfigurationSettingsLoader(
				settings, processedConfigurationSettingsProvider);
        this.processedConfigurationSettings = new AtomicLoader<Map<String, Object>>(processedConfigSettingsLoader);
    }

    @Override
    public VersionedConfiguration conf() {
        return settings;
    }
    
    @Override
	public Map<String, Object> processedConfigurationSettings() {
		return processedConfigurationSettings.get();
	}

    @Override
    public DataSourceIdentifier id() {
        return id;
    }

    @Override
    public JDBCPoolFilter poolFilter() {
        // The tenant is recomputed from the mapping on each call; without one the NONE filter is
        // used, otherwise each pool is rebuilt with this tenant.
        TenantIdentifier tenant = tenant(mapping);
        if (tenant == null) {
            return JDBCPoolFilter.NONE;
        }

        return new JDBCPoolFilter() {

            @Override
            public JDBCPool apply(JDBCPool existing) {
                return existing.modify().tenant(tenant).build();
            }
        };
    }

    @Override
    public Optional<TenantIdentifier> tenant() {
        return Optional.ofNullable(tenant(mapping));
    }

    @Override
    public String toString() {
        return "EtcdPoolLocator [id=" + id + ", mapping=" + mapping + "]";
    }


    /**
     * An explicit tenant wins; otherwise the pool name is cut at its last dash. For example
     * "acme-pool1" gives "acme", "acme-eu-pool" gives "acme-eu", and "acme" stays "acme". The pool
     * name must be non-null when no tenant is set.
     */
    private TenantIdentifier tenant(EtcdMapping mapping) {
        String explicit = mapping.database.pool.tenant;
        if (explicit == null) {
            String implicit = mapping.database.pool.name;
            int dash = implicit.lastIndexOf('-');
            if (dash != -1) {
                String prefix = implicit.substring(0, dash);
                return TenantIdentifiers.valueOf(prefix);
            } else {
                return TenantIdentifiers.valueOf(implicit);
            }
        } else {
            return TenantIdentifiers.valueOf(explicit);
        }
    }

    /**
     * An IOException while reading global settings is logged as a warning and replaced by empty
     * settings, so construction still succeeds.
     */
    private SecureConfiguration getGlobalSettingsFromConfigurationContext(ConfigurationContext configurationContext) {
        try {
            return configurationContext.globalSettings();
        } catch (IOException e) {
            log.warning(e);
            return ConfigurationMap.empty();
        }
    }

    private ConfigurationMap combineGlobalAndPoolConfiguration(ConfigurationContext configurationContext,
            EtcdMapping mapping) {
        SecureConfiguration globalSettings = getGlobalSettingsFromConfigurationContext(configurationContext);
        SecureConfiguration poolSettings = mapping.database.pool.settings;
        ConfigurationMap settings;
        // Pool settings are added after the global ones; when the pool has none, only global
        // settings are used.
        if (poolSettings != null) {
            settings = ConfigurationMap.empty().modify().add(globalSettings).add(poolSettings).build();
        } else {
            settings = ConfigurationMap.empty().modify().add(globalSettings).build();
        }
        return settings;
    }

    /**
     * Only REMOTE passes; any other state raises IllegalArgumentException, and a null state raises
     * NullPointerException.
     */
    private void validateRemoteConfigurationContext(ConfigurationContext configurationContext) {
        switch (Objects.requireNonNull(configurationContext.state())) {
        case REMOTE:
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

}
