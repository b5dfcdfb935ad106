/*
 * Dependency injection module for the JDBC common types. dependencies() names the modules this one
 * needs, and types() lists the classes it contributes. Those cover pooled data sources and their
 * lifecycle, identifiers and validation, schema authentication, batch loading, statement providers
 * and result set handling. The @Named value is NAME, so the module can be looked up by that
 * string.
 */
package oracle.dbtools.common.jdbc;

import jakarta.inject.Named;

import oracle.dbtools.auth.AuthModule;
import oracle.dbtools.cache.CacheModule;
import oracle.dbtools.common.CommonModule;
import oracle.dbtools.common.config.db.ConfiguredPoolDataSourceImplLoader;
import oracle.dbtools.common.config.db.DataSourceConfigurationsProvider;
import oracle.dbtools.common.config.db.DataSourceIdentifiers;
import oracle.dbtools.common.config.db.DataSourceValidation;
import oracle.dbtools.common.config.db.DatabasePoolDestroyer;
import oracle.dbtools.common.config.db.DatabasePoolWalletCleanup;
import oracle.dbtools.common.config.db.DatabasePools;
import oracle.dbtools.common.config.db.DatabasePoolsConfigurationUpdates;
import oracle.dbtools.common.config.db.DatabasePoolsServlet;
import oracle.dbtools.common.config.db.DatabaseURLs;
import oracle.dbtools.common.config.db.JDBCResourceTracker;
import oracle.dbtools.common.config.db.OraclePKIRegistration;
import oracle.dbtools.common.config.db.PoolManager;
import oracle.dbtools.common.config.db.UniversalConnectionPoolManagerProvider;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.common.jdbc.auth.JDBCSchemaAuthenticator;
import oracle.dbtools.common.jdbc.batch.BatchLoadSettings;
import oracle.dbtools.common.jdbc.batch.BatchLoadingProvider;
import oracle.dbtools.common.pools.DataSourceTargetsProvider;
import oracle.dbtools.common.pools.legacy.ConfigurationFilesProvider;
import oracle.dbtools.common.stmt.InsertStatementsProvider;
import oracle.dbtools.common.stmt.StatementsProvider;
import oracle.dbtools.common.stmt.jdbc.JDBCStatementsProvider;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.entrypoint.EntryPointModule;
import oracle.dbtools.json.JSONModule;
import oracle.dbtools.json.jdbc.ResultSets;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

@Provides
@Named(JDBCCommonModule.NAME)
public class JDBCCommonModule implements DependencyInjectionModule {

    public static final String NAME = "oracle.dbtools.common.jdbc";

    @Override
    public ModuleDependencies dependencies() {
        // Six modules are required: common, configuration, entry point, JSON, cache and
        // authentication.
        return DependencyInjectionModule.requires(CommonModule.class,
                                                  ConfModule.class,
                                                  EntryPointModule.class,
                                                  JSONModule.class,
                                                  CacheModule.class,
    		                                      AuthModule.class);
    }

    @Override
    public TypeReflections types() {
        // The list includes JDBCCommonModule itself alongside the pool, identifier,
        // authentication, batch, statement and result set classes.
        return DependencyInjectionModule.types(
            ConfiguredPoolDataSourceImplLoader.class,
            DatabasePoolDestroyer.class,
            DatabasePools.class,
            DatabasePoolsConfigurationUpdates.class,
            DatabasePoolsServlet.class,
            DatabasePoolWalletCleanup.class,
            DatabaseURLs.class,
            DataSourceConfigurationsProvider.class,
            DataSourceIdentifiers.class,
            DataSourceValidation.class,
            JDBCResourceTracker.class,
            OraclePKIRegistration.class,
            PoolManager.class,
            UniversalConnectionPoolManagerProvider.class,
            JDBCCommonModule.class,
            JDBCSettings.class,
            JDBCAuthenticatedSchemas.class,
            JDBCSchemaAuthenticator.class,
            BatchLoadingProvider.class,
            BatchLoadSettings.class,
            DataSourceTargetsProvider.class,
            ConfigurationFilesProvider.class,
            DataSourceTargetsProvider.class,
            JDBCStatementsProvider.class,
            InsertStatementsProvider.class,
            StatementsProvider.class,
            ResultSets.class
            );
    }

}
