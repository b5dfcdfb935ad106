/*
 * Base for tenant mappings served by a database, which hand a request to a child mapping named by
 * its first path segment. doFilter() and resolve() both call child(). child() takes the first
 * segment of the request as modify() presents it and looks it up in a cache that the subclass's
 * load() fills. On a hit the request goes to the child, which repeats the same steps. Otherwise
 * this mapping serves it through dispatchSelf() or databaseMapping(). Subclasses supply those
 * three methods and may override modify().
 */
package oracle.dbtools.url.mapping.db;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.errors.ServiceUnavailableTrait;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.util.RequestPathSegments;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCache;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * A tenant mapping served by a database. The first path segment below the mapping's context path
 * may name a child mapping (a container or schema alias, or a pool); a request is served by that
 * child when there is one, and by this mapping otherwise.
 */
public abstract class DatabaseTenantMappingBase implements TenantMapping {

	protected final Log log;
	/**
	 * Child mappings keyed by path prefix; the cache calls load() to fill a missing prefix.
	 */
	private final TenantMappingCache<String, DatabaseTenantMapping> children;

	protected DatabaseTenantMappingBase(Log log, TenantMappingCacheFactory cacheFactory) {
		this.log = log;
		// Binding this::load means the cache calls the subclass's override.
		this.children = cacheFactory.getTenantMappingCache(this::load);
	}

	/**
	 * The database mapping of this tenant, or null.
	 */
	public abstract DatabaseURLMapping databaseMapping();

	/**
	 * The mapping of the child named by a path prefix, or empty when the prefix names none.
	 */
	protected abstract Optional<DatabaseTenantMapping> load(String prefix);

	/**
	 * Serves a request that no child mapping claims.
	 */
	protected abstract void dispatchSelf(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException;

	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		Optional<DatabaseTenantMapping> child = child(request);
		if (child.isPresent()) {
			// The child gets the same unmodified request and applies its own modify() when it
			// looks one level further.
			child.get().doFilter(request, response, chain);
		} else {
			dispatchSelf(request, response, chain);
		}
	}

	/**
	 * The database mapping that serves the request: its child's, or this one's.
	 */
	public DatabaseURLMapping resolve(HttpServletRequest request) throws IOException {
		Optional<DatabaseTenantMapping> child = child(request);
		if (child.isPresent()) {
			// Recursing means nested prefixes resolve to the deepest mapping that claims one.
			return child.get().resolve(request);
		}
		// May be null, as databaseMapping() allows.
		return databaseMapping();
	}

	/**
	 * The request as this mapping presents it: with its mapped base path in the context path.
	 */
	public HttpServletRequest modify(HttpServletRequest request) {
		// By default the request is left as it is, so the first segment is read below the original
		// context path.
		return request;
	}

	/**
	 * The database target of this tenant, or null.
	 */
	public DataSourceTarget target() {
		DatabaseURLMapping mapping = databaseMapping();
		// Null whenever there is no database mapping.
		return mapping == null ? null : mapping.target();
	}

	/**
	 * A pool failure that may come from metadata that is out of date shows the mapping to be
	 * stale.
	 */
	@Override
	public boolean isStale(RuntimeException e) {
		// Both the ServiceUnavailableTrait type and a non-null error are required. Any other
		// runtime failure, e.g. an IllegalStateException, never counts as stale.
		return e instanceof ServiceUnavailableTrait && ((ServiceUnavailableTrait) e).error() != null
				&& ((ServiceUnavailableTrait) e).error().mayHaveStaleMetadata();
	}

	private Optional<DatabaseTenantMapping> child(HttpServletRequest request) throws IOException {
		String prefix = RequestPathSegments.firstSegment(modify(request));
		// With no first segment there is nothing to look up, so this mapping serves the request
		// itself.
		if (prefix == null) {
			return Optional.empty();
		}
		return children.mapping(prefix, true);
	}
}
