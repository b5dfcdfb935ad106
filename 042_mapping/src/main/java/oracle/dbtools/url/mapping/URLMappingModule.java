/*
 * Declares the URL mapping module to the dependency injection framework. dependencies() names the
 * five modules it needs, and types() lists the classes the framework is given for this module,
 * covering loaders, caches, pool configuration, node mappers and tenant filters. Neither method
 * holds state; each builds its answer with a DependencyInjectionModule helper on every call.
 */
package oracle.dbtools.url.mapping;

import jakarta.inject.Named;

import oracle.dbtools.cache.CacheModule;
import oracle.dbtools.common.CommonModule;
import oracle.dbtools.common.config.db.SchemaOverride;
import oracle.dbtools.common.jdbc.JDBCCommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.http.HttpModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.url.mapping.cloud.LegacyCloudTenantMappingLoader;
import oracle.dbtools.url.mapping.db.ConnectionSchemaTypePatterns;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingDependencies;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingsProvider;
import oracle.dbtools.url.mapping.db.HostsToServiceNameCache;
import oracle.dbtools.url.mapping.db.JDBCDataSourcesProvider;
import oracle.dbtools.url.mapping.db.targets.SchemaTargetsProvider;
import oracle.dbtools.url.mapping.defaultpool.LegacyTenantMappingLoader;
import oracle.dbtools.url.mapping.file.FileTenantMappings;
import oracle.dbtools.url.mapping.file.PoolConfigs;
import oracle.dbtools.url.mapping.file.PoolConfigsSerializer;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;
import oracle.dbtools.url.mapping.node.NodeMapper;
import oracle.dbtools.url.mapping.node.NodeURLMapper;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;
import oracle.dbtools.url.mapping.tenant.TenantMappingFilter;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifiers;
import oracle.dbtools.url.mapping.tenant.TenantMappings;

@Provides
@Named("oracle.dbtools.url.mapping")
public class URLMappingModule implements DependencyInjectionModule {

	/**
	 * Public name of this module; it equals the package name.
	 */
	public static final String NAME = "oracle.dbtools.url.mapping";
	
	@Override
	public ModuleDependencies dependencies() {
		// Lists the five modules this one requires; they are passed to
		// DependencyInjectionModule.requires as classes, not instances.
		return DependencyInjectionModule.requires(
			CommonModule.class,
			ConfModule.class,
			JDBCCommonModule.class,
			CacheModule.class,
			HttpModule.class
		);
	}
	
	@Override
	public TypeReflections types() {
		// This module and RequestMappersProvider come first, and every class after the inner
		// comment is listed only so that it is present to the framework; a new injectable class of
		// this module belongs in this list.
		return DependencyInjectionModule.types(
			RequestMappersProvider.class,	
			URLMappingModule.class,
			
			/*
			 * Make sure the non-provided
			 * types are present.
			 */
			TenantMappingCacheFactory.class,
			LegacyCloudTenantMappingLoader.class,
			ConnectionSchemaTypePatterns.class,
			DatabaseURLMappingDependencies.class,
			DatabaseURLMappingsProvider.class,
			JDBCDataSourcesProvider.class,
			SchemaTargetsProvider.class,
			LegacyTenantMappingLoader.class,
			FileTenantMappings.class,
			PoolConfigs.class,
			PoolConfigsSerializer.class,
			NodeMapper.class,
			NodeURLMapper.class,
			TenantMappingFilter.class,
			TenantMappingIdentifiers.class,
			TenantMappings.class,
			SchemaOverride.class,
			HostsToServiceNameCache.class,
			OrdsMetadataLoader.class
		);
	}
	
}
