/*
 * Converts a PoolConfig into a flat ConfigurationMap builder, writing each key only when its
 * source value is present. map() creates a new builder on every call and turns feature statuses
 * into true/false flags. It expands a tools connection id into a connection type plus the id, and
 * copies pool sizes and JWT profile settings as strings. It then derives the JWT profile mode and
 * finally merges the advanced properties through the base class. The builder is returned unbuilt,
 * so the caller can add overrides before building it.
 */
package oracle.dbtools.conf.oci.mappers;

import java.util.Objects;

import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.ocs.configuration.PoolConfig;

/**
 * Handles mapping between pool configuration classes and the
 * flat key-value Map representation used by ORDS.
 */
public class PoolConfigMapper extends BaseConfigurationMapper<PoolConfig> {
    
    /**
     * Keys this mapper writes into the flat map; the three jdbc limit keys receive the max, min
     * and initial pool sizes.
     */
    protected static final String DATABASETOOLS_CONNECTION_OCID = "db.databaseToolsConnection";
    protected static final String RESTENABLED_SQL = "restEnabledSql.active";
    protected static final String DATABASE_ACTIONS = "feature.sdw";
    protected static final String CONNECTION_POOL_INITIAL_SIZE = "jdbc.InitialLimit";
    protected static final String CONNECTION_POOL_MIN_SIZE = "jdbc.MinLimit";
    protected static final String CONNECTION_POOL_MAX_SIZE = "jdbc.MaxLimit";
    protected static final String POOL_LEVEL_JWT_PROFILE_JWK_URL = "security.jwt.profile.jwk.url";
	protected static final String POOL_LEVEL_JWT_PROFILE_ISSUER = "security.jwt.profile.issuer";
	protected static final String POOL_LEVEL_JWT_PROFILE_AUDIENCE = "security.jwt.profile.audience";
	protected static final String POOL_LEVEL_JWT_PROFILE_ROLE_CLAIM_NAME = "security.jwt.profile.role.claim.name";	
	protected static final String SECURITY_JWT_PROFILE_MODE = "security.jwt.profile.mode";
	
	/**
	 * OCI_DBTOOLS_CONN is a value, not a key: it is written under DB_CONNECTION_TYPE whenever a
	 * connection id is present.
	 */
	protected static final String DB_CONNECTION_TYPE = "db.connectionType";
	protected static final String OCI_DBTOOLS_CONN = "databaseToolsConnection";
    
    @Override
    public ConfigurationMap.Builder map(PoolConfig poolConfig) {
        // A null config fails here with a clear message instead of at the first getter call.
        Objects.requireNonNull(poolConfig, "poolConfig cannot be null");

        ConfigurationMap.Builder configMapBuilder = ConfigurationMap.builder();

        // addActionProperty writes "true" only for ENABLED and "false" otherwise; a null status
        // leaves the key out.
        if (poolConfig.getDatabaseActionsStatus() != null){
        	addActionProperty(configMapBuilder, DATABASE_ACTIONS, poolConfig.getDatabaseActionsStatus());
        }
        if (poolConfig.getRestEnabledSqlStatus() != null){
        	addActionProperty(configMapBuilder, RESTENABLED_SQL, poolConfig.getRestEnabledSqlStatus());
        }
        // A connection id implies the connection type, so both keys are written together; without
        // an id neither key appears.
        if (poolConfig.getDatabaseToolsConnectionId() != null){
        	configMapBuilder.add(DB_CONNECTION_TYPE, OCI_DBTOOLS_CONN);
        	configMapBuilder.add(DATABASETOOLS_CONNECTION_OCID, poolConfig.getDatabaseToolsConnectionId());
        }
        // Sizes are stored through toString, so a max pool size of 20 becomes "20"; a null size
        // leaves its key out.
        addStringProperty(configMapBuilder, CONNECTION_POOL_MAX_SIZE, poolConfig.getMaxPoolSize());
        addStringProperty(configMapBuilder, CONNECTION_POOL_MIN_SIZE, poolConfig.getMinPoolSize());
        addStringProperty(configMapBuilder, CONNECTION_POOL_INITIAL_SIZE, poolConfig.getInitialPoolSize());
        // Each JWT setting is written on its own, even when the rest of the profile is missing.
        addStringProperty(configMapBuilder, POOL_LEVEL_JWT_PROFILE_JWK_URL, poolConfig.getJwtProfileJwkUrl());
        addStringProperty(configMapBuilder, POOL_LEVEL_JWT_PROFILE_ISSUER, poolConfig.getJwtProfileIssuer());
        addStringProperty(configMapBuilder, POOL_LEVEL_JWT_PROFILE_AUDIENCE, poolConfig.getJwtProfileAudience());
        addStringProperty(configMapBuilder, POOL_LEVEL_JWT_PROFILE_ROLE_CLAIM_NAME, poolConfig.getJwtProfileRoleClaimName());
		// The pool-level profile mode is set only when the JWK URL, issuer and audience are all
		// present; the role claim name does not affect it. For example, a URL and an issuer
		// without an audience write those two keys but no mode.
		if (poolConfig.getJwtProfileJwkUrl() != null &&
				poolConfig.getJwtProfileIssuer() != null &&
				poolConfig.getJwtProfileAudience() != null) {
			configMapBuilder.add(SECURITY_JWT_PROFILE_MODE, "pool");
		}
        // The "mapping" key is written as a literal name rather than through a constant.
        addStringProperty(configMapBuilder, "mapping", poolConfig.getMapping());
        
        // Handle poolConfig advanced properties from the request
        mapAdvancedProperties(configMapBuilder, poolConfig.getAdvancedProperties());

        // The builder is returned unbuilt so that ConfigurationMapperUtil.addOverridesConf can add
        // explicit overrides and then build it.
        return configMapBuilder;
    }
    
    /**
     * Helper method to add string properties to the configuration map.
     *
     * @param builder The ConfigurationMap Builder
     * @param key The configuration key
     * @param value The configuration value
     * @param <T> The type of the value
     */
    private <T> void addStringProperty(ConfigurationMap.Builder builder, String key, T value) {
        // Skipping nulls means an absent field produces no key at all, rather than the string
        // "null".
        if (value != null) {
            builder.add(key, value.toString());
        }
    }
}
