/*
 * Wraps one DatabaseURLMapping as a tenant mapping that dispatches requests, rewrites them, finds
 * child mappings by prefix and decides whether a failure means the mapping is stale. The
 * constructors store the id and mapping and derive a resolver. The resolver is either the mapping
 * itself or, for a root mapping whose id has both schema and container, a copy whose target has no
 * schema. load and target work through the resolver, while modify, plsql and dispatchSelf use the
 * mapping. A null mapping is possible only through the second constructor and makes dispatch pass
 * the request straight down the filter chain.
 */
package oracle.dbtools.url.mapping.db;

import java.io.IOException;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.NotFoundTrait;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.errors.ServiceUnavailableTrait;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;
import oracle.dbtools.url.mapping.tenant.TenantMappingNotFoundException;

public class DatabaseTenantMapping extends DatabaseTenantMappingBase {

	public DatabaseTenantMapping(Log log, DatabaseURLMapping mapping, boolean root, TenantMappingCacheFactory cacheFactory) {
		// The id is taken from the mapping, so this constructor rejects a null mapping with a
		// NullPointerException.
		this(log, id(mapping), mapping, root, cacheFactory);
	}
	
	@SuppressWarnings("JavaDoc")
	public DatabaseTenantMapping(Log log, DataSourceIdentifier id, DatabaseURLMapping mapping, boolean root, TenantMappingCacheFactory cacheFactory) {
		super(log, cacheFactory);
		this.id = id;
		this.mapping = mapping;
		this.cacheFactory = cacheFactory;
		if(mapping == null) {
			this.resolver = null;
		} else {
			// Example: a root mapping whose id has schema HR and container PDB1 gets a resolver
			// whose target has no schema. A non-root mapping, or one missing either part, resolves
			// through the mapping unchanged.
			boolean hasDefaultSchema = root && id.schema() != null && id.container() != null;
			this.resolver = hasDefaultSchema ? mapping.modify().target(mapping.target().modify().schema(null).build()).build() : mapping;
		}
	}

	@SuppressWarnings("JavaDoc")
	@Override
	public DatabaseURLMapping databaseMapping() {
		return this.mapping;
	}
	
	@Override
	public boolean isStale(RuntimeException e) {

		if (e instanceof ServiceUnavailableTrait && mapping != null) {
			// special cases for CDB and PDB
			// For <path> /ords/<service>
			// For <path> /ords/<container>/<service>
			// For <path> /ords/<schema>/<container>/<service>
			final ServiceUnavailableError error = ((ServiceUnavailableTrait) e).error();
			final DataSourceIdentifier id = mapping.id();
			// The flags are exclusive: any schema makes a proxied schema, and a container without
			// a schema is a switched container. A service counts only when neither is set, and
			// with none of the three the id is a plain pool. Example: schema null, container null,
			// service set gives isService only.
			boolean isProxiedSchema = id.schema() != null;
			boolean isSwitchedContainer = id.container() != null && !isProxiedSchema;
			boolean isService = id.service() != null && !isSwitchedContainer && !isProxiedSchema; 
			boolean isPool = id.service() == null && id.container() == null && id.schema() == null;
				
			// Each branch pairs one id shape with the errors showing it was refused or no longer
			// exists. Any other error falls through to the later checks instead of returning false
			// here.
			if (isProxiedSchema && (ServiceUnavailableError.PROXY_FORBIDDEN == error || ServiceUnavailableError.PROXY_NOT_AUTHORIZED == error)) {
				return true;
			} else if (isSwitchedContainer && (ServiceUnavailableError.CONTAINER_DOES_NOT_EXIST == error || ServiceUnavailableError.SET_CONTAINER_FAILED == error)) {
				return true;
			} else if (isService && ServiceUnavailableError.SERVICE_DOES_NOT_EXIST == error) {
				return true;
			} else if(isPool && super.isStale(e)) {
				return true;
			}
		}
		// Any not-found error on an APEX mapping counts as stale, whatever shape its id has.
		if (e instanceof NotFoundTrait && mapping != null && mapping.id().schemaType() == SchemaType.APEX) {
			/**
			 * Checking for stale Apex 
			 */
			return true;
		}
		if(e instanceof ConnectionPoolException) {
			ConnectionPoolException connectionPoolException=(ConnectionPoolException) e;
			// Remote targets are considered stale
			if(connectionPoolException.id()!=null && connectionPoolException.id().poolType()==PoolType.REMOTE) {
				return true;
			}
		}
		// Matches an IllegalStateException caused by an ExecutionException caused by a
		// ConnectionPoolException. When the chain matches, the answer is decided here: true only
		// for an error that may have stale metadata and is not a network error.
		if(e instanceof java.lang.IllegalStateException && e.getCause() instanceof ExecutionException) {
			ExecutionException executionException=(ExecutionException) e.getCause();
			if(executionException.getCause() instanceof ConnectionPoolException) {
				ConnectionPoolException connectionPoolException=(ConnectionPoolException) executionException.getCause();
				ServiceUnavailableError error = connectionPoolException.error();
				return error != null && error.mayHaveStaleMetadata() && !error.isNetException();
			}
		}

		return false;
	}

	@SuppressWarnings("JavaDoc")
	@Override
	public HttpServletRequest modify(HttpServletRequest request) {
		if (mapping == null) {
			return request;
		} else {
			if(databaseMapping() instanceof DatabaseURLMappingBase) {
				DatabaseURLMappingBase urlMapping = (DatabaseURLMappingBase) databaseMapping();
				// The URI is normalised with the pool type of this object's id before the mapper
				// rewrites it; with the first constructor that id is the mapping's own.
				return mapping.mapper().modified(urlMapping.normalizeRequestUri(request, id.poolType()));
			} else {
				return mapping.mapper().modified(request);
			}
		}
	}	
	
	/**
	 * Returns this mapping when it already uses the PL/SQL pool and null for a schema mapping.
	 * Otherwise it returns a PL/SQL copy only if the PL/SQL target's configuration has at least
	 * one property; the copy also switches the mapper to the PL/SQL gateway.
	 */
	@SuppressWarnings("JavaDoc")
	public DatabaseURLMapping plsql() {
		final DatabaseURLMapping mapping;
		if (this.mapping.id().poolType() == PoolType.PLSQL) {
			// Its pl/sql
			mapping = this.mapping;
		} else {
			boolean isSchemaMapping = this.mapping.id().schema() != null;
			if(isSchemaMapping) {
				// not enough information, don't change anything
				return null;
			} else {
				final DataSourceTarget plsqlTarget = this.mapping.target().modify().poolType(PoolType.PLSQL).build();
				// If some property was set most probably pl/sql has been enabled
				if(plsqlTarget.conf().propertyNames().iterator().hasNext()) { // Pl/sql properties has been set.
					mapping = this.mapping.modify()
							.target(plsqlTarget)
							.mapper(this.mapping.mapper().modify()
							.plsqlGateway().build())
							.build();
				} else {
					mapping=null;
				}
			}
		}
		return mapping;
	}

	@Override
	public DataSourceTarget target() {
		// Goes through the resolver, so a root mapping with both schema and container reports a
		// target without the schema.
		return resolver.target();
	}

	@Override
	public String toString() {
		return mapping == null ? "DatabaseTenantMapping" : mapping.toString();
	}

	@Override
	protected void dispatchSelf(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		// A NotFoundException from later filters is rethrown as a TenantMappingNotFoundException
		// that carries this id's text and keeps the original exception as its cause.
		if (mapping == null) {
			try {
				chain.doFilter(request, response);
			} catch (NotFoundException e) {
				TenantMappingNotFoundException tenantNotFound;
				tenantNotFound = new TenantMappingNotFoundException(id.toString(), e);
				throw tenantNotFound;
			}
		} else {
			mapping.doFilter(request, response, chain);
		}
	}

	@Override
	public Optional<DatabaseTenantMapping> load(String prefix) {
		// An empty result is returned for a null prefix, or when no mapping was given and so no
		// resolver exists.
		if (prefix == null || resolver == null) {
			return Optional.empty();
		}
		DatabaseURLMapping child = resolver.child(prefix);
		if(child != null) {
			// Children are built as non-root, so the constructor's schema stripping never applies
			// to them.
			return Optional.of(new DatabaseTenantMapping(this.log, child, false, cacheFactory));	
		}
		return Optional.empty();
	}

	@SuppressWarnings("JavaDoc")
	public static final Comparator<DatabaseTenantMapping> COMPARATOR;

	private final DataSourceIdentifier id;

	private final DatabaseURLMapping resolver;

	protected final DatabaseURLMapping mapping;

	private final TenantMappingCacheFactory cacheFactory;

	static {
		// Orders tenant mappings by their wrapped mappings, delegating entirely to
		// URLMapping.COMPARATOR.
		COMPARATOR = new Comparator<DatabaseTenantMapping>() {
			@Override
			public int compare(DatabaseTenantMapping o1, DatabaseTenantMapping o2) {
				return URLMapping.COMPARATOR.compare(o1.mapping, o2.mapping);
			}
		};
	}
	
	private static final DataSourceIdentifier id(DatabaseURLMapping mapping) {
		return Objects.requireNonNull(mapping).id();
	}

}
