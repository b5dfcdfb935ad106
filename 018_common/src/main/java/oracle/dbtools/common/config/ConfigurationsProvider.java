package oracle.dbtools.common.config;

import oracle.dbtools.plugin.api.di.InstanceLocator;

/**
 * Mutable configurations whose storage is found through the dependency injection scope they are
 * set up in.
 */
public interface ConfigurationsProvider extends MutableConfigurations {
	/**
	 * Connects to the storage of the configurations, using the services of the scope.
	 */
	void setup(InstanceLocator scope);

	/**
	 * Releases the storage.
	 */
	void teardown();
}
