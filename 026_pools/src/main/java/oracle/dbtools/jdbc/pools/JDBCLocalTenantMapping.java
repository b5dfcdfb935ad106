/*
 * Serves a local pool that also has paths of its own. On each request, the pool's path mappings
 * are asked for a match against the pool's locator. A match sends the request through the tenant
 * mapping that JDBCTenantMappings gives for that path's mapper. Anything else falls back to this
 * mapping as built by the superclass. doFilter and resolve use the same lookup, so a request is
 * filtered and resolved through the same mapping.
 */
package oracle.dbtools.jdbc.pools;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.jdbc.pools.local.LocalPathMapping;
import oracle.dbtools.jdbc.pools.local.LocalPathMappings;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * The tenant mapping of a local pool that also has paths of its own: a request matching one of
 * the pool's paths is served through a mapping for that path, any other through the pool's
 * mapping.
 */
class JDBCLocalTenantMapping extends JDBCTenantMapping {
	/**
	 * Locator of the pool; it is passed to every path lookup and mapping lookup.
	 */
	private final JDBCPoolLocator locator;
	/**
	 * The pool's own paths, consulted again for every request.
	 */
	private final LocalPathMappings pathMappings;
	/**
	 * Supplies the mapping to use for a matched path.
	 */
	private final JDBCTenantMappings tenantMappings;

	JDBCLocalTenantMapping(Log log, DatabaseURLMapping mapping, boolean root, TenantMappingCacheFactory cacheFactory,
			LocalPathMappings pathMappings, JDBCTenantMappings tenantMappings, JDBCPoolLocator locator) {
		// A locator with no tenant gives null here, so tenant() of this mapping is empty.
		super(log, locator.tenant().orElse(null), mapping, root, cacheFactory);
		this.pathMappings = pathMappings;
		this.tenantMappings = tenantMappings;
		this.locator = locator;
	}

	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		// The match is computed afresh on every call; nothing is kept between requests.
		Optional<LocalPathMapping> match = pathMappings.map(request, locator);
		if (match.isPresent()) {
			tenantMappings.mapping(match.get().getMapper(), locator).doFilter(request, response, chain);
		} else {
			// Requests outside the pool's paths are handled as an ordinary pool tenant mapping.
			super.doFilter(request, response, chain);
		}
	}

	@Override
	public DatabaseURLMapping resolve(HttpServletRequest request) throws IOException {
		Optional<LocalPathMapping> match = pathMappings.map(request, locator);
		if (match.isPresent()) {
			// Returns the database mapping of the path's tenant mapping, so this matches the route
			// doFilter takes for the same request.
			return tenantMappings.mapping(match.get().getMapper(), locator).databaseMapping();
		}
		return super.resolve(request);
	}
}
