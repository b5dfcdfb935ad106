/*
 * Holds a flat set of optional settings, each bound by Jackson to a dotted key such as
 * "jdbc.RetryCount" instead of its Java field name, and exposed through plain getter and setter
 * pairs with no checks, defaults or conversions. Every field starts null and stays null until its
 * key is read or its setter is called, so callers can tell an unset value from false, zero or an
 * empty string. Boolean and Integer fields rely on Jackson's own conversion of the JSON value;
 * String fields keep whatever text arrives.
 */
package oracle.dbtools.ocs.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Has only the implicit no-argument constructor, which Jackson uses to create an instance before
 * calling the setters for the keys present.
 */
public class BaseAdvancedProperties {

    /**
     * The annotation sits on the field, but Jackson also applies the dotted key to
     * getApexSecurityAdministratorRoles and its setter, because their implied property name equals
     * the field name. Renaming the field or an accessor alone would split them and expose a
     * second, camel-case key.
     */
    @JsonProperty("apex.security.administrator.roles")
    private String apexSecurityAdministratorRoles;
    @JsonProperty("apex.security.developer.roles")
    private String apexSecurityDeveloperRoles;
    /**
     * Like the two role settings above, this is one string, so the JSON value must be a scalar; a
     * JSON array here fails under Jackson's default settings, and nothing in this class splits the
     * text into separate roles.
     */
    @JsonProperty("apex.security.user.roles")
    private String apexSecurityUserRoles;
    /**
     * The three location values are kept as given text; no path is checked for existence or format
     * here.
     */
    @JsonProperty("autoupgrade.api.aulocation")
    private String autoupgradeApiAulocation;
    /**
     * A Boolean wrapper: null means the key was absent or JSON null, which is distinct from false.
     * Under Jackson's default coercion the strings "true" and "false" are also accepted.
     */
    @JsonProperty("autoupgrade.api.enabled")
    private Boolean autoupgradeApiEnabled;
    @JsonProperty("autoupgrade.api.jvmlocation")
    private String autoupgradeApiJvmlocation;
    @JsonProperty("autoupgrade.api.loglocation")
    private String autoupgradeApiLoglocation;
    /**
     * Free text: this class does not restrict the value to any set of names, so a misspelled
     * choice is not caught here.
     */
    @JsonProperty("db.authProvider")
    private String dbAuthProvider;
    @JsonProperty("db.credentialsSource")
    private String dbCredentialsSource;
    @JsonProperty("db.ociProfile")
    private String dbOciProfile;
    /**
     * This timeout is held as text, unlike the Integer JDBC timeouts below, so it can carry a unit
     * suffix, but nothing in this class parses or range-checks it.
     */
    @JsonProperty("db.poolDestroyTimeout")
    private String dbPoolDestroyTimeout;
    @JsonProperty("db.serviceNameSuffix")
    private String dbServiceNameSuffix;
    @JsonProperty("debug.trackResources")
    private Boolean debugTrackResources;
    /**
     * Although named like a feature switch, this is a String rather than a Boolean, so the text is
     * kept unchanged.
     */
    @JsonProperty("feature.graphql")
    private String featureGraphql;
    @JsonProperty("feature.openservicebroker.exclude")
    private Boolean featureOpenservicebrokerExclude;
    @JsonProperty("feature.sdw.selfServiceSchema")
    private Boolean featureSdwSelfServiceSchema;
    /**
     * The two cookie filter settings are independent strings; setting one neither affects nor
     * checks the other.
     */
    @JsonProperty("http.cookie.filter")
    private String httpCookieFilter;
    @JsonProperty("http.cookie.filter.byValue")
    private String httpCookieFilterByValue;
    /**
     * An Integer wrapper: an absent key leaves null rather than zero. A JSON number beyond the int
     * range fails reading instead of wrapping, and under Jackson's default ACCEPT_FLOAT_AS_INT a
     * fractional value such as 2.9 is truncated to 2.
     */
    @JsonProperty("jdbc.ConnectionWaitTimeout")
    private Integer jdbcConnectionWaitTimeout;
    @JsonProperty("jdbc.DriverType")
    private String jdbcDriverType;
    @JsonProperty("jdbc.InactivityTimeout")
    private Integer jdbcInactivityTimeout;
    @JsonProperty("jdbc.MaxConnectionReuseCount")
    private Integer jdbcMaxConnectionReuseCount;
    /**
     * The reuse time is text while the reuse count above is an Integer, so the two limits arrive
     * in different forms and are not compared or checked against each other here.
     */
    @JsonProperty("jdbc.MaxConnectionReuseTime")
    private String jdbcMaxConnectionReuseTime;
    @JsonProperty("jdbc.MaxStatementsLimit")
    private Integer jdbcMaxStatementsLimit;
    /**
     * The role and the enabled flag below are read separately; this class neither requires the
     * role when the flag is true nor clears it when the flag is false.
     */
    @JsonProperty("jdbc.auth.admin.role")
    private String jdbcAuthAdminRole;
    @JsonProperty("jdbc.auth.enabled")
    private Boolean jdbcAuthEnabled;
    @JsonProperty("jdbc.cleanup.mode")
    private String jdbcCleanupMode;
    @JsonProperty("jdbc.driverName")
    private String jdbcDriverName;
    /**
     * The field name ends in "Jmx" while the key ends in "JMX"; the annotation, not the field
     * name, decides the key, so the spelling difference does not matter to Jackson.
     */
    @JsonProperty("jdbc.ucp.enableJMX")
    private Boolean jdbcUcpEnableJmx;
    /**
     * Despite reading like a switch, this is a String, so any text is kept unchanged.
     */
    @JsonProperty("json.sdo.geometry.output.geojson")
    private String jsonSdoGeometryOutputGeojson;
    @JsonProperty("misc.defaultPage")
    private String miscDefaultPage;
    /**
     * No lower or upper bound is enforced here, so zero or a negative number is stored as given.
     */
    @JsonProperty("misc.pagination.maxRows")
    private Integer miscPaginationMaxRows;
    @JsonProperty("oracle.jdbc.vectorDefaultGetObjectType")
    private String oracleJdbcVectorDefaultGetObjectType;
    @JsonProperty("owa.docTable")
    private String owaDocTable;
    @JsonProperty("owa.trace.sql")
    private Boolean owaTraceSql;
    @JsonProperty("plsql.gateway.mode")
    private String plsqlGatewayMode;
    /**
     * Each of these three hooks is stored as a single name string; none is checked for syntax or
     * existence here.
     */
    @JsonProperty("procedure.postProcess")
    private String procedurePostProcess;
    @JsonProperty("procedure.preProcess")
    private String procedurePreProcess;
    @JsonProperty("procedure.rest.preHook")
    private String procedureRestPreHook;
    /**
     * Age and skew are text, not numbers, so no unit or range is applied here and the two values
     * are not compared.
     */
    @JsonProperty("security.jwt.allowed.age")
    private String securityJwtAllowedAge;
    @JsonProperty("security.jwt.allowed.skew")
    private String securityJwtAllowedSkew;
    /**
     * The connection timeout, read timeout and refresh interval are all kept as text with no
     * parsing.
     */
    @JsonProperty("security.jwks.connection.timeout")
    private String securityJwksConnectionTimeout;
    @JsonProperty("security.jwks.read.timeout")
    private String securityJwksReadTimeout;
    @JsonProperty("security.jwks.refresh.interval")
    private String securityJwksRefreshInterval;
    /**
     * An Integer with no bound checked here; null when never set.
     */
    @JsonProperty("security.jwks.size")
    private Integer securityJwksSize;
    @JsonProperty("security.par.enabled")
    private Boolean securityParEnabled;
    /**
     * A field's position in this list has no effect on reading, since Jackson matches each JSON
     * key by name.
     */
    @JsonProperty("debug.printOWADebug")
    private Boolean debugPrintOWADebug;
    @JsonProperty("security.requestAuthenticationFunction")
    private String securityRequestAuthenticationFunction;
    @JsonProperty("security.requestValidationFunction")
    private String securityRequestValidationFunction;
    /**
     * The validation function type is free text, so nothing here ties it to the two function names
     * above or rejects an unexpected value.
     */
    @JsonProperty("security.validationFunctionType")
    private String securityValidationFunctionType;
    /**
     * The retry count has no upper or lower bound here; a negative number is stored as given.
     */
    @JsonProperty("jdbc.RetryCount")
    private Integer jdbcRetryCount;
    /**
     * Both timeouts below are stored as text and are not parsed.
     */
    @JsonProperty("jdbc.sessionlesstxn.timeout")
    private String jdbcSessionlesstxnTimeout;
    @JsonProperty("jdbc.statementTimeout")
    private String jdbcStatementTimeout;
    @JsonProperty("security.jwt.authenticators")
    private String securityJwtAuthenticators;

    /**
     * Every getter returns the stored value unchanged, including null. Every setter accepts null,
     * which restores the unset state, and no accessor validates or converts.
     */
    public String getApexSecurityAdministratorRoles() {
        return apexSecurityAdministratorRoles;
    }

    public void setApexSecurityAdministratorRoles(String apexSecurityAdministratorRoles) {
        this.apexSecurityAdministratorRoles = apexSecurityAdministratorRoles;
    }

    public String getApexSecurityDeveloperRoles() {
        return apexSecurityDeveloperRoles;
    }

    public void setApexSecurityDeveloperRoles(String apexSecurityDeveloperRoles) {
        this.apexSecurityDeveloperRoles = apexSecurityDeveloperRoles;
    }

    public String getApexSecurityUserRoles() {
        return apexSecurityUserRoles;
    }

    public void setApexSecurityUserRoles(String apexSecurityUserRoles) {
        this.apexSecurityUserRoles = apexSecurityUserRoles;
    }

    public String getAutoupgradeApiAulocation() {
        return autoupgradeApiAulocation;
    }

    public void setAutoupgradeApiAulocation(String autoupgradeApiAulocation) {
        this.autoupgradeApiAulocation = autoupgradeApiAulocation;
    }

    /**
     * Returns the wrapper, so using the result directly in a boolean test throws a
     * NullPointerException when the key was never set.
     */
    public Boolean getAutoupgradeApiEnabled() {
        return autoupgradeApiEnabled;
    }

    public void setAutoupgradeApiEnabled(Boolean autoupgradeApiEnabled) {
        this.autoupgradeApiEnabled = autoupgradeApiEnabled;
    }

    public String getAutoupgradeApiJvmlocation() {
        return autoupgradeApiJvmlocation;
    }

    public void setAutoupgradeApiJvmlocation(String autoupgradeApiJvmlocation) {
        this.autoupgradeApiJvmlocation = autoupgradeApiJvmlocation;
    }

    public String getAutoupgradeApiLoglocation() {
        return autoupgradeApiLoglocation;
    }

    public void setAutoupgradeApiLoglocation(String autoupgradeApiLoglocation) {
        this.autoupgradeApiLoglocation = autoupgradeApiLoglocation;
    }

    public String getDbAuthProvider() {
        return dbAuthProvider;
    }

    public void setDbAuthProvider(String dbAuthProvider) {
        this.dbAuthProvider = dbAuthProvider;
    }

    public String getDbCredentialsSource() {
        return dbCredentialsSource;
    }

    public void setDbCredentialsSource(String dbCredentialsSource) {
        this.dbCredentialsSource = dbCredentialsSource;
    }

    public String getDbOciProfile() {
        return dbOciProfile;
    }

    public void setDbOciProfile(String dbOciProfile) {
        this.dbOciProfile = dbOciProfile;
    }

    public String getDbPoolDestroyTimeout() {
        return dbPoolDestroyTimeout;
    }

    public void setDbPoolDestroyTimeout(String dbPoolDestroyTimeout) {
        this.dbPoolDestroyTimeout = dbPoolDestroyTimeout;
    }

    public String getDbServiceNameSuffix() {
        return dbServiceNameSuffix;
    }

    public void setDbServiceNameSuffix(String dbServiceNameSuffix) {
        this.dbServiceNameSuffix = dbServiceNameSuffix;
    }

    public String getFeatureGraphql() {
        return featureGraphql;
    }

    public void setFeatureGraphql(String featureGraphql) {
        this.featureGraphql = featureGraphql;
    }

    public Boolean getFeatureOpenservicebrokerExclude() {
        return featureOpenservicebrokerExclude;
    }

    public void setFeatureOpenservicebrokerExclude(Boolean featureOpenservicebrokerExclude) {
        this.featureOpenservicebrokerExclude = featureOpenservicebrokerExclude;
    }

    public Boolean getFeatureSdwSelfServiceSchema() {
        return featureSdwSelfServiceSchema;
    }

    public void setFeatureSdwSelfServiceSchema(Boolean featureSdwSelfServiceSchema) {
        this.featureSdwSelfServiceSchema = featureSdwSelfServiceSchema;
    }

    public String getHttpCookieFilter() {
        return httpCookieFilter;
    }

    public void setHttpCookieFilter(String httpCookieFilter) {
        this.httpCookieFilter = httpCookieFilter;
    }

    public String getHttpCookieFilterByValue() {
        return httpCookieFilterByValue;
    }

    public void setHttpCookieFilterByValue(String httpCookieFilterByValue) {
        this.httpCookieFilterByValue = httpCookieFilterByValue;
    }

    /**
     * Unboxing the result to int throws a NullPointerException if the value was never set, so
     * callers that need a number must handle null first.
     */
    public Integer getJdbcConnectionWaitTimeout() {
        return jdbcConnectionWaitTimeout;
    }

    public void setJdbcConnectionWaitTimeout(Integer jdbcConnectionWaitTimeout) {
        this.jdbcConnectionWaitTimeout = jdbcConnectionWaitTimeout;
    }

    public String getJdbcDriverType() {
        return jdbcDriverType;
    }

    public void setJdbcDriverType(String jdbcDriverType) {
        this.jdbcDriverType = jdbcDriverType;
    }

    public Integer getJdbcInactivityTimeout() {
        return jdbcInactivityTimeout;
    }

    public void setJdbcInactivityTimeout(Integer jdbcInactivityTimeout) {
        this.jdbcInactivityTimeout = jdbcInactivityTimeout;
    }

    public Integer getJdbcMaxConnectionReuseCount() {
        return jdbcMaxConnectionReuseCount;
    }

    public void setJdbcMaxConnectionReuseCount(Integer jdbcMaxConnectionReuseCount) {
        this.jdbcMaxConnectionReuseCount = jdbcMaxConnectionReuseCount;
    }

    public String getJdbcMaxConnectionReuseTime() {
        return jdbcMaxConnectionReuseTime;
    }

    public void setJdbcMaxConnectionReuseTime(String jdbcMaxConnectionReuseTime) {
        this.jdbcMaxConnectionReuseTime = jdbcMaxConnectionReuseTime;
    }

    public Integer getJdbcMaxStatementsLimit() {
        return jdbcMaxStatementsLimit;
    }

    public void setJdbcMaxStatementsLimit(Integer jdbcMaxStatementsLimit) {
        this.jdbcMaxStatementsLimit = jdbcMaxStatementsLimit;
    }

    public String getJdbcAuthAdminRole() {
        return jdbcAuthAdminRole;
    }

    public void setJdbcAuthAdminRole(String jdbcAuthAdminRole) {
        this.jdbcAuthAdminRole = jdbcAuthAdminRole;
    }

    public Boolean getJdbcAuthEnabled() {
        return jdbcAuthEnabled;
    }

    public void setJdbcAuthEnabled(Boolean jdbcAuthEnabled) {
        this.jdbcAuthEnabled = jdbcAuthEnabled;
    }

    public String getJdbcCleanupMode() {
        return jdbcCleanupMode;
    }

    public void setJdbcCleanupMode(String jdbcCleanupMode) {
        this.jdbcCleanupMode = jdbcCleanupMode;
    }

    public String getJdbcDriverName() {
        return jdbcDriverName;
    }

    public void setJdbcDriverName(String jdbcDriverName) {
        this.jdbcDriverName = jdbcDriverName;
    }

    /**
     * Paired with the field debugPrintOWADebug through its implied property name, so the field's
     * dotted key also applies to this accessor; the capitals in the middle of the name do not
     * affect the match.
     */
    public Boolean getDebugPrintOWADebug() {
        return debugPrintOWADebug;
    }

    public void setDebugPrintOWADebug(Boolean debugPrintOWADebug) {
        this.debugPrintOWADebug = debugPrintOWADebug;
    }
    /**
     * The implied property name, jdbcUcpEnableJmx, matches the field, so this getter also
     * serializes under the annotated key.
     */
    public Boolean getJdbcUcpEnableJmx() {
        return jdbcUcpEnableJmx;
    }

    public void setJdbcUcpEnableJmx(Boolean jdbcUcpEnableJmx) {
        this.jdbcUcpEnableJmx = jdbcUcpEnableJmx;
    }

    public String getJsonSdoGeometryOutputGeojson() {
        return jsonSdoGeometryOutputGeojson;
    }

    public void setJsonSdoGeometryOutputGeojson(String jsonSdoGeometryOutputGeojson) {
        this.jsonSdoGeometryOutputGeojson = jsonSdoGeometryOutputGeojson;
    }

    public String getMiscDefaultPage() {
        return miscDefaultPage;
    }

    public void setMiscDefaultPage(String miscDefaultPage) {
        this.miscDefaultPage = miscDefaultPage;
    }

    public Integer getMiscPaginationMaxRows() {
        return miscPaginationMaxRows;
    }

    public void setMiscPaginationMaxRows(Integer miscPaginationMaxRows) {
        this.miscPaginationMaxRows = miscPaginationMaxRows;
    }

    public String getOracleJdbcVectorDefaultGetObjectType() {
        return oracleJdbcVectorDefaultGetObjectType;
    }

    public void setOracleJdbcVectorDefaultGetObjectType(String oracleJdbcVectorDefaultGetObjectType) {
        this.oracleJdbcVectorDefaultGetObjectType = oracleJdbcVectorDefaultGetObjectType;
    }

    public String getOwaDocTable() {
        return owaDocTable;
    }

    public void setOwaDocTable(String owaDocTable) {
        this.owaDocTable = owaDocTable;
    }

    public Boolean getOwaTraceSql() {
        return owaTraceSql;
    }

    public void setOwaTraceSql(Boolean owaTraceSql) {
        this.owaTraceSql = owaTraceSql;
    }

    public String getPlsqlGatewayMode() {
        return plsqlGatewayMode;
    }

    public void setPlsqlGatewayMode(String plsqlGatewayMode) {
        this.plsqlGatewayMode = plsqlGatewayMode;
    }

    public String getProcedurePostProcess() {
        return procedurePostProcess;
    }

    public void setProcedurePostProcess(String procedurePostProcess) {
        this.procedurePostProcess = procedurePostProcess;
    }

    public String getProcedurePreProcess() {
        return procedurePreProcess;
    }

    public void setProcedurePreProcess(String procedurePreProcess) {
        this.procedurePreProcess = procedurePreProcess;
    }

    public String getProcedureRestPreHook() {
        return procedureRestPreHook;
    }

    public void setProcedureRestPreHook(String procedureRestPreHook) {
        this.procedureRestPreHook = procedureRestPreHook;
    }

    public String getSecurityJwtAllowedAge() {
        return securityJwtAllowedAge;
    }

    public void setSecurityJwtAllowedAge(String securityJwtAllowedAge) {
        this.securityJwtAllowedAge = securityJwtAllowedAge;
    }

    public String getSecurityJwtAllowedSkew() {
        return securityJwtAllowedSkew;
    }

    public void setSecurityJwtAllowedSkew(String securityJwtAllowedSkew) {
        this.securityJwtAllowedSkew = securityJwtAllowedSkew;
    }

    public String getSecurityJwksConnectionTimeout() {
        return securityJwksConnectionTimeout;
    }

    public void setSecurityJwksConnectionTimeout(String securityJwksConnectionTimeout) {
        this.securityJwksConnectionTimeout = securityJwksConnectionTimeout;
    }

    public String getSecurityJwksReadTimeout() {
        return securityJwksReadTimeout;
    }

    public void setSecurityJwksReadTimeout(String securityJwksReadTimeout) {
        this.securityJwksReadTimeout = securityJwksReadTimeout;
    }

    public String getSecurityJwksRefreshInterval() {
        return securityJwksRefreshInterval;
    }

    public void setSecurityJwksRefreshInterval(String securityJwksRefreshInterval) {
        this.securityJwksRefreshInterval = securityJwksRefreshInterval;
    }

    public Integer getSecurityJwksSize() {
        return securityJwksSize;
    }

    public void setSecurityJwksSize(Integer securityJwksSize) {
        this.securityJwksSize = securityJwksSize;
    }

    public Boolean getSecurityParEnabled() {
        return securityParEnabled;
    }

    public void setSecurityParEnabled(Boolean securityParEnabled) {
        this.securityParEnabled = securityParEnabled;
    }

    public String getSecurityRequestAuthenticationFunction() {
        return securityRequestAuthenticationFunction;
    }

    public void setSecurityRequestAuthenticationFunction(String securityRequestAuthenticationFunction) {
        this.securityRequestAuthenticationFunction = securityRequestAuthenticationFunction;
    }

    public String getSecurityRequestValidationFunction() {
        return securityRequestValidationFunction;
    }

    public void setSecurityRequestValidationFunction(String securityRequestValidationFunction) {
        this.securityRequestValidationFunction = securityRequestValidationFunction;
    }

    public String getSecurityValidationFunctionType() {
        return securityValidationFunctionType;
    }

    public void setSecurityValidationFunctionType(String securityValidationFunctionType) {
        this.securityValidationFunctionType = securityValidationFunctionType;
    }

    public Boolean getDebugTrackResources() {
        return debugTrackResources;
    }

    public void setDebugTrackResources(Boolean debugTrackResources) {
        this.debugTrackResources = debugTrackResources;
    }

    public Integer getJdbcRetryCount() {
        return jdbcRetryCount;
    }

    public void setJdbcRetryCount(Integer jdbcRetryCount) {
        this.jdbcRetryCount = jdbcRetryCount;
    }

    public String getJdbcSessionlesstxnTimeout() {
        return jdbcSessionlesstxnTimeout;
    }

    public void setJdbcSessionlesstxnTimeout(String jdbcSessionlesstxnTimeout) {
        this.jdbcSessionlesstxnTimeout = jdbcSessionlesstxnTimeout;
    }

    public String getJdbcStatementTimeout() {
        return jdbcStatementTimeout;
    }

    public void setJdbcStatementTimeout(String jdbcStatementTimeout) {
        this.jdbcStatementTimeout = jdbcStatementTimeout;
    }

    public String getSecurityJwtAuthenticators() {
        return securityJwtAuthenticators;
    }

    public void setSecurityJwtAuthenticators(String securityJwtAuthenticators) {
        this.securityJwtAuthenticators = securityJwtAuthenticators;
    }

}
