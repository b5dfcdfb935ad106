/*
 * Resolves JDBC data sources by host name and publishes functions built on them into a map shared
 * through the servlet context, so other components can look up, authenticate against and read
 * properties from a host's database. The default data source is picked once from the loaders at
 * construction, while per-host lookups go to the injected cache. startup puts the functions into
 * the map and shutdown removes them. When hosts-to-service-name mapping is enabled, each lookup
 * checks the host against it; on a mismatch the host's cached data source is evicted, its Mongo
 * connections are cleared and access is refused. Connection pool errors become
 * DatabaseNotAvailableException with a reason chosen by asSQLException.
 */
package oracle.dbtools.url.mapping.db;

import jakarta.inject.Inject;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.servlet.ServletContext;

import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.entrypoint.WebApplicationLifeCycle;
import oracle.dbtools.plugin.api.conf.HostContext;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.ConnectionNotAvailableReason;
import oracle.dbtools.plugin.api.jdbc.DatabaseNotAvailableException;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSources;
import oracle.dbtools.plugin.api.jdbc.SchemaNotAvailableException;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.URLMappingMessages;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifiers;

@Provides
public class JDBCDataSourcesProvider implements JDBCDataSources, WebApplicationLifeCycle {

	private final JDBCDataSourcesCache dataSources;
	private final Optional<JDBCDataSource> defaultDataSource;
	private final HostMapper hostMapper;
	private final HostsToServiceNameCache hostsServiceNameCache;
	private final Log log;
	private final StandaloneMongoProvider mongoProvider;
	
	@Inject
	public JDBCDataSourcesProvider(Iterable<JDBCDataSourceLoader> loaders, TenantMappingIdentifiers mappingIdentifiers, Log log,
			JDBCDataSourcesCache dataSources, HostsToServiceNameCache hostsServiceNameCache, StandaloneMongoProvider mongoProvider) {
		Optional<JDBCDataSource> defaultDataSource = Optional.empty();
		// Every loader is asked, and the last one with a present default wins: loaders giving
		// empty, x, y leave y. If none supplies one, the field stays empty.
		for (JDBCDataSourceLoader loader : loaders) {
			Optional<JDBCDataSource> dataSource = loader.defaultDataSource();
			if (dataSource.isPresent()) {
				defaultDataSource = dataSource;
			}
		}
		this.defaultDataSource = defaultDataSource;
		this.hostMapper = new HostMapper();
		this.dataSources = dataSources;
		this.hostsServiceNameCache = hostsServiceNameCache;
		this.mongoProvider = mongoProvider;
		this.log = log;
	}

	@Override
	public JDBCDataSource dataSource(String host) {
		return dataSources.getDataSource(host);
	}

	@Override
	public JDBCDataSource defaultDataSource() {
		// Callers get null, not an exception, when no loader supplied a default.
		return defaultDataSource.orElse(null);
	}

	public static final String EXTERNAL_ORDS_PROPERTY = "property";
	public static final String EXTERNAL_SCHEMA_AUTHENTICATOR = "authenticator";
	public static final String EXTERNAL_SCHEMA_ENUMERATOR = "enumerator";
	public static final String EXTERNAL_SCHEMA_SUPPLIER = "supplier";

	/**
	 * Name of the servlet-context attribute holding the shared map; the four constants above are
	 * the keys this class owns inside that map.
	 */
	public static final String EXTERNAL_SERVICES_ATTRIBUTE = "oracle.dbtools.external.services";

	@Override
	public void shutdown(ServletContext servletContext) {
		Object existing = servletContext.getAttribute(EXTERNAL_SERVICES_ATTRIBUTE);
		
		// If the attribute is absent or is not a Map, there is nothing to remove and shutdown does
		// nothing.
		if (existing != null && existing instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> externalServices = (Map<String, Object>)existing;
			// Locks on the shared map itself, the same lock startup takes, so the four removals
			// are not interleaved with a registration.
			synchronized (externalServices) {
				externalServices.remove(EXTERNAL_SCHEMA_ENUMERATOR);
				externalServices.remove(EXTERNAL_SCHEMA_SUPPLIER);
				externalServices.remove(EXTERNAL_SCHEMA_AUTHENTICATOR);
				externalServices.remove(EXTERNAL_ORDS_PROPERTY);
			}
		}
	}

	@Override
	public void startup(ServletContext servletContext) {
		// If the attribute is absent or is not a Map, startup registers nothing and the functions
		// below are never published.
		Object existing = servletContext.getAttribute(EXTERNAL_SERVICES_ATTRIBUTE);
		
		// If the external services map is defined, add our services to it.
		// Fail if any of our services are already registered in it.
		if (existing != null && existing instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> externalServices = (Map<String, Object>)existing;
			synchronized (externalServices) {
				// All four keys are checked before any put, so the map ends up with either none or
				// all of them from this instance; a second registration fails instead of replacing
				// entries.
				if (externalServices.containsKey(EXTERNAL_SCHEMA_ENUMERATOR)
						|| externalServices.containsKey(EXTERNAL_SCHEMA_AUTHENTICATOR)
						|| externalServices.containsKey(EXTERNAL_SCHEMA_SUPPLIER)
						|| externalServices.containsKey(EXTERNAL_ORDS_PROPERTY)) {
					throw new IllegalStateException(EXTERNAL_SERVICES_ATTRIBUTE  + " is already initialized"); //$NON-NLS-1$
				}
				// One HostMapper instance serves as both enumerator and supplier.
				externalServices.put(EXTERNAL_SCHEMA_ENUMERATOR, hostMapper);
				externalServices.put(EXTERNAL_SCHEMA_SUPPLIER, hostMapper);
				externalServices.put(EXTERNAL_SCHEMA_AUTHENTICATOR, new AuthenticatorWrapper());
				externalServices.put(EXTERNAL_ORDS_PROPERTY, new PropertyWrapper());

			}
		}
	}

	/**
	 * Maps a host to its data source and never returns null. A missing or invalid host, or a
	 * failed lookup, surfaces as an unchecked exception, because Function.apply cannot declare
	 * SQLException.
	 */
	private class HostMapper implements Function<String, JDBCDataSource> {

		@Override
		public JDBCDataSource apply(final String host) {
			try {
				JDBCDataSource dataSource = dataSource(host);
				if (dataSource == null) {
					// A host the cache cannot resolve is reported as not authorized or not found.
					throw new DatabaseNotAvailableException(host, ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND,
							null);
				}
				log.fine("HostMapper.apply() for host=" + host + " service=" + dataSource.serviceID());
				// check host and service Id
				if (!validHost(dataSource, host)) {
					// Eviction makes the next lookup for this host go back to the cache instead of
					// reusing the rejected entry, and the host's Mongo connections are dropped
					// with it.
					removeDataSource(host);
					mongoProvider.clearConnections(host);
					throw new DatabaseNotAvailableException(host, ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND,
							null);
				}
				return dataSource;
			} catch (ConnectionPoolException e) {
				throw JDBCDataSource.wrap(asSQLException(host, e));
			} catch (SQLException e) {
				throw JDBCDataSource.wrap(e);
			}
		}
	}
	
	/**
	 * Picks the reason from the pool error, with the first match winning: a missing database gives
	 * NOT_AUTHORIZED_OR_NOT_FOUND, possibly stale metadata gives SERVER_REJECTED_CONNECTION, and
	 * anything else gives CLIENT_COULD_NOT_ESTABLISH_CONNECTION.
	 */
	private SQLException asSQLException(String host, ConnectionPoolException e) {
		if (e.error().isDoesNotExist()) {
			return new oracle.dbtools.plugin.api.jdbc.DatabaseNotAvailableException(host,
					ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, e);
		} else if (e.error().mayHaveStaleMetadata()) {
			return new oracle.dbtools.plugin.api.jdbc.DatabaseNotAvailableException(host, ConnectionNotAvailableReason.SERVER_REJECTED_CONNECTION, e);
		}

		return new oracle.dbtools.plugin.api.jdbc.DatabaseNotAvailableException(host,
				ConnectionNotAvailableReason.CLIENT_COULD_NOT_ESTABLISH_CONNECTION, e);
	}

	private HostsToServiceName getHostsToServiceName() {
		return hostsServiceNameCache.getData();
	}

	private boolean hostsServiceNameMappingEnabled() {
		return hostsServiceNameCache.hostsServiceNameMappingEnabled();
	}

	private void removeDataSource(String host) {
		dataSources.removeDataSource(host);
	}

	/**
	 * @param source the data source to check
	 * @param targetHost the requested host
	 * @return false if the host, serviceID does not match to a mapping in the hosts to service name file
	 */
	private boolean validHost(JDBCDataSource source, String targetHost) {
		// With mapping disabled, every host is accepted without reading the cache.
		if (!hostsServiceNameMappingEnabled()) {
			return true;
		}

		HostsToServiceName hostServiceName = getHostsToServiceName();
		// Mapping is enabled but no mapping data is available, so the host is rejected.
		if (hostServiceName == null) {
			return false;
		}
		HostContext hostCtx = source.hostContext();
		// Without a host context there is no host to compare, so the host is rejected after
		// logging whether the file is missing or has no entry for it.
		if (hostCtx == null) {
			if (!hostServiceName.hostServiceNameFileExist()) {
				// hosts to service name file doesn't exist
				log.warning(URLMappingMessages.format("HOST_SERVICENAME_FILE_NOT_FOUND", hostServiceName.path()));
			} else {
				// hosts to service name file doesn't have the entry
				log.warning(
						URLMappingMessages.format("HOST_SERVICENAME_ENTRY_NOT_EXIST", hostServiceName.path(), targetHost));
			}
			return false;
		}
		String serviceID = source.serviceID(); 
		String host = hostCtx.host();
		Path hostPath = hostCtx.hostPath();
		if (hostServiceName.hostServiceNameFileExist()) {
			// hosts to service name file exists
			
			Map<String, String> mapping = hostServiceName.mapping();
			boolean validServiceName = false;
			if (mapping != null) {
				// mapping is host -> service name
				String pdbServiceName = mapping.get(host);
				// The entry for the context's host must equal the service ID. With mapping {hostA
				// -> pdb1}, host hostA and service pdb1 passes; service pdb2, or a host with no
				// entry (get returns null), fails.
				validServiceName = serviceID.equals(pdbServiceName);
			}

			if (!validServiceName) {
				log.warning(URLMappingMessages.format("HOST_SERVICENAME_ENTRY_NOT_FOUND", hostPath.toString(), host, serviceID));
				return false;
			}
		} else {
			// hosts to service name file doesn't exist
			log.warning(URLMappingMessages.format("HOST_SERVICENAME_FILE_NOT_EXIST", hostPath.toString(), host, serviceID));
			// Mapping is enabled but the file does not exist, so no host can be accepted.
			return false;
		}
		return true;
	}

	/**
	 * Gives, for a host, a function that checks a username and password against that host's data
	 * source.
	 */
	private class AuthenticatorWrapper implements Function<String, BiFunction<String, char[], Boolean>> {

		@Override
		public BiFunction<String, char[], Boolean> apply(final String host) {
			final JDBCDataSource source = hostMapper.apply(host);
			final String reqHost = host;
			if (source == null) {
				return null;
			}
			log.fine("AuthenticatorWrapper.apply() for host=" + host + " service=" + source.serviceID());
			// check host and service Id
			if (!validHost(source, host)) {
				removeDataSource(host);
				mongoProvider.clearConnections(host);
				return null;
			}
			return new BiFunction<String, char[], Boolean>() {
				@Override
				public Boolean apply(final String username, final char[] password) {
					try {
						log.fine("AuthenticatorWrapper.BiFunction.apply() for username=" + username + " host=" + reqHost + " service=" + source.serviceID());
						// check host and service Id
						if (!validHost(source, host)) {
							removeDataSource(host);
							mongoProvider.clearConnections(host);
							throw new DatabaseNotAvailableException(host, ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, null);
						}
						// The boolean comes from the data source's own authenticate call.
						return source.authenticate(username, password);
					} catch (ConnectionPoolException e) {
						throw JDBCDataSource.wrap(asSQLException(host, e));
					} catch (SQLException e) {
						throw JDBCDataSource.wrap(e);
					 }
				}
			};
		}
	}

	/**
	 * Gives, for a host, a function that reads named property values from that host's data source.
	 * It follows the same validate, evict and wrap steps as AuthenticatorWrapper.
	 */
	private class PropertyWrapper implements Function<String, Function<String, String>> {

		@Override
		public Function<String, String> apply(final String host) {
			final JDBCDataSource source = hostMapper.apply(host);
			final String reqHost = host;
			if (source == null) {
				return null;
			}
			log.fine("PropertyWrapper.apply() for host=" + host + " service=" + source.serviceID());
			// check host and service Id
			if (!validHost(source, host)) {
				removeDataSource(host);
				mongoProvider.clearConnections(host);
				return null;
			}
			return new Function<String, String>() {

				@Override
				public String apply(final String propertyName) {
					try {
						log.fine("PropertyWrapper.Function.apply() for property=" + propertyName + " service=" + source.serviceID());
						// check host and service Id
						if (!validHost(source, host)) {
							removeDataSource(host);
							mongoProvider.clearConnections(host);
							throw new DatabaseNotAvailableException(host, ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, null);
						}
						return source.ordsPropertyValue(propertyName);
					} catch (ConnectionPoolException e) {
						throw JDBCDataSource.wrap(asSQLException(host, e));
					} catch (SQLException e) {
						throw JDBCDataSource.wrap(e);
					 }
				}
			};
		}
	}
}
