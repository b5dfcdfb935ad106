/*
 * Models the global section of the configuration as a Jackson-bound bean. Plain getter/setter
 * pairs store and return each value unchanged, while the advanced settings go through
 * GlobalAdvancedPropertiesDeserializer instead of default bean mapping. All fields are reference
 * types, so any key missing from the input reads back as null. The string constants hold the same
 * text as nine of the field names.
 */
package oracle.dbtools.ocs.configuration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class GlobalConfig extends BaseConfig {

    /**
     * Only JSON reads pass through the deserializer named here; the setter below stores whatever
     * object it is given without that handling.
     */
    @JsonDeserialize(using = GlobalAdvancedPropertiesDeserializer.class)
    private GlobalAdvancedProperties advancedProperties;
    /**
     * With default Jackson settings, an input string that names none of an enum's constants fails
     * the read instead of leaving the field null.
     */
    private ConfigEnums.Action databaseApiStatus;
    private ConfigEnums.MetaDataSource metadataSource;
    private CertificateBundle certificateBundle;
    private ConfigEnums.PoolMappingType poolMappingType;
    private String documentRoot;
    /**
     * Ports are Integers with no range check, so httpPort and httpsPort may be equal or outside 0
     * to 65535.
     */
    private Integer httpPort;
    private Integer httpsPort;
    private String version;
    /**
     * This field is separate from the configRefreshInterval inside advancedProperties; a value in
     * one never appears in the other.
     */
    private String configRefreshInterval;

    /**
     * Each constant equals its field's name, so renaming a field without its constant breaks that
     * match; advancedProperties has no constant.
     */
    public static final String CERTIFICATE_BUNDLE  = "certificateBundle"  ;
    public static final String DATABASE_API_STATUS  = "databaseApiStatus"  ;
    public static final String HTTP_PORT  = "httpPort"  ;
    public static final String DOCUMENT_ROOT  = "documentRoot"  ;
    public static final String HTTPS_PORT  = "httpsPort"  ;
    public static final String POOL_MAPPING_TYPE  = "poolMappingType"  ;
    public static final String METADATA_SOURCE  = "metadataSource"  ;
    public static final String VERSION  = "version"  ;
    public static final String CONFIG_REFRESH_INTERVAL  = "configRefreshInterval"  ;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(Integer httpPort) {
        this.httpPort = httpPort;
    }

    public Integer getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(Integer httpsPort) {
        this.httpsPort = httpsPort;
    }

    public String getDocumentRoot() {
        return documentRoot;
    }

    public void setDocumentRoot(String documentRoot) {
        this.documentRoot = documentRoot;
    }

    /**
     * Returns the held object itself, so a caller that changes it changes this configuration too.
     */
    public GlobalAdvancedProperties getAdvancedProperties() {
        return advancedProperties;
    }

    public void setAdvancedProperties(GlobalAdvancedProperties advancedProperties) {
        this.advancedProperties = advancedProperties;
    }

    public CertificateBundle getCertificateBundle() {
        return certificateBundle;
    }

    public void setCertificateBundle(CertificateBundle certificateBundle) {
        this.certificateBundle = certificateBundle;
    }

    public ConfigEnums.Action getDatabaseApiStatus() {
        return databaseApiStatus;
    }

    public void setDatabaseApiStatus(ConfigEnums.Action databaseApiStatus) {
        this.databaseApiStatus = databaseApiStatus;
    }

    public ConfigEnums.MetaDataSource getMetadataSource() {
        return metadataSource;
    }

    public void setMetadataSource(ConfigEnums.MetaDataSource metadataSource) {
        this.metadataSource = metadataSource;
    }

    public ConfigEnums.PoolMappingType getPoolMappingType() {
        return poolMappingType;
    }

    public void setPoolMappingType(ConfigEnums.PoolMappingType poolMappingType) {
        this.poolMappingType = poolMappingType;
    }

    public void setConfigRefreshInterval(String configRefreshInterval) {
        this.configRefreshInterval = configRefreshInterval;
    }

    public String getConfigRefreshInterval() {
        return configRefreshInterval;
    }
}
