/*
 * Maps a tenant to a local pool when the tenant's host equals the mapping of one of the pool
 * configurations in the configuration folder. The file is read once, in the constructor, into the
 * pools field. Later lookups only search that list, so edits to the file take effect only when a
 * new instance is made. For a matching host, target resolves the LOCAL pool named by that mapping,
 * and load and dataSource each wrap the result. An empty result lets TenantMappings fall through
 * to the next loader.
 */
package oracle.dbtools.url.mapping.file;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.ocs.configuration.PoolConfig;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingDependencies;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingsProvider;
import oracle.dbtools.url.mapping.db.JDBCDataSourceImpl;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

/**
 * Maps tenants to the pools listed in the pools file of the configuration folder,
 * {@code global/pools.json}: the tenant whose identifier equals a pool's mapping is served by
 * that pool. Without such a file it maps nothing.
 */
@Provides
@ApplicationScoped
@Priority(TenantMappingLoader.Priority.LOCAL - 1)
public class FileTenantMappings implements TenantMappingLoader {

	static final String POOLS_FILE = "global/pools.json";

	private final Log log;
	private final PoolConfigs pools;
	private final DataSourceTargets targets;
	private final DatabaseURLMappingsProvider mappings;
	private final DatabaseURLMappingDependencies deps;
	private final RequestMappers requestMappers;
	private final TenantMappingCacheFactory cacheFactory;

	@Inject
	public FileTenantMappings(Log log, @Optional ConfigurationContext configurationContext, PoolConfigsSerializer serializer,
			DataSourceTargets targets, DatabaseURLMappingsProvider mappings, DatabaseURLMappingDependencies deps,
			RequestMappers requestMappers, TenantMappingCacheFactory cacheFactory) throws IOException {
		this.log = log;
		// A file that cannot be read or parsed throws from the constructor, so this loader is not
		// created at all.
		this.pools = read(configurationContext, serializer);
		this.targets = targets;
		this.mappings = mappings;
		this.deps = deps;
		this.requestMappers = requestMappers;
		this.cacheFactory = cacheFactory;
	}

	@Override
	public java.util.Optional<TenantMapping> load(TenantMappingIdentifier id) {
		java.util.Optional<DataSourceTarget> target = target(id);
		if (!target.isPresent()) {
			return java.util.Optional.empty();
		}
		// Built on the tenant identifier modified with requestMappers.anyPath(), as the legacy
		// loader also does.
		return java.util.Optional.of(new DatabaseTenantMapping(log, mappings.mapping(id.modify(requestMappers.anyPath()), target.get()), true, cacheFactory));
	}

	@Override
	public java.util.Optional<JDBCDataSource> dataSource(TenantMappingIdentifier id) {
		return target(id).map(target -> new JDBCDataSourceImpl(target, deps.authenticatedSchemas, deps.schemaOverride));
	}

	private java.util.Optional<DataSourceTarget> target(TenantMappingIdentifier id) {
		// The host is the lookup key and matches ignoring case, so host TENANT1 finds a pool whose
		// mapping is tenant1.
		java.util.Optional<PoolConfig> pool = pools.pool(TenantMappingIdentifier.host(id));
		if (!pool.isPresent()) {
			return java.util.Optional.empty();
		}
		// The mapping doubles as the pool name: a pool mapped as tenant1 is looked up as the LOCAL
		// pool tenant1.
		DataSourceTarget target = targets.target(DataSourceIdentifier.builder(pool.get().getMapping()).poolType(PoolType.LOCAL).build());
		return target == null ? java.util.Optional.empty() : java.util.Optional.of(target);
	}

	private static PoolConfigs read(ConfigurationContext configurationContext, PoolConfigsSerializer serializer) throws IOException {
		Path folder = configurationContext == null ? null : configurationContext.folder();
		Path file = folder == null ? null : folder.resolve(POOLS_FILE);
		// No context, no folder, or no regular file at the path (a directory there counts as none)
		// all give an empty list, so every lookup misses.
		if (file == null || !Files.isRegularFile(file)) {
			return new PoolConfigs(null);
		}
		// The stream is closed whether or not parsing succeeds.
		try (InputStream in = Files.newInputStream(file)) {
			return serializer.read(in);
		}
	}
}
