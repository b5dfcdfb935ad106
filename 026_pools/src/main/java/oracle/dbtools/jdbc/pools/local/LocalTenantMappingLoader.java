/*
 * Builds one tenant mapping for the databases folder on first use and resolves each request
 * through it. The path mappings are read first, under the instance lock, and the default mapping
 * is built from them. Both are kept in volatile fields so that later calls skip the lock. A
 * request identifier is first checked against every pool's hostnames and otherwise falls back to
 * that default mapping, and data sources come from whichever mapping was picked.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Optional;

import oracle.dbtools.jdbc.pools.JDBCPoolEnumerator;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

/**
 * Maps requests to the pools configured in the databases folder of a local configuration: a request
 * to a host that a pool's hostnames file lists goes to that pool, any other to the local tenant
 * mapping, which picks the pool by path or the default pool. Without a databases folder there is
 * nothing to map.
 */
@Provides
@ApplicationScoped
@Priority(TenantMappingLoader.Priority.LOCAL)
public class LocalTenantMappingLoader implements TenantMappingLoader, JDBCPoolEnumerator {
	private final TenantMappingCacheFactory cacheFactory;
	private final LocalDependencies deps;
	private final RequestMappers mappers;
	/**
	 * Null until a call to mapping() finds the databases folder; once set it is reused for the
	 * life of the loader.
	 */
	private volatile DefaultLocalTenantMapping mapping;
	/**
	 * Null means not read yet; an empty Optional means read with nothing to map, whether the
	 * folder was missing or reading failed.
	 */
	private volatile Optional<LocalPathMappings> pathMappings;

	@Inject
	LocalTenantMappingLoader(LocalDependencies deps, RequestMappers mappers, TenantMappingCacheFactory cacheFactory) {
		this.deps = deps;
		this.mappers = mappers;
		this.cacheFactory = cacheFactory;
	}

	@Override
	public Optional<JDBCDataSource> dataSource(TenantMappingIdentifier id) {
		Optional<TenantMapping> loaded;
		try {
			// The IOException is rethrown unchecked because this method declares no checked
			// exception.
			loaded = load(id);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return loaded.isPresent() ? Optional.of(deps.tenantMappings().dataSource(loaded.get())) : Optional.empty();
	}

	@Override
	public Optional<JDBCDataSource> defaultDataSource() {
		try {
			DefaultLocalTenantMapping local = mapping();
			// A missing databases folder (local is null) or a mapping without a default pool
			// locator gives no default data source.
			if (local != null && local.defaultPoolLocator() != null) {
				return Optional.of(deps.tenantMappings().dataSource(local));
			}
		} catch (IOException e) {
			// A failure to build the mapping is logged and gives an empty result instead of
			// failing the caller.
			deps.log().warning(e);
		}
		return Optional.empty();
	}

	/**
	 * The path mappings of the pools, read once; empty without a databases folder.
	 */
	public Optional<LocalPathMappings> getMappings() {
		if (pathMappings == null) {
			synchronized (this) {
				if (pathMappings == null) {
					try {
						// When the databases folder is absent, ofNullable stores an empty
						// Optional, so the check is not repeated on later calls.
						pathMappings = Optional.ofNullable(isLocal() ? LocalPathMappings.from(deps, mappers) : null);
					} catch (IOException e) {
						deps.log().warning(e);
						pathMappings = Optional.empty();
					}
				}
			}
		}
		return pathMappings;
	}

	@Override
	public Optional<TenantMapping> load(TenantMappingIdentifier id) throws IOException {
		DefaultLocalTenantMapping local = mapping();
		// A null host skips the hostname search. Otherwise pools are tried in the order
		// poolLocators() gives them, and the first whose hostnames hold the lowercased host wins.
		// Each call reads those hostnames again.
		String host = TenantMappingIdentifier.host(id);
		// A pool whose hostnames file lists the request's host serves it, with its own paths
		for (JDBCPoolLocator pool : host == null ? Collections.<JDBCPoolLocator>emptySet() : poolLocators()) {
			// The cast relies on every locator of the local mapping being a LocalPoolLocator,
			// which is how the pool folder is reached.
			Path folder = ((LocalPoolLocator) pool).getPoolFolder();
			if (Hostnames.read(folder, deps.log()).contains(host.toLowerCase())) {
				RequestMapper mapper = new LocalPoolRequestMappers(deps.log(), mappers).mapper(folder);
				// The mapping built for the matched pool also receives the shared path mappings,
				// or null when there are none.
				return Optional.of(deps.tenantMappings().mapping(mapper, pool, getMappings().orElse(null)));
			}
		}
		// Without a host match the default local mapping is returned, which is empty when there is
		// no databases folder.
		return Optional.ofNullable(local);
	}

	@Override
	public Iterable<JDBCPoolLocator> poolLocators() {
		try {
			DefaultLocalTenantMapping local = mapping();
			// Without a databases folder there are no pools to list, and a failure while building
			// is logged and also gives none.
			return local == null ? Collections.emptySet() : local.poolLocators();
		} catch (IOException e) {
			deps.log().warning(e);
			return Collections.emptySet();
		}
	}

	private boolean isLocal() {
		Path poolsFolder = deps.poolsFolder();
		// A null folder setting and a path that is not a directory both count as not local.
		return poolsFolder != null && Files.isDirectory(poolsFolder);
	}

	private DefaultLocalTenantMapping mapping() throws IOException {
		// The unlocked check skips the lock once the mapping exists. While the mapping is null and
		// the folder is missing, nothing is built and null is returned, so a later call builds it
		// once the folder exists.
		if (mapping == null && isLocal()) {
			synchronized (this) {
				if (mapping == null) {
					// getMappings takes the same lock, and Java monitors are reentrant, so this
					// nested call does not block.
					Optional<LocalPathMappings> paths = getMappings();
					mapping = new DefaultLocalTenantMapping(deps, paths.orElse(null), mappers, cacheFactory);
				}
			}
		}
		return mapping;
	}
}
