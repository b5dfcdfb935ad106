/*
 * Wraps another pool locator so that one database service can be addressed through it. The
 * constructor first swaps a local locator for its latest version. Then, only when the
 * configuration has "db.serviceNameSuffix" and a service is given, it builds a per-service
 * identifier and a derived configuration. In every other case it reuses the wrapped locator's own
 * configuration and identifier. conf() and id() return these values, while configurator, tenant,
 * pool filter and processed settings pass straight to the wrapped locator. ensureLatest builds a
 * new wrapper over a refreshed locator for the same service.
 */
package oracle.dbtools.jdbc.pools;

import java.util.Map;
import java.util.Optional;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.jdbc.HasConfiguration;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulatorUrl;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.fs.PrefixedPoolConfiguration;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;
import oracle.dbtools.jdbc.pools.local.LocalPoolLocator;
import oracle.dbtools.plugin.api.conf.HostContext;

public class JDBCServiceLocator implements JDBCPoolLocator {

	private final JDBCPoolLocator locator;
	private final SecureConfiguration conf;
	private final DataSourceIdentifier id;
	private final HostContext hostContext;

	private JDBCServiceLocator(JDBCPoolLocator locator, String service) {
		this(locator, service, null);	
	}
	private JDBCServiceLocator(JDBCPoolLocator locator, String service, HostContext hostContext) {
		// getLatest must run before conf() and id() are read, so the derived values come from the
		// refreshed locator and not from a stale one.
		this.locator = getLatest(locator);
		SecureConfiguration conf = this.locator.conf();
		boolean isTemplated = conf.get("db.serviceNameSuffix") != null;
		if (isTemplated && service != null) {
			// The service name is read back from the built identifier, so "db.servicename" holds
			// the name as the identifier formats it rather than the raw argument.
			DataSourceIdentifier id = this.locator.id().modify().service(service).build();
			String serviceName = id.service();
			// Copies the base settings into a new builder and overrides the service name; the
			// wrapped locator's configuration object is not modified.
			ConfigurationMap.Builder modified = ConfigurationMap.builder().add(conf).add("db.servicename", serviceName);
			String customUrl = conf.get("db.customURL");
			// Only a custom URL that is a valid emulator URL is rewritten for the service; any
			// other custom URL is copied unchanged.
			if(customUrl != null && OracleEmulatorUrl.isValid(customUrl)) {
				String serviceCustomUrl = OracleEmulator.url(service);
				modified.add("db.customURL", serviceCustomUrl);
			}
			String useGlobalWallet  = conf.get("conf.use.global.wallet");
			// The flag is parsed from its text; an absent key counts as false and leaves the
			// settings unprefixed.
			if (useGlobalWallet != null && PrimitiveTypes.valueOf(useGlobalWallet, Boolean.class)) {
				// Wraps the per-service settings in a PrefixedPoolConfiguration keyed by the text
				// of the new identifier.
				this.conf = new PrefixedPoolConfiguration(id.toString(), modified.build());
			} else {
				this.conf = modified.build();
			}
			this.id = id;
		}
		else {
			this.conf = conf;
			this.id = this.locator.id();
		}
		this.hostContext = hostContext;
	}
	
	/**
	 * Only a LocalPoolLocator is refreshed, and the cast relies on its newer version also being
	 * local; other locators, and local ones with nothing newer, are returned as given.
	 */
	private JDBCPoolLocator getLatest(JDBCPoolLocator locator) {
		if (locator instanceof LocalPoolLocator) {
			Optional<HasConfiguration> latest = locator.ensureLatest();
			if (latest.isPresent()) {
				return (LocalPoolLocator)latest.get();
			}
		}
		return locator;
	}

	public static JDBCServiceLocator of(JDBCPoolLocator locator, String service) {
		return of(locator, service, null);
	}
	public static JDBCServiceLocator of(JDBCPoolLocator locator, String service, HostContext hostContext) {
		return new JDBCServiceLocator(locator, service, hostContext);
	}

	@Override
	public Optional<DataSourceConfigurator> configurator() {
		return locator.configurator();
	}

	@Override
	public Optional<TenantIdentifier> tenant() {
		return locator.tenant();
	}

	@Override
	public String toString() {
		return "JDBCServiceLocator [id=" + id + ", locator=" + locator + "]";
	}

	@Override
	public SecureConfiguration conf() {
		return conf;
	}
	
	@Override
	public Map<String, Object> processedConfigurationSettings() {
		return locator.processedConfigurationSettings();
	}

	@Override
	public DataSourceIdentifier id() {
		return id;
	}

	@Override
	public JDBCPoolFilter poolFilter() {
		return locator.poolFilter();
	}

	@Override
	public Optional<HasConfiguration> ensureLatest() {
		// Empty means the wrapped locator is still current, so the caller keeps this instance;
		// otherwise a new wrapper is built for this identifier's service.
		Optional<HasConfiguration> latest = locator.ensureLatest();
		if (latest.isPresent()) {
			JDBCServiceLocator serviceLocator = new JDBCServiceLocator((JDBCPoolLocator)latest.get(), id.service());
			return Optional.of(serviceLocator);
		}
		return Optional.empty();
	}
	
	
	public HostContext hostContext() {
		return hostContext;
	}
}
