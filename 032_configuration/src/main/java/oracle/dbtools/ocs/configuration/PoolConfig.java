/*
 * Data model for one connection pool, filled in by Jackson from JSON and then checked by the pool
 * validator. Sizes and statuses are boxed or enum types, so any setting absent from the JSON stays
 * null and the validator can tell it apart from a zero. The apiSpecs entries get their OpenAPI
 * models from the factory, which parses each spec's content after deserialization. The string
 * constants hold the JSON key names used for these settings.
 */
package oracle.dbtools.ocs.configuration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

public class PoolConfig extends BaseConfig {
  /**
   * Read through the pool-specific deserializer instead of default bean binding, so the dotted key
   * names of advanced settings map onto PoolAdvancedProperties.
   */
  @JsonDeserialize(using = PoolAdvancedPropertiesDeserializer.class)
  private PoolAdvancedProperties advancedProperties;

  /**
   * Bound from text through the factory's mapper, which accepts enum names in any case; an unknown
   * value becomes an Invalid value error for this field.
   */
  private ConfigEnums.Action databaseActionsStatus;

  private String databaseToolsConnectionId;

  /**
   * Left null when absent; the initial, minimum and maximum sizes are checked by the validator and
   * are not tied to each other in this class.
   */
  private Integer initialPoolSize;

  private String jwtProfileJwkUrl;

  private String mapping;

  private Integer maxPoolSize;

  private Integer minPoolSize;

  private ConfigEnums.Action restEnabledSqlStatus;

  /**
   * Each entry holds raw OpenAPI text whose parsed model the factory attaches after reading; a
   * null list means no specs and is skipped.
   */
  private List<ApiSpec> apiSpecs;

  /**
   * Each entry is checked by the auto spec validator when its pool is validated; a null list is
   * skipped.
   */
  private List<AutoApiSpec> autoApiSpecs;

  private String jwtProfileAudience;

  private String jwtProfileIssuer;

  private String jwtProfileRoleClaimName;

  /**
   * Key names matching the JSON properties; DISPLAYNAME names a setting that has no field in this
   * class.
   */
  public static final String DATABASE_TOOLS_CONNECTION_ID = "databaseToolsConnectionId";
  public static final String DATABASE_ACTIONS_STATUS = "databaseActionsStatus";
  public static final String DISPLAYNAME = "displayName";
  public static final String INITIAL_POOL_SIZE = "initialPoolSize";
  public static final String JWT_PROFILEJWK_URL = "jwtProfileJwkUrl";
  public static final String JWT_PROFILE_AUDIENCE = "jwtProfileAudience";
  public static final String JWT_PROFILE_ISSUER = "jwtProfileIssuer";
  public static final String MAX_POOL_SIZE = "maxPoolSize";
  public static final String MIN_POOL_SIZE = "minPoolSize";
  public static final String JWT_PROFILE_ROLE_CLAIM = "jwtProfileRoleClaimName";
  public static final String MAPPING = "mapping";
  public static final String REST_ENABLED_SQL_STATUS = "restEnabledSqlStatus";

  public String getMapping() {
    return mapping;
  }

  public void setMapping(String mapping) {
    this.mapping = mapping;
  }

  public String getDatabaseToolsConnectionId() {
    return databaseToolsConnectionId;
  }

  public void setDatabaseToolsConnectionId(String databaseToolsConnectionId) {
    this.databaseToolsConnectionId = databaseToolsConnectionId;
  }

  public ConfigEnums.Action getDatabaseActionsStatus() {
    return databaseActionsStatus;
  }

  public void setDatabaseActionsStatus(ConfigEnums.Action databaseActionsStatus) {
    this.databaseActionsStatus = databaseActionsStatus;
  }

  public Integer getInitialPoolSize() {
    return initialPoolSize;
  }

  public void setInitialPoolSize(Integer initialPoolSize) {
    this.initialPoolSize = initialPoolSize;
  }

  public Integer getMaxPoolSize() {
    return maxPoolSize;
  }

  public void setMaxPoolSize(Integer maxPoolSize) {
    this.maxPoolSize = maxPoolSize;
  }

  public String getJwtProfileJwkUrl() {
    return jwtProfileJwkUrl;
  }

  public void setJwtProfileJwkUrl(String jwtProfileJwkUrl) {
    this.jwtProfileJwkUrl = jwtProfileJwkUrl;
  }

  public String getJwtProfileIssuer() {
    return jwtProfileIssuer;
  }

  public void setJwtProfileIssuer(String jwtProfileIssuer) {
    this.jwtProfileIssuer = jwtProfileIssuer;
  }

  public String getJwtProfileAudience() {
    return jwtProfileAudience;
  }

  public void setJwtProfileAudience(String jwtProfileAudience) {
    this.jwtProfileAudience = jwtProfileAudience;
  }

  public String getJwtProfileRoleClaimName() {
    return jwtProfileRoleClaimName;
  }

  public void setJwtProfileRoleClaimName(String jwtProfileRoleClaimName) {
    this.jwtProfileRoleClaimName = jwtProfileRoleClaimName;
  }

  public PoolAdvancedProperties getAdvancedProperties() {
    return advancedProperties;
  }

  public void setAdvancedProperties(PoolAdvancedProperties advancedProperties) {
    this.advancedProperties = advancedProperties;
  }

  public List<ApiSpec> getApiSpecs() {
    return apiSpecs;
  }

  public void setApiSpecs(List<ApiSpec> apiSpecs) {
    this.apiSpecs = apiSpecs;
  }

  public List<AutoApiSpec> getAutoApiSpecs() {
    return autoApiSpecs;
  }

  public void setAutoApiSpecs(List<AutoApiSpec> autoApiSpecs) {
    this.autoApiSpecs = autoApiSpecs;
  }

  public Integer getMinPoolSize() {
    return minPoolSize;
  }

  public void setMinPoolSize(Integer minPoolSize) {
    this.minPoolSize = minPoolSize;
  }

  public ConfigEnums.Action getRestEnabledSqlStatus() {
    return restEnabledSqlStatus;
  }

  public void setRestEnabledSqlStatus(ConfigEnums.Action restEnabledSqlStatus) {
    this.restEnabledSqlStatus = restEnabledSqlStatus;
  }
}
