/*
 * Chooses the MetadataLoader to use. When the instance configuration names API as the metadata
 * source, it returns a configuration-backed loader cached per pool mapping; otherwise it returns a
 * new DbMetadataLoader over the injected connection. The two static maps are shared by all
 * instances, and refresh, setPoolConfig and deletePool update them so that the next get builds its
 * loader from the newest pool configuration.
 */
package oracle.dbtools.url.mapping.metadata;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Connection;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.conf.oci.OCIConfiguration;
import oracle.dbtools.ocs.configuration.ConfigEnums;
import oracle.dbtools.ocs.configuration.PoolConfig;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides(OrdsMetadataLoader.class)
public class OrdsMetadataLoader {

    private final OCIConfiguration config;
    private final Connection conn;
    private final JDBCStatements jdbc;
    private final Log log;
    private final String mapping;

    private final Statements stmts;


    @Inject
    public OrdsMetadataLoader(Log log,
                              @Optional @Named("ords") Connection conn,
                              @Optional Statements stmts,
                              @Optional JDBCStatements jdbc,
                              @Optional OCIConfiguration config,
                              @Optional @Named("mapping") String mapping) {
        this.log = log;
        this.conn = conn;
        this.stmts = stmts;
        this.jdbc = jdbc;
        this.config = config;
        this.mapping = mapping;
    }

    public MetadataLoader get() {
        if (config != null
                && config.getInstanceConfiguration().getGlobal().getMetadataSource() == ConfigEnums.MetaDataSource.API){
                return getConfigLoader();
        }
        return new DbMetadataLoader(log, conn, stmts, jdbc);
    }

    /**
     * Returns null when no mapping was injected. If no pool config is registered for the mapping,
     * it uses the first pool in the instance configuration with that mapping, and orElseThrow
     * raises NoSuchElementException when none matches.
     */
    private MetadataLoader getConfigLoader() {
        if (mapping == null) {
            return null;
        }
        ConfigMetadataLoader loader = configLoaderMap.get(mapping);
        if (loader == null) {
            PoolConfig poolConfig = poolConfigMap.get(mapping);
            if (poolConfig == null) {
                poolConfig = config.getInstanceConfiguration().getPools().stream()
                        .filter(p -> p.getMapping().equals(mapping))
                        .findFirst()
                        .orElseThrow();
            }
            loader = setConfigLoader(poolConfig);
        }
        return loader;
    }

    /**
     * Caches the new loader only if none is cached yet. If refresh replaced the pool config in the
     * meantime, it removes the loader again so a stale loader is not kept, but the caller still
     * receives the loader just built.
     */
    private ConfigMetadataLoader setConfigLoader(PoolConfig poolConfig) {
        final ConfigMetadataLoader loader = new ConfigMetadataLoader(log, conn, poolConfig);
        configLoaderMap.putIfAbsent(mapping, loader);
        PoolConfig refreshedConfig = poolConfigMap.get(mapping);
        if (refreshedConfig != null && refreshedConfig != poolConfig){
            configLoaderMap.remove(mapping, loader);
        }
        return loader;
    }

    /**
     * Stores the new config and evicts the cached loader, so the next get rebuilds the loader from
     * this config.
     */
    public static void refresh(PoolConfig poolConfig) {
        final String mapping = poolConfig.getMapping();
        poolConfigMap.put(mapping, poolConfig);
        configLoaderMap.remove(mapping);
    }

    /**
     * Leaves an already registered config in place; refresh is the call that replaces one.
     */
    public static void setPoolConfig(PoolConfig poolConfig) {
        poolConfigMap.putIfAbsent(poolConfig.getMapping(), poolConfig);
    }

    public static void deletePool(final String mapping) {
        configLoaderMap.remove(mapping);
        poolConfigMap.remove(mapping);
    }
    private static final ConcurrentHashMap<String, ConfigMetadataLoader> configLoaderMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, PoolConfig> poolConfigMap = new ConcurrentHashMap<>();

}
