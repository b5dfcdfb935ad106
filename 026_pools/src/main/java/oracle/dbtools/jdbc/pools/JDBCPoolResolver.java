/*
 * Ties a pool locator to the pool cache and returns the cache's current pool on every resolve,
 * rather than holding a pool itself. It also exposes the locator's configuration, its host context
 * when the locator is a service locator, and the host-to-service-name data when a cache for it was
 * given. modify().service(name).build() derives a resolver for a named service of the same pool.
 * That resolver shares the cache and host mapping, and its locator wraps the original one.
 */
package oracle.dbtools.jdbc.pools;

import java.time.Clock;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.plugin.api.conf.HostContext;
import oracle.dbtools.url.mapping.db.HostsToServiceNameCache;

/**
 * Finds the pool of a locator in the pool cache each time it is needed, so a pool that has been
 * replaced (for example after its configuration changed) is picked up.
 */
public final class JDBCPoolResolver {
	/**
	 * May be null when host mapping is not in use; getHostsToServiceName then returns null.
	 */
	private final HostsToServiceNameCache hostsToServiceNameCache;
	private final JDBCPoolLocator locator;
	private final JDBCPoolCache poolCache;

	private JDBCPoolResolver(JDBCPoolCache poolCache, JDBCPoolLocator locator, HostsToServiceNameCache hostsToServiceNameCache) {
		this.poolCache = poolCache;
		this.locator = locator;
		this.hostsToServiceNameCache = hostsToServiceNameCache;
	}

	public Clock clock() {
		return poolCache.clock();
	}

	public SecureConfiguration conf() {
		return locator.conf();
	}

	/**
	 * The host to service name mapping, when host mapping is in use.
	 */
	public HostsToServiceName getHostsToServiceName() {
		// Reads the cache's current data on each call.
		return hostsToServiceNameCache == null ? null : hostsToServiceNameCache.getData();
	}

	/**
	 * The host the pool's requests came for, when the locator knows it.
	 */
	public HostContext hostContext() {
		// Only a JDBCServiceLocator carries a host context; any other locator gives null.
		return locator instanceof JDBCServiceLocator ? ((JDBCServiceLocator) locator).hostContext() : null;
	}

	public JDBCPoolLocator locator() {
		return locator;
	}

	public Builder modify() {
		return new Builder(this);
	}

	public Map<String, Object> processedConfigurationSettings() {
		return locator.processedConfigurationSettings();
	}

	/**
	 * The pool of the locator, created if needed.
	 */
	public JDBCPool resolve() {
		// Looks the pool up in the cache on every call, so callers should not keep the returned
		// pool.
		return poolCache.pool(locator);
	}

	@Override
	public String toString() {
		return "JDBCPoolResolver [" + locator + "]";
	}

	public static JDBCPoolResolver of(JDBCPoolCache poolCache, JDBCPoolLocator locator, HostsToServiceNameCache hostsToServiceNameCache) {
		return new JDBCPoolResolver(poolCache, locator, hostsToServiceNameCache);
	}

	/**
	 * Derives a resolver for a service of the same pool.
	 */
	public static final class Builder {
		private final JDBCPoolResolver existing;
		private String service;

		private Builder(JDBCPoolResolver existing) {
			this.existing = existing;
		}

		public JDBCPoolResolver build() {
			// With no service set, build returns the same resolver object, not a copy.
			if (service == null) {
				return existing;
			}
			// The new locator wraps the existing one with the service and the existing host
			// context; the pool cache and host-mapping cache are shared.
			return new JDBCPoolResolver(existing.poolCache, JDBCServiceLocator.of(existing.locator, service, existing.hostContext()),
					existing.hostsToServiceNameCache);
		}

		public Builder service(String service) {
			this.service = service;
			return this;
		}
	}
}
