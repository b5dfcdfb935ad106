/*
 * Turns a GlobalConfig into a flat ConfigurationMap builder of string keys and values, writing
 * each key only when its source value is present. map() creates a fresh builder on every call. It
 * derives flags from the config's enums and paths from its certificate bundle, and copies scalar
 * values through toString. It then merges the advanced properties through the base class, so those
 * entries are added after every explicit key. The builder is returned unbuilt, so the caller can
 * add overrides before building it.
 */
package oracle.dbtools.conf.oci.mappers;

import java.util.Objects;

import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.ocs.configuration.CertificateBundle;
import oracle.dbtools.ocs.configuration.ConfigEnums;
import oracle.dbtools.ocs.configuration.GlobalConfig;

/**
 * Handles mapping between global configuration classes and the
 * flat key-value Map representation used by ORDS.
 */
public class GlobalConfigMapper extends BaseConfigurationMapper<GlobalConfig> {
    
    /**
     * Keys this mapper writes into the flat map; they are protected so other classes in the
     * package can refer to the same names.
     */
    protected static final String DATABASE_API_ENABLED_KEY = "database.api.enabled";
    protected static final String SECURITY_EXTERNAL_MAPPING_PATH_PREFIX_KEY = "security.externalMappingPathPrefix";
    protected static final String STANDALONE_DOC_ROOT = "standalone.doc.root";
    protected static final String STANDALONE_HTTP_PORT = "standalone.http.port";
    protected static final String STANDALONE_HTTPS_CERT = "standalone.https.cert";
    protected static final String STANDALONE_HTTPS_CERT_KEY = "standalone.https.cert.key";
    protected static final String STANDALONE_HTTPS_PORT = "standalone.https.port";
    protected static final String STANDALONE_STATIC_PATH = "standalone.static.path";
    
    @Override
    public ConfigurationMap.Builder map(GlobalConfig globalConfig) {
        // A null config fails here with a clear message instead of at the first getter call.
        Objects.requireNonNull(globalConfig, "globalConfig cannot be null");
        
        ConfigurationMap.Builder configMapBuilder = ConfigurationMap.builder();
        
        ConfigEnums.PoolMappingType poolMapping = globalConfig.getPoolMappingType();
        // The prefix flag is written for every mapping type except HEADER, including an unset
        // type, because null is also not equal to HEADER.
        if (poolMapping != ConfigEnums.PoolMappingType.HEADER){
        	configMapBuilder.add(SECURITY_EXTERNAL_MAPPING_PATH_PREFIX_KEY, "true"); 
        }

        // addActionProperty writes "true" only for ENABLED and "false" for any other Action, so a
        // non-enabled status still writes the key.
        if (globalConfig.getDatabaseApiStatus() != null){
        	addActionProperty(configMapBuilder, DATABASE_API_ENABLED_KEY, globalConfig.getDatabaseApiStatus());
        }
        // Ports are stored through toString, so a port of 8443 becomes "8443"; a null port leaves
        // the key out.
        addProperty(configMapBuilder, STANDALONE_HTTP_PORT, globalConfig.getHttpPort());
        addProperty(configMapBuilder, STANDALONE_HTTPS_PORT, globalConfig.getHttpsPort());

        // The bundle and each of its parts are optional; only the getPath() value of a part is
        // stored, and a missing part leaves its key out.
        CertificateBundle certificateBundle = globalConfig.getCertificateBundle();
        if (certificateBundle != null) {
        	if (certificateBundle.getCertificatePublic() != null) {
        		addProperty(configMapBuilder, STANDALONE_HTTPS_CERT, certificateBundle.getCertificatePublic().getPath());       		
        	}
        	if (certificateBundle.getCertificateKey() != null) {
                addProperty(configMapBuilder, STANDALONE_HTTPS_CERT_KEY, certificateBundle.getCertificateKey().getPath());
        	}
        }

        // These two keys are written as literal names rather than through the constants above.
        addProperty(configMapBuilder, "metadataSource", globalConfig.getMetadataSource());
        addProperty(configMapBuilder, "configRefreshInterval", globalConfig.getConfigRefreshInterval());
        if (globalConfig.getDocumentRoot() != null) {
        	// The same document root is written under both the doc-root and the static-path keys,
        	// so the two keys always hold an identical value.
        	configMapBuilder.add(STANDALONE_DOC_ROOT, globalConfig.getDocumentRoot());
        	configMapBuilder.add(STANDALONE_STATIC_PATH, globalConfig.getDocumentRoot());
        }        
        // Handle globalConfig advanced properties from the request
        mapAdvancedProperties(configMapBuilder, globalConfig.getAdvancedProperties());

        return configMapBuilder;
    }
    
    /**
     * Helper method to add properties to the configuration map.
     *
     * @param builder The ConfigurationMap Builder
     * @param key The configuration key
     * @param value The configuration value (can be any type)
     * @param <T> The type of the value
     */
    private <T> void addProperty(ConfigurationMap.Builder builder, String key, T value) {
        // Skipping nulls means an absent field produces no key at all, rather than the string
        // "null".
        if (value != null) {
            builder.add(key, value.toString());
        }
    }
}
