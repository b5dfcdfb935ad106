/*
 * Builds a JDBC pool locator from a remote mapping response and only accepts a configuration
 * context in the REMOTE state. The constructor derives the pool identifier from the mapping's pool
 * name, container and schema. It also merges global settings with the mapping's pool settings into
 * a versioned configuration. Processed settings are fetched through an AtomicLoader built over
 * that configuration. The tenant comes from the pool's explicit tenant, or failing that from its
 * name, and feeds both tenant() and poolFilter().
 */
package oracle.dbtools.jdbc.pools.remote;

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

class RemotePoolLocator implements JDBCPoolLocator {
	
	private final DataSourceIdentifier id;
	private final RemoteMapping mapping;
	private final VersionedConfiguration settings;
	private final Log log;
	private final AtomicLoader<Map<String, Object>> processedConfigurationSettings;
	
	RemotePoolLocator(final RemoteMapping mapping, final HttpEntityVersion entityVersion,
			final ConfigurationContext configurationContext,
			final ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {
		// Validation runs before any field is set, so a non-REMOTE context fails before any
		// settings are read.
		this.validateRemoteConfigurationContext(configurationContext);
		this.mapping = mapping;
		this.id = DataSourceIdentifier.builder(mapping.database.pool.name)
				.poolType(PoolType.REMOTE)
				.container(mapping.database.container)
				.schemaType(SchemaType.ORDS)
				.schema(mapping.database.schema)
				.build();

		// The log must be assigned before the settings are combined, because the global-settings
		// lookup logs through this.log when it fails.
		this.log = configurationContext.log();
		this.settings = new VersionedConfiguration(
							this.combineGlobalAndPoolConfiguration(configurationContext, mapping), entityVersion);

		final ProcessedConfigurationSettingsLoader processedConfigSettingsLoader = new ProcessedConfigurationSettingsLoader(this.settings, processedConfigurationSettingsProvider);
		// The loader is built over the merged settings, so processed settings always reflect the
		// global-plus-pool configuration.
		this.processedConfigurationSettings = new AtomicLoader<>(processedConfigSettingsLoader);
	}
	
	@Override
	public VersionedConfiguration conf() {
		return this.settings;
	}
	
	@Override
	public Map<String, Object> processedConfigurationSettings() {
		return this.processedConfigurationSettings.get();
	}

	@Override
	public DataSourceIdentifier id() {
		return this.id;
	}
	
	@Override
	public JDBCPoolFilter poolFilter() {
		// The tenant is worked out again on every call rather than stored.
		final TenantIdentifier tenant = this.tenant(this.mapping);
		// With no tenant, pools pass through unchanged; otherwise each pool is rebuilt with the
		// tenant attached.
		if (tenant == null) {
			return JDBCPoolFilter.NONE;
		} else {
			return new JDBCPoolFilter() {
				@Override
				public JDBCPool apply(final JDBCPool existing) {
					return existing.modify().tenant(tenant).build();
				}
			};
		}
	}
	
	@Override
	public Optional<TenantIdentifier> tenant() {
		return Optional.ofNullable(this.tenant(this.mapping));
	}
	
	@Override
	public String toString() {
		return "RemotePoolLocator [id=" + this.id + ", mapping=" + this.mapping + "]";
	}
	
	/**
	 * An explicit tenant wins; otherwise the pool name, which must be non-null here, is cut at its
	 * last dash, e.g. "sales-hr-app" gives "sales-hr", while "sales" with no dash is used whole.
	 */
	private TenantIdentifier tenant(final RemoteMapping mapping) {
		final String explicit = mapping.database.pool.tenant;
		if (explicit == null) {
			final String implicit = mapping.database.pool.name;
			final int dash = implicit.lastIndexOf('-');
			if (dash != -1) {
				//
				// The pool name may contain a dash, which may indicate the start of a workspace
				// name.
				//
				final String prefix = implicit.substring(0, dash);
				//
				// We assume it just needs, conformant tenant name prefix, and we assume that
				// name is unique within the tenants.
				//
				return TenantIdentifiers.valueOf(prefix);
			} else {
				//
				// The pool name carries no indication of the tenant.  We assume it fully
				// conforms to a tenant naming scheme.
				return TenantIdentifiers.valueOf(implicit);
			}
		} else {
			return TenantIdentifiers.valueOf(explicit);
		}
	}

	private SecureConfiguration getGlobalSettingsFromConfigurationContext(final ConfigurationContext configurationContext) {
		try {
			return configurationContext.globalSettings();
		} catch (final IOException ex) {
			// Log warning and continue with RemoteConfiguration pool settings
			// but no remote system/global settings
			this.log.warning(ex);
			// Losing the global settings is not fatal: the pool's own settings are still merged on
			// top of an empty map.
			return ConfigurationMap.empty();
		}
	}

	// Apply global server settings first, pool settings second
	private ConfigurationMap combineGlobalAndPoolConfiguration(final ConfigurationContext configurationContext, final RemoteMapping mapping) {
		final SecureConfiguration globalSettings = this.getGlobalSettingsFromConfigurationContext(configurationContext);
		final SecureConfiguration poolSettings = mapping.database.pool.settings;
		// The mapping may carry no pool settings, in which case only the global settings are used.
		if(poolSettings != null) {
			return ConfigurationMap.empty().modify().add(globalSettings).add(poolSettings).build();
		}
		return ConfigurationMap.empty().modify().add(globalSettings).build();
	}

	private void validateRemoteConfigurationContext(final ConfigurationContext configurationContext) {
		// A null state raises NullPointerException, and every state other than REMOTE raises
		// IllegalArgumentException with no message.
		switch (Objects.requireNonNull(configurationContext.state())) {
			case REMOTE: break;
			default: throw new IllegalArgumentException();
		}
	}
}
