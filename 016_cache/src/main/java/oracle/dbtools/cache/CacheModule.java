/*
 * Registers the cache module under the name in NAME, declares that it needs CommonModule, and
 * lists CacheModule, CacheSettings and CacheConfigurations as the types it contributes.
 */
package oracle.dbtools.cache;

import jakarta.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * The cache settings: the <code>cache.metadata.*</code> settings and the cache configurations made
 * from them.
 */
@Provides
@Named(CacheModule.NAME)
public class CacheModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.cache";

	@Override
	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires(CommonModule.class);
	}

	@Override
	public TypeReflections types() {
		return DependencyInjectionModule.types(CacheModule.class, CacheSettings.class, CacheConfigurations.class);
	}
}
