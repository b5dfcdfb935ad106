/*
 * Builds one CacheConfiguration for each cached area when the class is injected, each starting
 * from a hard-coded default and overlaid with the properties under that area's
 * "cache.metadata.<area>." prefix. Areas built through configuration() are then also overridden by
 * the global cache.metadata.enabled and cache.metadata.timeout settings. The validation, host,
 * overrides and tenant-mapping areas instead force enabled(true) after their prefix is applied.
 * The remaining areas keep whatever enabled value the defaults and properties give. The accessors
 * return these instances, which are fixed once construction is done.
 */
package oracle.dbtools.cache;

import jakarta.inject.Inject;

import java.util.concurrent.TimeUnit;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class CacheConfigurations {
  private final CacheConfiguration privileges;
  private final CacheConfiguration resourceModules;
  private final CacheConfiguration validation;
  private final CacheConfiguration host;
  private final CacheConfiguration schemaPropertyOverrides;
  private final CacheConfiguration tenantMapping;
  private final CacheConfiguration jwkState;
  private final CacheConfiguration webServiceSchema;
  private final CacheConfiguration principals;
  private final CacheConfiguration pars;
  private final CacheConfiguration catalog;
  private final CacheConfiguration dispatchableServlets;
  private final CacheConfiguration JDBCDataSources;
  private final CacheConfiguration hostsToServiceName;
  private final CacheConfiguration xmlResourceScriptCache;
  /**
   * Shared root of every area prefix and of the two global settings.
   */
  private static final String _CACHE = "cache.metadata.";
  
  /**
   * Global settings that configuration() reads; they affect only the areas built through it:
   * modules, privileges, principals, pars, servlets and xmlscripts.
   */
  static final String _METADATA_CACHE_ENABLED = _CACHE + CacheConfiguration.ENABLED;
  static final String _METADATA_CACHE_TIMEOUT = _CACHE + "timeout";

  @Inject
  public CacheConfigurations(SecureConfiguration conf) {
    // Establish defaults for caching.
    
    resourceModules = configuration(DEFAULT_MODULES_CONF, conf, RESOURCE_MODULES);
    // Each area reads its own prefix; the order of these assignments does not matter, because none
    // of them depends on another.
    privileges = configuration(DEFAULT_PRIVILEGES_CONF, conf, PRIVILEGES);
    principals = configuration(DEFAULT_PRINCIPALS_CONF, conf, PRINCIPALS_CACHE);
    pars = configuration(DEFAULT_PARS_CONF, conf, PARS_CACHE);
    dispatchableServlets = configuration(DEFAULT_DISPATCHABLE_SERVLETS_CONF, conf, SERVLETS);
    // enabled(true) is applied after the properties, so an enabled=false under this prefix is
    // overridden, and so is the default's enabled(false); a maximumSize of 0 still reaches the
    // spec as 0.
    validation = DEFAULT_VALIDATION_CONF.modify().conf(conf, VALIDATION).enabled(true).build();
    host = DEFAULT_HOST_VALIDATION_BUILDER.modify().conf(conf, HOST).enabled(true).build();
    schemaPropertyOverrides = DEFAULT_SCHEMA_PROPERTY_OVERRIDES_BUILDER.modify().conf(conf, OVERRIDES).enabled(true).build();
    // The default is empty, so the spec holds only what properties under
    // cache.metadata.tenantmapping supply; with none, it is the empty string.
    tenantMapping = DEFAULT_TENANT_MAPPING_BUILDER.modify().conf(conf, TENANT_MAPPING).enabled(true).build();
    // Not forced on, so enabled=false under cache.metadata.jwks turns this area off, with the spec
    // showing maximumSize=0.
    jwkState = DEFAULT_JWKS_PROPERTIES_BUILDER.modify().conf(conf, JWKS).build();
    webServiceSchema = DEFAULT_GRAPHQL_BUILDER.modify().conf(conf, WEB_SERVICE_SCHEMA).build();
    catalog = DEFAULT_CATALOG_CONF.modify().conf(conf, METADATA_CATALOG).build();
    JDBCDataSources = DEFAULT_JDBC_DATA_SOURCE_CONF.modify().conf(conf, JDBC_DATASOURCES).build();
    hostsToServiceName = DEFAULT_HOSTS_SERVICENAME_CONF.modify().conf(conf, HOSTS_SERVICENAME).build();
    xmlResourceScriptCache = configuration(DEFAULT_XML_RESOURCE_SCRIPT_CONF, conf,  XML_RESOURCE_SCRIPT);
  }

  /**
   * The area prefix is applied first and the global keys after it, so the globals win. Example:
   * cache.metadata.timeout set alongside cache.metadata.modules.expireAfterWrite leaves the global
   * timeout as expireAfterWrite; cache.metadata.enabled=false makes every such area render
   * maximumSize=0.
   */
  private CacheConfiguration configuration(CacheConfiguration existing, SecureConfiguration conf, String prefix) {
    final CacheConfiguration.Builder builder = existing.modify().conf(conf, prefix);
    Boolean enabled = PrimitiveTypes.valueOf(conf.get(_METADATA_CACHE_ENABLED), Boolean.class);
    if (null != enabled) {
      builder.enabled(enabled);
    }
    String timeout = conf.get(_METADATA_CACHE_TIMEOUT);
    if (null != timeout) {
      builder.expireAfterWrite(TimeDuration.parse(timeout));
    }
    return builder.build();
  }
  
  public CacheConfiguration privileges() {
    return privileges;
  }
  
  public CacheConfiguration resourceModules() {
    return resourceModules;
  }
  
  public CacheConfiguration principals() {
	return principals;
  }
  
  public CacheConfiguration pars() {
	return pars;
  }

  public CacheConfiguration dispatchableServlets() {
	return dispatchableServlets;
  }
  
  public CacheConfiguration schemaPropertyOverrides() {
    return schemaPropertyOverrides;
  }
  
  public CacheConfiguration jwkState() {
	  return jwkState;
  }
  
  public CacheConfiguration validation() {
    return validation;
  }
  
  public CacheConfiguration host() {
    return host;
  }
  
  public CacheConfiguration tenantMapping() {
	  return tenantMapping;
  }
  
  public CacheConfiguration webServiceSchema() {
    return webServiceSchema;
  }
  
  public CacheConfiguration catalog() {
    return catalog;
  }

  public CacheConfiguration JDBCDataSources() {
	    return JDBCDataSources;
  }
  
  public CacheConfiguration hostsToServiceName() {
	return hostsToServiceName;
  }
    
  public CacheConfiguration xmlResourceScriptCache() {
    return xmlResourceScriptCache;
  }
    
  /**
   * Public JWKS defaults; the JWKS default configuration below uses the enabled and
   * expire-after-write values.
   */
  public static final TimeDuration DEFAULT_JWKS_EXPIRE_AFTER_ACCESS = new TimeDuration(8, TimeUnit.HOURS);
  public static final TimeDuration DEFAULT_JWKS_EXPIRE_AFTER_WRITE = new TimeDuration(5, TimeUnit.MINUTES);
  public static final int DEFAULT_JWKS_INITIAL_CAPACITY = 10;
  public static final int DEFAULT_JWKS_MAXIMUM_SIZE = 10000;
  public static final Boolean DEFAULT_JWKS_ENABLED = true;
  
  private static final TimeDuration DEFAULT_WEB_SERVICE_SCHEMA_EXPIRE_AFTER_ACCESS = new TimeDuration( 1, TimeUnit.MINUTES);
  private static final TimeDuration DEFAULT_WEB_SERVICE_SCHEMA_EXPIRE_AFTER_WRITE = new TimeDuration(2, TimeUnit.MINUTES);
  private static final Boolean DEFAULT_WEB_SERVICE_SCHEMA_ENABLED = true;
  @SuppressWarnings("unused")
  private static final int DEFAULT_CACHE_METADATA_TIMEOUT = 5;
  private static final Boolean DEFAULT_CATALOG_ENABLED = true;
  /**
   * Expiry for cached JDBC data sources, wrapped as a TimeDuration on the next line.
   */
  private static final int DEFAULT_JDBCDATASOURCE_TIMEOUT_SECONDS = 30;
  private static final TimeDuration DEFAULT_JDBCDATASOURCE_TIMEOUT = new TimeDuration(DEFAULT_JDBCDATASOURCE_TIMEOUT_SECONDS, TimeUnit.SECONDS);

  /**
   * Static fields initialize in textual order, so the constants these builders use must stay
   * declared above them.
   */
  private static final CacheConfiguration DEFAULT_MODULES_CONF =       new CacheConfiguration.Builder().initialCapacity(100).enabled(true).maximumSize(2500).expireAfterWrite(new TimeDuration(5, TimeUnit.SECONDS)).build();
  private static final CacheConfiguration DEFAULT_PRIVILEGES_CONF =    new CacheConfiguration.Builder().initialCapacity(50).enabled(true).maximumSize(1000).expireAfterWrite(new TimeDuration(5, TimeUnit.SECONDS)).build();
  /**
   * Explicitly disabled here, although the constructor turns this and the host default back on.
   */
  private static final CacheConfiguration DEFAULT_VALIDATION_CONF =    new CacheConfiguration.Builder().initialCapacity(10).maximumSize(1000).enabled(false).expireAfterWrite(new TimeDuration(30, TimeUnit.MINUTES)).build();
  private static final CacheConfiguration DEFAULT_HOST_VALIDATION_BUILDER =     new CacheConfiguration.Builder().initialCapacity(10).maximumSize(1000).enabled(false).expireAfterWrite(new TimeDuration(30, TimeUnit.MINUTES)).build();
  private static final CacheConfiguration DEFAULT_SCHEMA_PROPERTY_OVERRIDES_BUILDER = new CacheConfiguration.Builder().initialCapacity(10).maximumSize(10000).enabled(true).expireAfterWrite(new TimeDuration(10, TimeUnit.MINUTES)).build();
  private static final CacheConfiguration DEFAULT_TENANT_MAPPING_BUILDER = new CacheConfiguration.Builder().build();
  private static final CacheConfiguration DEFAULT_JWKS_PROPERTIES_BUILDER = new CacheConfiguration.Builder().initialCapacity(10).maximumSize(10000).enabled(DEFAULT_JWKS_ENABLED).expireAfterWrite(DEFAULT_JWKS_EXPIRE_AFTER_WRITE).build();
  /**
   * No maximumSize is set, so the spec puts no size bound on this cache.
   */
  private static final CacheConfiguration DEFAULT_GRAPHQL_BUILDER = new CacheConfiguration.Builder().enabled(DEFAULT_WEB_SERVICE_SCHEMA_ENABLED).expireAfterAccess(DEFAULT_WEB_SERVICE_SCHEMA_EXPIRE_AFTER_ACCESS).expireAfterWrite(DEFAULT_WEB_SERVICE_SCHEMA_EXPIRE_AFTER_WRITE).build();
  private static final CacheConfiguration DEFAULT_PRINCIPALS_CONF = new CacheConfiguration.Builder().initialCapacity(100).enabled(true).maximumSize(2500).expireAfterWrite(new TimeDuration(30, TimeUnit.SECONDS)).build();
  private static final CacheConfiguration DEFAULT_PARS_CONF =    new CacheConfiguration.Builder().initialCapacity(100).enabled(true).maximumSize(2500).expireAfterWrite(new TimeDuration(30, TimeUnit.SECONDS)).build();
  private static final CacheConfiguration DEFAULT_CATALOG_CONF =    new CacheConfiguration.Builder().initialCapacity(100).enabled(true).maximumSize(2500).expireAfterWrite(new TimeDuration(30, TimeUnit.SECONDS)).build();
  private static final CacheConfiguration DEFAULT_DISPATCHABLE_SERVLETS_CONF = new CacheConfiguration.Builder().initialCapacity(100).enabled(true).maximumSize(2500).expireAfterWrite(new TimeDuration(30, TimeUnit.SECONDS)).build();
  private static final CacheConfiguration DEFAULT_JDBC_DATA_SOURCE_CONF =    new CacheConfiguration.Builder().initialCapacity(100).enabled(true).maximumSize(200).expireAfterWrite(DEFAULT_JDBCDATASOURCE_TIMEOUT).build();
  /**
   * Both Guava and Caffeine accept refreshAfterWrite only when a loading cache is built from the
   * builder.
   */
  private static final CacheConfiguration DEFAULT_HOSTS_SERVICENAME_CONF =    new CacheConfiguration.Builder().initialCapacity(10).enabled(true).maximumSize(50).expireAfterWrite(new TimeDuration(120, TimeUnit.MINUTES)).refreshAfterWrite(new TimeDuration(30, TimeUnit.MINUTES)).build();
  private static final CacheConfiguration DEFAULT_XML_RESOURCE_SCRIPT_CONF =    new CacheConfiguration.Builder().initialCapacity(100).enabled(true).maximumSize(2500).expireAfterWrite(new TimeDuration(5, TimeUnit.SECONDS)).build();
    
  /**
   * Area prefixes; the Builder appends a trailing dot before matching property names.
   */
  private static final String OVERRIDES = "cache.metadata.overrides";
  public static final String PRIVILEGES = "cache.metadata.privileges";
  private static final String RESOURCE_MODULES  = "cache.metadata.modules";
  private static final String VALIDATION  = "cache.metadata.validation";
  private static final String HOST = "cache.metadata.host";
  private static final String TENANT_MAPPING = "cache.metadata.tenantmapping";
  private static final String JWKS = "cache.metadata.jwks";
  private static final String WEB_SERVICE_SCHEMA = "cache.metadata.graphql";
  private static final String PRINCIPALS_CACHE = "cache.metadata.principals";
  private static final String PARS_CACHE = "cache.metadata.pars";
  private static final String METADATA_CATALOG = "cache.metadata.catalog";
  private static final String SERVLETS = "cache.metadata.servlets";
  private static final String JDBC_DATASOURCES = "cache.metadata.jdbcdatasources";
  private static final String HOSTS_SERVICENAME = "cache.metadata.hostServiceName";
  private static final String XML_RESOURCE_SCRIPT = "cache.metadata.xmlscripts";
  
  /**
   * Full property names for individual JWKS settings, for example
   * "cache.metadata.jwks.expireAfterWrite".
   */
  static final String _JWKS_CACHE_EXPIRE_AFTER_ACCESS = JWKS + "." + CacheConfiguration._EXPIRE_AFTER_ACCESS;
  static final String _JWKS_CACHE_EXPIRE_AFTER_WRITE = JWKS + "." + CacheConfiguration._EXPIRE_AFTER_WRITE;
  static final String _JWKS_CACHE_INITIAL_CAPACITY = JWKS + "." + CacheConfiguration._INITIAL_CAPACITY;
  static final String _JWKS_CACHE_ENABLED = JWKS + "." + CacheConfiguration.ENABLED;
  static final String _JWKS_CACHE_MAXIMUM_SIZE = JWKS + "." + CacheConfiguration._MAXIMUM_SIZE;

}
