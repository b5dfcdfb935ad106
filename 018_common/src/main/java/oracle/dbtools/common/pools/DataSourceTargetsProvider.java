/*
 * Injectable factory for DataSourceTarget instances. The constructor bundles the injected log,
 * data source and processed-settings providers into one DataSourceTargetImpl.Dependencies, which
 * every target it creates shares. builder() starts from a pool name with the given pool type
 * already set, while target() wraps an existing identifier directly.
 */
package oracle.dbtools.common.pools;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class DataSourceTargetsProvider implements DataSourceTargets {
	
	private final DataSourceTargetImpl.Dependencies deps;

	@Inject
	public DataSourceTargetsProvider(
			Provider<Log> log, 
			Provider<DataSourceProvider> dataSources,
			Provider<ProcessedConfigurationSettingsProvider> processedConfigurationSettingsProvider) {
		this.deps = new DataSourceTargetImpl.Dependencies(log, dataSources, processedConfigurationSettingsProvider);
	}

	@Override
	public DataSourceTarget.Builder builder(PoolType poolType, String pool) {
		return DataSourceTargetImpl.builder(deps, pool).poolType(poolType);
	}

	
	/**
	 * No check is made here: the target is created whether or not the pool exists, and its
	 * validity is asked later on demand.
	 */
	@Override
	public DataSourceTarget target(DataSourceIdentifier id) {
		return new DataSourceTargetImpl(deps, id);
	}
	
}
