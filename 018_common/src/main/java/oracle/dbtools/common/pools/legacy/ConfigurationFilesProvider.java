package oracle.dbtools.common.pools.legacy;

import jakarta.inject.Inject;

import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Sets up the process-wide legacy configuration files at startup, from the services of the
 * application scope, and tears them down at shutdown.
 */
@Provides({ ConfigurationFilesProvider.class, Lifecycle.class })
public class ConfigurationFilesProvider implements Lifecycle {
	private final InstanceLocator scope;

	@Inject
	ConfigurationFilesProvider(InstanceLocator scope) {
		this.scope = scope;
	}

	/**
	 * @return the legacy configuration files
	 */
	public ConfigurationsProvider configurations() {
		return ConfigurationFiles.instance();
	}

	@Override
	public void shutdown() {
		ConfigurationFiles.instance().teardown();
	}

	@Override
	public void startup() {
		ConfigurationFiles.instance().setup(scope);
	}
}
