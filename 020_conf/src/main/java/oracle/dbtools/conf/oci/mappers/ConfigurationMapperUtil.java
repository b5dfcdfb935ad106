package oracle.dbtools.conf.oci.mappers;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.ocs.configuration.GlobalConfig;
import oracle.dbtools.ocs.configuration.PoolConfig;

/**
 * Utility class that provides static methods to map various configuration
 * objects into a {@link SecureConfiguration} instance, and to add explicit 
 * overrides to existing configurations.
 * 
 */
public final class ConfigurationMapperUtil {
    /**
     * The mappers keep no per-call state, so a single shared instance per type is enough.
     */
    private static final GlobalConfigMapper GLOBAL_CONFIG_MAPPER = new GlobalConfigMapper();
    private static final PoolConfigMapper POOL_CONFIG_MAPPER = new PoolConfigMapper();

    private ConfigurationMapperUtil() {}

    /**
     * Adds explicit overrides to the provided ConfigurationMap builder.
     *
     * @param settings The ConfigurationMap Builder to add overrides to
     * @param explicitOverrides The SecureConfiguration containing explicit overrides
     * @return A new ConfigurationMap with overrides applied
     */
    public static SecureConfiguration addOverridesConf(ConfigurationMap.Builder settings,
            SecureConfiguration explicitOverrides) {
        // The overrides are added after the mapped settings, so they are meant to take precedence
        // over them. Note that this changes the builder passed in.
        settings.add(explicitOverrides);
        return settings.build();
    }

    /**
     * Converts a GlobalConfig to a ConfigurationMap Builder.
     *
     * @param globalConfig The global configuration settings to map.
     * @return A ConfigurationMap Builder representing the mapped settings.
     */
    public static ConfigurationMap.Builder map(GlobalConfig globalConfig) {
        // A null globalConfig throws NullPointerException from the mapper.
        return GLOBAL_CONFIG_MAPPER.map(globalConfig);
    }

    /**
     * Converts a PoolConfig to a ConfigurationMap Builder.
     *
     * @param poolConfig The pool configuration settings to map.
     * @return A ConfigurationMap Builder representing the mapped settings.
     */
    public static ConfigurationMap.Builder map(PoolConfig poolConfig) {
        // A null poolConfig throws NullPointerException from the mapper.
        return POOL_CONFIG_MAPPER.map(poolConfig);
    }
}
