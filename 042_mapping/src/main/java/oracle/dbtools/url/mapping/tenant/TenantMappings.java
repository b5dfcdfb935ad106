/*
 * Keeps one cache of tenant mappings; on a miss, load walks the loaders in descending priority and
 * returns the first non-empty answer. id turns a request into the cache key, mapping reads the
 * cache and may load, and refresh replaces a mapping through the cache. The configuration state is
 * read once, at construction, and decides whether every lookup may load.
 */
package oracle.dbtools.url.mapping.tenant;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationContext.ConfigurationState;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The tenant mappings of requests, loaded on demand and cached. A tenant's mapping is asked of the
 * tenant mapping loaders in order of their {@code @Priority}, highest first; the first that knows
 * the tenant provides it.
 */
@Provides
@ApplicationScoped
public class TenantMappings {

	private final Log log;
	private final TenantMappingIdentifiers identifiers;
	private final List<TenantMappingLoader> loaders;
	private final TenantMappingCache<TenantMappingIdentifier, TenantMapping> cache;
	private final boolean local;

	@Inject
	public TenantMappings(Log log, TenantMappingIdentifiers identifiers, Iterable<TenantMappingLoader> loaders,
			TenantMappingCacheFactory cacheFactory, @oracle.dbtools.plugin.api.di.annotations.Optional ConfigurationContext configurationContext) {
		this.log = log;
		this.identifiers = identifiers;
		// The loaders are copied, then sorted by their @Priority value, highest first. A loader
		// without the annotation counts as 0, and the sort is stable, so ties keep injection
		// order. For example, priorities 10, none and 0 give 10 first, then the other two as
		// injected.
		List<TenantMappingLoader> ordered = new ArrayList<>();
		for (TenantMappingLoader loader : loaders) {
			ordered.add(loader);
		}
		ordered.sort(Comparator.comparingInt(TenantMappings::priority).reversed());
		this.loaders = ordered;
		this.cache = cacheFactory.getTenantMappingCache(this::load);
		ConfigurationState state = configurationContext == null ? ConfigurationState.NONE : configurationContext.state();
		// A missing context counts as NONE, which is neither LOCAL nor LEGACY, so in that case
		// loading happens only when the caller asks for it.
		this.local = state == ConfigurationState.LOCAL || state == ConfigurationState.LEGACY;
	}

	/**
	 * The identifier of the tenant the request is for.
	 */
	public TenantMappingIdentifier id(ServletRequest request) {
		return identifiers.from(request);
	}

	/**
	 * The mapping of the tenant: with load false only one already cached, with load true one
	 * loaded if need be. The pools of a local or legacy configuration are read from its folder,
	 * so they are known from the first request on: there a mapping is always loaded if need be.
	 */
	public Optional<TenantMapping> mapping(TenantMappingIdentifier id, boolean load) throws IOException {
		// For example, a call with load false in a legacy configuration still loads on a miss;
		// anywhere else it only reads what is cached.
		return cache.mapping(id, load || local);
	}

	/**
	 * Reloads the mapping of the request's tenant.
	 */
	public Optional<TenantMapping> refresh(HttpServletRequest request, TenantMapping existing) {
		return refresh(id(request), existing);
	}

	/**
	 * Reloads the mapping of the tenant.
	 */
	public Optional<TenantMapping> refresh(TenantMappingIdentifier id, TenantMapping existing) {
		log.fine("Refreshing tenant mapping: " + id);
		return cache.refresh(id, existing);
	}

	private Optional<TenantMapping> load(TenantMappingIdentifier id) throws IOException {
		for (TenantMappingLoader loader : loaders) {
			Optional<TenantMapping> mapping = loader.load(id);
			// A loader returning null is skipped like one returning empty. An IOException from any
			// loader ends the walk and reaches the caller, so later loaders are not asked.
			if (mapping != null && mapping.isPresent()) {
				log.finest("Tenant: " + id + " mapped by: " + loader);
				return mapping;
			}
		}
		return Optional.empty();
	}

	private static int priority(TenantMappingLoader loader) {
		Priority priority = loader.getClass().getAnnotation(Priority.class);
		return priority == null ? 0 : priority.value();
	}

	@Override
	public String toString() {
		return "TenantMappings " + loaders;
	}
}
