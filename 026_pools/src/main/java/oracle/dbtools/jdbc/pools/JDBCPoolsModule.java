/*
 * Registers the pools package with the dependency-injection framework. It gives the module a name,
 * declares the modules it requires, and lists the classes the framework may reflect on and wire.
 * The classes are split into local deployment classes and remote tenant mapping loaders, and the
 * module lists itself among them.
 */
package oracle.dbtools.jdbc.pools;

import jakarta.inject.Named;

import oracle.dbtools.cache.CacheModule;
import oracle.dbtools.cmdline.CmdLineModule;
import oracle.dbtools.common.CommonModule;
import oracle.dbtools.common.jdbc.JDBCCommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.http.HttpModule;
import oracle.dbtools.jdbc.pools.etcd.EtcdTenantMappingLoader;
import oracle.dbtools.jdbc.pools.local.LocalDependencies;
import oracle.dbtools.jdbc.pools.local.LocalPoolConfig;
import oracle.dbtools.jdbc.pools.local.LocalPoolConfigDependencies;
import oracle.dbtools.jdbc.pools.local.LocalResourceModules;
import oracle.dbtools.jdbc.pools.local.LocalTenantMappingLoader;
import oracle.dbtools.jdbc.pools.oci.OCITenantMappingLoader;
import oracle.dbtools.jdbc.pools.remote.RemoteTenantMappingLoader;
import oracle.dbtools.json.JSONModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.rest.RESTfulServicesModule;
import oracle.dbtools.url.mapping.URLMappingModule;

/**
 * Configuration for "oracle.dbtools.jdbc.pools".
 *
 * <p>This module presents the pool APIs and implementation classes to other modules that
 * consume pooled resources.</p>
 *
 */
@Provides
@Named(JDBCPoolsModule.NAME)
public class JDBCPoolsModule implements DependencyInjectionModule {

    public static final String NAME = "oracle.dbtools.jdbc.pools";

    /**
     * Declares nine required modules, covering common, configuration, JDBC, cache, JSON, HTTP,
     * REST, URL mapping and command-line support.
     */
    public ModuleDependencies dependencies() {
        return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class, JDBCCommonModule.class, CacheModule.class, JSONModule.class, HttpModule.class, RESTfulServicesModule.class, URLMappingModule.class, CmdLineModule.class);
    }

    /**
     * Exposes thirteen classes: ten for local deployments, including the validator and the pool
     * cache, and three remote tenant mapping loaders.
     */
    public TypeReflections types() {
        return DependencyInjectionModule.types(
        		// Local deployment classes
                JDBCPoolCache.class,
                JDBCPoolValidator.class,
                JDBCPoolModulesDispatcher.class,
                JDBCPoolsModule.class,
                JDBCTenantMappings.class,
                LocalDependencies.class,
                LocalPoolConfig.class,
                LocalPoolConfigDependencies.class,
                LocalResourceModules.class,
                LocalTenantMappingLoader.class,
                // Remote deployment classes
                RemoteTenantMappingLoader.class,
                EtcdTenantMappingLoader.class,
                OCITenantMappingLoader.class
        );
    }
}
