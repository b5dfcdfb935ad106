/*
 * Ties the process-wide ConfigurationFiles singleton to the application lifecycle. startup sets it
 * up with the injected instance locator when a configuration folder was given, shutdown tears it
 * down, and configurations returns the same singleton.
 */
package oracle.dbtools.common.pools.legacy;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.nio.file.Path;

import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Sets up the process-wide legacy configuration files at startup, from the services of the
 * application scope, and tears them down at shutdown. A remote configuration has no configuration
 * folder, so no files to set up.
 */
@Provides({ ConfigurationFilesProvider.class, Lifecycle.class })
public class ConfigurationFilesProvider implements Lifecycle {
	private final InstanceLocator scope;
	// Null when no "conf-folder" path is bound, because the parameter is @Optional.
	private final Path confFolder;

	@Inject
	ConfigurationFilesProvider(InstanceLocator scope, @Optional @Named("conf-folder") Path confFolder) {
		this.scope = scope;
		this.confFolder = confFolder;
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
		// Without a folder, setup is skipped entirely, although shutdown still calls teardown.
		if (confFolder != null) {
			ConfigurationFiles.instance().setup(scope);
		}
	}
}
