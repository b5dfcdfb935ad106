package oracle.dbtools.jdbc.pools;

import java.util.Map;
import java.util.Optional;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.jdbc.HasConfiguration;
import oracle.dbtools.common.jdbc.LatestPoolConfigurationLoader;

/**
 * Supplies the configuration and identifier used to find or load a pool in the cache.
 */
public interface JDBCPoolLocator extends HasConfiguration, LatestPoolConfigurationLoader {


    SecureConfiguration conf();

    DataSourceIdentifier id();

	/**
	 * If this locator filters a complex pool, returns a filter for it. The caller
	 * can get the selected configuration from the locator.
	 * @return pool filter, if the locator is used for a complex pool. Empty otherwise.
	 */
	JDBCPoolFilter poolFilter();
	
	/**
	 * Complete set of settings, post processing via one or more modifiers, e.g.
	 * oauth.
	 * @return settings
	 */
	Map<String, Object> processedConfigurationSettings();

	/**
	 * Locators that carry no tenant return empty by default.
	 */
	default Optional<TenantIdentifier> tenant() {
		return Optional.empty();
	}
}
