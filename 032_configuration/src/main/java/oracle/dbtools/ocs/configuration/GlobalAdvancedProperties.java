/*
 * Holds the global advanced settings as a flat bean whose private fields each carry a
 * @JsonProperty naming the exact dotted key Jackson reads and writes for it, for example
 * mongo.port or security.verifySSL. Every setter assigns its argument as given and every getter
 * returns the stored value, so no parsing or range checking happens here. Apart from
 * db.invalidPoolTimeout, no field starts with a value. Fields are boxed String, Boolean and
 * Integer, so a key absent from the input stays null rather than false or 0. GlobalConfig reads an
 * instance through GlobalAdvancedPropertiesDeserializer.
 */
package oracle.dbtools.ocs.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * In Jackson's annotation-driven mapping each annotation text is one literal property name, dots
 * included, so mongo.port is a single flat key and not a port field nested inside a mongo object.
 */
public class GlobalAdvancedProperties extends BaseAdvancedProperties {

    /**
     * The two graphql expiry settings are kept as text, so whatever format or unit the input
     * writes reaches the getters untouched, and a value that later fails to parse is not caught
     * here.
     */
    @JsonProperty("cache.metadata.graphql.expireAfterAccess")
    private String cacheMetadataGraphqlExpireAfterAccess;

    public String getCacheMetadataGraphqlExpireAfterAccess() {
        return cacheMetadataGraphqlExpireAfterAccess;
    }

    public void setCacheMetadataGraphqlExpireAfterAccess(String cacheMetadataGraphqlExpireAfterAccess) {
        this.cacheMetadataGraphqlExpireAfterAccess = cacheMetadataGraphqlExpireAfterAccess;
    }

    @JsonProperty("cache.metadata.graphql.expireAfterWrite")
    private String cacheMetadataGraphqlExpireAfterWrite;

    public String getCacheMetadataGraphqlExpireAfterWrite() {
        return cacheMetadataGraphqlExpireAfterWrite;
    }

    public void setCacheMetadataGraphqlExpireAfterWrite(String cacheMetadataGraphqlExpireAfterWrite) {
        this.cacheMetadataGraphqlExpireAfterWrite = cacheMetadataGraphqlExpireAfterWrite;
    }

    /**
     * This is a Boolean, not a boolean, so it stays null when the key is absent. Code that unboxes
     * it directly, as in if (getCacheMetadataJwksEnabled()), then throws NullPointerException,
     * while Boolean.TRUE.equals(...) treats null as false.
     */
    @JsonProperty("cache.metadata.jwks.enabled")
    private Boolean cacheMetadataJwksEnabled;

    public Boolean getCacheMetadataJwksEnabled() {
        return cacheMetadataJwksEnabled;
    }

    public void setCacheMetadataJwksEnabled(Boolean cacheMetadataJwksEnabled) {
        this.cacheMetadataJwksEnabled = cacheMetadataJwksEnabled;
    }

    /**
     * Access and write expiry for the jwks cache are independent strings; nothing here requires
     * one when the other is set or orders them against each other.
     */
    @JsonProperty("cache.metadata.jwks.expireAfterAccess")
    private String cacheMetadataJwksExpireAfterAccess;

    public String getCacheMetadataJwksExpireAfterAccess() {
        return cacheMetadataJwksExpireAfterAccess;
    }

    public void setCacheMetadataJwksExpireAfterAccess(String cacheMetadataJwksExpireAfterAccess) {
        this.cacheMetadataJwksExpireAfterAccess = cacheMetadataJwksExpireAfterAccess;
    }

    @JsonProperty("cache.metadata.jwks.expireAfterWrite")
    private String cacheMetadataJwksExpireAfterWrite;

    public String getCacheMetadataJwksExpireAfterWrite() {
        return cacheMetadataJwksExpireAfterWrite;
    }

    public void setCacheMetadataJwksExpireAfterWrite(String cacheMetadataJwksExpireAfterWrite) {
        this.cacheMetadataJwksExpireAfterWrite = cacheMetadataJwksExpireAfterWrite;
    }

    /**
     * Initial capacity and maximum size are not cross-checked: an initial capacity of 500 with a
     * maximum size of 100 is stored exactly as given, and negative numbers are accepted too.
     */
    @JsonProperty("cache.metadata.jwks.initialCapacity")
    private Integer cacheMetadataJwksInitialCapacity;

    public Integer getCacheMetadataJwksInitialCapacity() {
        return cacheMetadataJwksInitialCapacity;
    }

    public void setCacheMetadataJwksInitialCapacity(Integer cacheMetadataJwksInitialCapacity) {
        this.cacheMetadataJwksInitialCapacity = cacheMetadataJwksInitialCapacity;
    }

    @JsonProperty("cache.metadata.jwks.maximumSize")
    private Integer cacheMetadataJwksMaximumSize;

    public Integer getCacheMetadataJwksMaximumSize() {
        return cacheMetadataJwksMaximumSize;
    }

    public void setCacheMetadataJwksMaximumSize(Integer cacheMetadataJwksMaximumSize) {
        this.cacheMetadataJwksMaximumSize = cacheMetadataJwksMaximumSize;
    }

    /**
     * The general metadata timeout is text separate from the per-cache expiry keys above, and no
     * field falls back to another when it is null.
     */
    @JsonProperty("cache.metadata.timeout")
    private String cacheMetadataTimeout;

    public String getCacheMetadataTimeout() {
        return cacheMetadataTimeout;
    }

    public void setCacheMetadataTimeout(String cacheMetadataTimeout) {
        this.cacheMetadataTimeout = cacheMetadataTimeout;
    }

    /**
     * Setting cache.metadata.enabled to false leaves the other cache.metadata fields as they were;
     * no relation between this switch and those values is enforced in this class.
     */
    @JsonProperty("cache.metadata.enabled")
    private Boolean cacheMetadataEnabled;

    public Boolean getCacheMetadataEnabled() {
        return cacheMetadataEnabled;
    }

    public void setCacheMetadataEnabled(Boolean cacheMetadataEnabled) {
        this.cacheMetadataEnabled = cacheMetadataEnabled;
    }

    /**
     * This is a negative flag holding exactly the input value, so true is the disabling case and
     * null only marks an absent key, distinct from an explicit false.
     */
    @JsonProperty("database.api.management.services.disabled")
    private Boolean databaseApiManagementServicesDisabled;

    public Boolean getDatabaseApiManagementServicesDisabled() {
        return databaseApiManagementServicesDisabled;
    }

    public void setDatabaseApiManagementServicesDisabled(Boolean databaseApiManagementServicesDisabled) {
        this.databaseApiManagementServicesDisabled = databaseApiManagementServicesDisabled;
    }

    @JsonProperty("debug.printDebugToScreen")
    private Boolean debugPrintDebugToScreen;

    public Boolean getDebugPrintDebugToScreen() {
        return debugPrintDebugToScreen;
    }

    public void setDebugPrintDebugToScreen(Boolean debugPrintDebugToScreen) {
        this.debugPrintDebugToScreen = debugPrintDebugToScreen;
    }

    /**
     * The external path is a plain string; whether it names an existing location is not checked
     * here.
     */
    @JsonProperty("error.externalPath")
    private String errorExternalPath;

    public String getErrorExternalPath() {
        return errorExternalPath;
    }

    public void setErrorExternalPath(String errorExternalPath) {
        this.errorExternalPath = errorExternalPath;
    }

    @JsonProperty("error.keepErrorMessage")
    private Boolean errorKeepErrorMessage;

    public Boolean getErrorKeepErrorMessage() {
        return errorKeepErrorMessage;
    }

    public void setErrorKeepErrorMessage(Boolean errorKeepErrorMessage) {
        this.errorKeepErrorMessage = errorKeepErrorMessage;
    }

    /**
     * The response format is free text, not an enum, so any spelling is stored and nothing in this
     * class rejects an unknown one.
     */
    @JsonProperty("error.responseFormat")
    private String errorResponseFormat;

    public String getErrorResponseFormat() {
        return errorResponseFormat;
    }

    public void setErrorResponseFormat(String errorResponseFormat) {
        this.errorResponseFormat = errorResponseFormat;
    }

    /**
     * This field is bound to the key spelled feature.graphql.max.nesting.depth. The field for
     * feature.grahpql.max.nesting.depth further down is separate, so input under one key never
     * fills the other.
     */
    @JsonProperty("feature.graphql.max.nesting.depth")
    private Integer featureGraphqlMaxNestingDepth;

    public Integer getFeatureGraphqlMaxNestingDepth() {
        return featureGraphqlMaxNestingDepth;
    }

    public void setFeatureGraphqlMaxNestingDepth(Integer featureGraphqlMaxNestingDepth) {
        this.featureGraphqlMaxNestingDepth = featureGraphqlMaxNestingDepth;
    }

    /**
     * The three icap settings are stored independently: the plain and secure ports may hold the
     * same number, and a port outside 0 to 65535 is kept as given.
     */
    @JsonProperty("icap.port")
    private Integer icapPort;

    public Integer getIcapPort() {
        return icapPort;
    }

    public void setIcapPort(Integer icapPort) {
        this.icapPort = icapPort;
    }

    @JsonProperty("icap.secure.port")
    private Integer icapSecurePort;

    public Integer getIcapSecurePort() {
        return icapSecurePort;
    }

    public void setIcapSecurePort(Integer icapSecurePort) {
        this.icapSecurePort = icapSecurePort;
    }

    @JsonProperty("icap.server")
    private String icapServer;

    public String getIcapServer() {
        return icapServer;
    }

    public void setIcapServer(String icapServer) {
        this.icapServer = icapServer;
    }

    /**
     * This path is held as text; the file is neither opened nor checked for existence by this
     * class.
     */
    @JsonProperty("log.config.file")
    private String logConfigFile;

    public String getLogConfigFile() {
        return logConfigFile;
    }

    public void setLogConfigFile(String logConfigFile) {
        this.logConfigFile = logConfigFile;
    }

    /**
     * The mongo group mixes types: access log, host, both timeouts and version are strings, the
     * port is an Integer, and enabled and tls are Booleans, each null when omitted.
     */
    @JsonProperty("mongo.access.log")
    private String mongoAccessLog;

    public String getMongoAccessLog() {
        return mongoAccessLog;
    }

    public void setMongoAccessLog(String mongoAccessLog) {
        this.mongoAccessLog = mongoAccessLog;
    }

    @JsonProperty("mongo.enabled")
    private Boolean mongoEnabled;

    public Boolean getMongoEnabled() {
        return mongoEnabled;
    }

    public void setMongoEnabled(Boolean mongoEnabled) {
        this.mongoEnabled = mongoEnabled;
    }

    @JsonProperty("mongo.host")
    private String mongoHost;

    public String getMongoHost() {
        return mongoHost;
    }

    public void setMongoHost(String mongoHost) {
        this.mongoHost = mongoHost;
    }

    /**
     * Idle and operation timeouts stay as text with no shared unit enforced; each is returned
     * exactly as it was read.
     */
    @JsonProperty("mongo.idle.timeout")
    private String mongoIdleTimeout;

    public String getMongoIdleTimeout() {
        return mongoIdleTimeout;
    }

    public void setMongoIdleTimeout(String mongoIdleTimeout) {
        this.mongoIdleTimeout = mongoIdleTimeout;
    }

    @JsonProperty("mongo.op.timeout")
    private String mongoOpTimeout;

    public String getMongoOpTimeout() {
        return mongoOpTimeout;
    }

    public void setMongoOpTimeout(String mongoOpTimeout) {
        this.mongoOpTimeout = mongoOpTimeout;
    }

    @JsonProperty("mongo.port")
    private Integer mongoPort;

    public Integer getMongoPort() {
        return mongoPort;
    }

    public void setMongoPort(Integer mongoPort) {
        this.mongoPort = mongoPort;
    }

    @JsonProperty("mongo.tls")
    private Boolean mongoTls;

    public Boolean getMongoTls() {
        return mongoTls;
    }

    public void setMongoTls(Boolean mongoTls) {
        this.mongoTls = mongoTls;
    }

    /**
     * The URL is stored as a String rather than a URL or URI, so a malformed address is not
     * rejected when the configuration is read.
     */
    @JsonProperty("public.properties.url")
    private String publicPropertiesUrl;

    public String getPublicPropertiesUrl() {
        return publicPropertiesUrl;
    }

    public void setPublicPropertiesUrl(String publicPropertiesUrl) {
        this.publicPropertiesUrl = publicPropertiesUrl;
    }

    /**
     * The header name is kept verbatim; this class does not trim it or change its case.
     */
    @JsonProperty("request.traceHeaderName")
    private String requestTraceHeaderName;

    public String getRequestTraceHeaderName() {
        return requestTraceHeaderName;
    }

    public void setRequestTraceHeaderName(String requestTraceHeaderName) {
        this.requestTraceHeaderName = requestTraceHeaderName;
    }

    /**
     * The credentials file, lock time and attempt count (security.credentials.attempts, declared
     * at the end) share a key prefix but are independent fields; none is required when another is
     * present.
     */
    @JsonProperty("security.credentials.file")
    private String securityCredentialsFile;

    public String getSecurityCredentialsFile() {
        return securityCredentialsFile;
    }

    public void setSecurityCredentialsFile(String securityCredentialsFile) {
        this.securityCredentialsFile = securityCredentialsFile;
    }

    @JsonProperty("security.credentials.lock.time")
    private String securityCredentialsLockTime;

    public String getSecurityCredentialsLockTime() {
        return securityCredentialsLockTime;
    }

    public void setSecurityCredentialsLockTime(String securityCredentialsLockTime) {
        this.securityCredentialsLockTime = securityCredentialsLockTime;
    }

    /**
     * The exclusion and inclusion lists are each one raw string, not a collection, and this class
     * does not split or trim them. The Boolean that disables the default exclusion list changes
     * neither stored value.
     */
    @JsonProperty("security.disableDefaultExclusionList")
    private Boolean securityDisableDefaultExclusionList;

    public Boolean getSecurityDisableDefaultExclusionList() {
        return securityDisableDefaultExclusionList;
    }

    public void setSecurityDisableDefaultExclusionList(Boolean securityDisableDefaultExclusionList) {
        this.securityDisableDefaultExclusionList = securityDisableDefaultExclusionList;
    }

    @JsonProperty("security.exclusionList")
    private String securityExclusionList;

    public String getSecurityExclusionList() {
        return securityExclusionList;
    }

    public void setSecurityExclusionList(String securityExclusionList) {
        this.securityExclusionList = securityExclusionList;
    }

    /**
     * Header names and origins in these security strings are stored unsplit, so a value holding
     * several entries keeps its separators as typed.
     */
    @JsonProperty("security.externalHostMappingHeader")
    private String securityExternalHostMappingHeader;

    public String getSecurityExternalHostMappingHeader() {
        return securityExternalHostMappingHeader;
    }

    public void setSecurityExternalHostMappingHeader(String securityExternalHostMappingHeader) {
        this.securityExternalHostMappingHeader = securityExternalHostMappingHeader;
    }

    @JsonProperty("security.externalSessionTrustedOrigins")
    private String securityExternalSessionTrustedOrigins;

    public String getSecurityExternalSessionTrustedOrigins() {
        return securityExternalSessionTrustedOrigins;
    }

    public void setSecurityExternalSessionTrustedOrigins(String securityExternalSessionTrustedOrigins) {
        this.securityExternalSessionTrustedOrigins = securityExternalSessionTrustedOrigins;
    }

    @JsonProperty("security.httpsHeaderCheck")
    private String securityHttpsHeaderCheck;

    public String getSecurityHttpsHeaderCheck() {
        return securityHttpsHeaderCheck;
    }

    public void setSecurityHttpsHeaderCheck(String securityHttpsHeaderCheck) {
        this.securityHttpsHeaderCheck = securityHttpsHeaderCheck;
    }

    @JsonProperty("security.host.headers")
    private String securityHostHeaders;

    public String getSecurityHostHeaders() {
        return securityHostHeaders;
    }

    public void setSecurityHostHeaders(String securityHostHeaders) {
        this.securityHostHeaders = securityHostHeaders;
    }

    @JsonProperty("security.inclusionList")
    private String securityInclusionList;

    public String getSecurityInclusionList() {
        return securityInclusionList;
    }

    public void setSecurityInclusionList(String securityInclusionList) {
        this.securityInclusionList = securityInclusionList;
    }

    /**
     * There is no bound check on this Integer: 0 or a negative count is stored as given.
     */
    @JsonProperty("security.maxEntries")
    private Integer securityMaxEntries;

    public Integer getSecurityMaxEntries() {
        return securityMaxEntries;
    }

    public void setSecurityMaxEntries(Integer securityMaxEntries) {
        this.securityMaxEntries = securityMaxEntries;
    }

    /**
     * Null here means the key was absent, which differs from an explicit false; code that needs a
     * default must pick one for null itself.
     */
    @JsonProperty("security.verifySSL")
    private Boolean securityVerifySSL;

    public Boolean getSecurityVerifySSL() {
        return securityVerifySSL;
    }

    public void setSecurityVerifySSL(Boolean securityVerifySSL) {
        this.securityVerifySSL = securityVerifySSL;
    }

    /**
     * Unlike the other timeouts, which are strings, this one holds only a whole number, so no unit
     * can travel with the value and none is stated in this class.
     */
    @JsonProperty("session.timeout")
    private Integer sessionTimeout;

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * The standalone group covers an access log path, retention days as an Integer, binds, context
     * path, HTTP and HTTPS hosts, a Boolean san flag and a textual stop timeout, all unvalidated.
     */
    @JsonProperty("standalone.access.log")
    private String standaloneAccessLog;

    public String getStandaloneAccessLog() {
        return standaloneAccessLog;
    }

    public void setStandaloneAccessLog(String standaloneAccessLog) {
        this.standaloneAccessLog = standaloneAccessLog;
    }

    @JsonProperty("standalone.access.log.retainDays")
    private Integer standaloneAccessLogRetainDays;

    public Integer getStandaloneAccessLogRetainDays() {
        return standaloneAccessLogRetainDays;
    }

    public void setStandaloneAccessLogRetainDays(Integer standaloneAccessLogRetainDays) {
        this.standaloneAccessLogRetainDays = standaloneAccessLogRetainDays;
    }

    @JsonProperty("standalone.binds")
    private String standaloneBinds;

    public String getStandaloneBinds() {
        return standaloneBinds;
    }

    public void setStandaloneBinds(String standaloneBinds) {
        this.standaloneBinds = standaloneBinds;
    }

    @JsonProperty("standalone.context.path")
    private String standaloneContextPath;

    public String getStandaloneContextPath() {
        return standaloneContextPath;
    }

    public void setStandaloneContextPath(String standaloneContextPath) {
        this.standaloneContextPath = standaloneContextPath;
    }

    @JsonProperty("standalone.http.host")
    private String standaloneHttpHost;

    public String getStandaloneHttpHost() {
        return standaloneHttpHost;
    }

    public void setStandaloneHttpHost(String standaloneHttpHost) {
        this.standaloneHttpHost = standaloneHttpHost;
    }

    @JsonProperty("standalone.https.host")
    private String standaloneHttpsHost;

    public String getStandaloneHttpsHost() {
        return standaloneHttpsHost;
    }

    public void setStandaloneHttpsHost(String standaloneHttpsHost) {
        this.standaloneHttpsHost = standaloneHttpsHost;
    }

    @JsonProperty("standalone.https.san")
    private Boolean standaloneHttpsSan;

    public Boolean getStandaloneHttpsSan() {
        return standaloneHttpsSan;
    }

    public void setStandaloneHttpsSan(Boolean standaloneHttpsSan) {
        this.standaloneHttpsSan = standaloneHttpsSan;
    }

    @JsonProperty("standalone.stop.timeout")
    private String standaloneStopTimeout;

    public String getStandaloneStopTimeout() {
        return standaloneStopTimeout;
    }

    public void setStandaloneStopTimeout(String standaloneStopTimeout) {
        this.standaloneStopTimeout = standaloneStopTimeout;
    }

    /**
     * This field matches the bare key configRefreshInterval, which has no dotted prefix.
     * GlobalConfig has its own configRefreshInterval field, and no code here copies a value
     * between the two.
     */
    @JsonProperty("configRefreshInterval")
    private String configRefreshInterval;

    public String getConfigRefreshInterval() {
        return configRefreshInterval;
    }

    public void setConfigRefreshInterval(String configRefreshInterval) {
        this.configRefreshInterval = configRefreshInterval;
    }

    /**
     * The idle pool timeout can be set from input, unlike db.invalidPoolTimeout just below.
     */
    @JsonProperty("db.idlePoolTimeout")
    private String dbIdlePoolTimeout;

    public String getDbIdlePoolTimeout() {
        return dbIdlePoolTimeout;
    }

    public void setDbIdlePoolTimeout(String dbIdlePoolTimeout) {
        this.dbIdlePoolTimeout = dbIdlePoolTimeout;
    }

    /**
     * READ_ONLY makes Jackson write this key when serializing but ignore it in incoming data. With
     * no setter either, the field keeps its initial "-1" text under that mapping.
     */
    @JsonProperty(value = "db.invalidPoolTimeout", access = JsonProperty.Access.READ_ONLY)
    private String dbInvalidPoolTimeout = "-1";

    /**
     * Returns the stored text, which starts as "-1"; nothing in this class assigns it again.
     */
    public String getDbInvalidPoolTimeout() {
        return dbInvalidPoolTimeout;
    }

    /**
     * This field uses the key spelled feature.grahpql.max.nesting.depth and is independent of
     * featureGraphqlMaxNestingDepth. A document may set one, the other, both or neither, so a
     * reader of either value must consult both getters.
     */
    @JsonProperty("feature.grahpql.max.nesting.depth")
    private Integer featureGrahpqlMaxNestingDepth;

    public Integer getFeatureGrahpqlMaxNestingDepth() {
        return featureGrahpqlMaxNestingDepth;
    }

    public void setFeatureGrahpqlMaxNestingDepth(Integer featureGrahpqlMaxNestingDepth) {
        this.featureGrahpqlMaxNestingDepth = featureGrahpqlMaxNestingDepth;
    }

    @JsonProperty("instance.api.enabled")
    private Boolean instanceApiEnabled;

    public Boolean getInstanceApiEnabled() {
        return instanceApiEnabled;
    }

    public void setInstanceApiEnabled(Boolean instanceApiEnabled) {
        this.instanceApiEnabled = instanceApiEnabled;
    }

    /**
     * The version is kept as text and is never compared or parsed in this class.
     */
    @JsonProperty("mongo.version")
    private String mongoVersion;

    public String getMongoVersion() {
        return mongoVersion;
    }

    public void setMongoVersion(String mongoVersion) {
        this.mongoVersion = mongoVersion;
    }

    /**
     * The key uses mixed case, restXMLModules.active. Jackson matches property names
     * case-sensitively by default, so restxmlmodules.active would not fill this field.
     */
    @JsonProperty("restXMLModules.active")
    private Boolean restXMLModulesActive;

    public Boolean getRestXMLModulesActive() {
        return restXMLModulesActive;
    }

    public void setRestXMLModulesActive(Boolean restXMLModulesActive) {
        this.restXMLModulesActive = restXMLModulesActive;
    }

    /**
     * The attempt count is bound to security.credentials.attempts, placed away from the other
     * security.credentials fields. No limit is checked, so 0 or a negative value is stored.
     */
    @JsonProperty("security.credentials.attempts")
    private Integer securityCredentialsAttempts;

    public Integer getSecurityCredentialsAttempts() {
        return securityCredentialsAttempts;
    }

    public void setSecurityCredentialsAttempts(Integer securityCredentialsAttempts) {
        this.securityCredentialsAttempts = securityCredentialsAttempts;
    }
}
