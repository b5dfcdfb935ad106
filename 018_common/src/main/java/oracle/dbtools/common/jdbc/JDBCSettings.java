/*
 * Declares the configuration keys for database pools and JDBC behaviour as public string constants
 * with their defaults, and pairs each key with a ConfigurationSetting definition on a private
 * static field annotated @Named with that key. Those fields are not read inside this class; they
 * carry each setting's type, default value, description, secure flag, global scope and
 * documentation status. Some defaults are kept as text and parsed into TimeDuration values when
 * the class is initialized. Descriptions come from DbCommonMessages, either directly or through
 * the local message helper.
 */
package oracle.dbtools.common.jdbc;

import jakarta.inject.Named;

import java.io.File;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.ucp.ConnectionCleanupMode;
import oracle.dbtools.common.util.GatewayMode;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Abstract with no abstract members, so it cannot be instantiated; it only holds constants and
 * setting definitions.
 */
@Provides
public abstract class JDBCSettings {

	public static final String ADMINISTRATOR_ROLE_NAME = "jdbc.auth.admin.role";
	public static final String CONNECTION_CLEANUP_MODE = "jdbc.cleanup.mode";
	/**
	 * Keyed in the oracle.jdbc namespace rather than under db or jdbc; its setting uses this
	 * constant as its name and the next constant, String, as its default.
	 */
	public static final String CONNECTION_PROPERTY_VECTOR_DEFAULT_GET_OBJECT_TYPE = "oracle.jdbc.vectorDefaultGetObjectType";
	public static final String CONNECTION_PROPERTY_VECTOR_DEFAULT_GET_OBJECT_TYPE_DEFAULT = "String";
	public static final String CONNECTION_USE_COUNT = "jdbc.MaxConnectionReuseCount";
	public static final String CONNECTION_USE_TIME = "jdbc.MaxConnectionReuseTime";
	/**
	 * Kept as text and parsed with TimeDuration.parse when the reuse-time setting is built, so the
	 * public constant and the setting's default describe the same 60 seconds.
	 */
	public static final String CONNECTION_USE_TIME_DEFAULT = "60s";
	public static final String CUSTOM_URL = "db.customURL";
	public static final String DB_CONNECTION_TYPE = "db.connectionType";
	public static final String DB_IDLE_POOL_TIMEOUT = "db.idlePoolTimeout";
	public static final String DB_INVALID_POOL_TIMEOUT = "db.invalidPoolTimeout";
	public static final String DB_TEMPLATE_SERVICE_NAME  = "db.templateServiceName";
	public static final String DB_WALLET_ZIP = "db.wallet.zip";
	public static final String DB_WALLET_ZIP_PATH = "db.wallet.zip.path";
	public static final String DB_WALLET_ZIP_SERVICE = "db.wallet.zip.service";
	public static final String DBTOOLS_CONN_OCID = "db.databaseToolsConnection";
	public static final String DB_CONN_PROFILE = "db.ociProfile";
	public static final String DB_OCI_AUTH_PROVIDER = "db.authProvider";
	public static final String DEBUG_TRACK_RESOURCES = "debug.trackResources";
	/**
	 * Used as the default of the db.username setting and also written as the first name in the
	 * jdbc.auth.blackList default, so the default pool user is also in the default block list.
	 */
	public static final String DEFAULT_USER = "ORDS_PUBLIC_USER";
	public static final String HOST = "db.hostname";
	/**
	 * Key of the global, undocumented boolean setting whose default is false.
	 */
	public static final String HOST_SRVCNAME_ENABLED = "hostServiceName.enabled";
	public static final String JDBC_AUTHENTICATION_ENABLED = "jdbc.auth.enabled";
	public static final String JDBC_CONNECTION_WAIT_TIMEOUT = "jdbc.ConnectionWaitTimeout";
	/**
	 * Default of jdbc.ConnectionWaitTimeout, passed to its setting as a plain int with no unit
	 * attached.
	 */
	public static final int JDBC_CONNECTION_WAIT_TIMEOUT_DEFAULT = 3;
	public static final String JDBC_DRIVER_NAME = "jdbc.driverName";
	public static final String JDBC_DRIVER_TYPE = "jdbc.DriverType";
	public static final String JDBC_INACTIVITY_TIMEOUT = "jdbc.InactivityTimeout";
	/**
	 * 30 * 60 = 1800, read as seconds according to the setting's description, so an inactive
	 * physical connection gets 1800 seconds by default.
	 */
	public static final int JDBC_INACTIVITY_TIMEOUT_DEFAULT = 30 * 60; // 30 minutes
	public static final String JDBC_INITIAL_LIMIT = "jdbc.InitialLimit";
	/**
	 * With the max and min defaults below this gives an initial size of 0, a minimum of 2 and a
	 * maximum of 10; the settings only carry these numbers.
	 */
	public static final int JDBC_INITIAL_LIMIT_DEFAULT = 0;
	public static final String JDBC_MAX_LIMIT = "jdbc.MaxLimit";
	public static final int JDBC_MAX_LIMIT_DEFAULT = 10;
	public static final String JDBC_MAX_STATEMENTS_LIMIT = "jdbc.MaxStatementsLimit";
	public static final int JDBC_MAX_STATEMENTS_LIMIT_DEFAULT = 10;
	public static final String JDBC_MIN_LIMIT = "jdbc.MinLimit";
	public static final int JDBC_MIN_LIMIT_DEFAULT = 2;
	public static final String JDBC_RETRY_COUNT = "jdbc.RetryCount";
	/**
	 * Default of no retries, passed as a plain int.
	 */
	public static final int JDBC_RETRY_COUNT_DEFAULT = 0;
	public static final String JDBC_STATEMENT_TIMEOUT = "jdbc.statementTimeout";
    /**
     * Plain seconds; the setting wraps it as new TimeDuration(900, SECONDS), which is 15 minutes.
     */
    public static final int JDBC_STATEMENT_TIMEOUT_DEFAULT = 900;
	public static final String JDBC_UCP_ENABLE_JMX = "jdbc.ucp.enableJMX";
	/**
	 * JMX for the pool is on unless this setting is turned off.
	 */
	public static final boolean JDBC_UCP_ENABLE_JMX_DEFAULT = true;
	public static final String OWA_DOCTABLE = "owa.docTable";
	public static final String PASSWORD = "db.password";
	public static final String PLSQL_GATEWAY_MODE = "plsql.gateway.mode";
	public static final String POOL_DESTROY_TIMEOUT = "db.poolDestroyTimeout";
	/**
	 * Parsed into a five-minute TimeDuration as the pool destroy setting's default.
	 */
	public static final String POOL_DESTROY_TIMEOUT_DEFAULT = "5m";
	public static final String PORT = "db.port";
	public static final String REST_ENABLED_SQL_ENABLED = "restEnabledSql.active";
	/**
	 * Its setting defaults to the int 0.
	 */
	public static final String SECONDS_TO_TRUST_IDLE_CONNECTION = "jdbc.SecondsToTrustIdleConnection";
	public static final String SERVICE = "db.servicename";
	public static final String SERVICE_NAME_SUFFIX = "db.serviceNameSuffix";
	public static final String SID = "db.sid";
	public static final String SESSIONLESS_TRANSACTION_TIMEOUT = "jdbc.sessionlesstxn.timeout";
	/**
	 * Parsed into the sessionless transaction setting, which is built with global(false), unlike
	 * the global idle and invalid pool timeouts.
	 */
	public static final String SESSIONLESS_TRANSACTION_TIMEOUT_DEFAULT = "60s";
	public static final String TNS_ALIAS = "db.tnsAliasName";
	public static final String TNS_DIRECTORY = "db.tnsDirectory";
	public static final String USER = "db.username";
	/**
	 * Key of the global, undocumented cache folder setting; its default is computed once at class
	 * initialization from the java.io.tmpdir system property, so changing that property later does
	 * not move it.
	 */
	public static final String WALLET_CACHE_FOLDER = "db.wallet.cache";
	/**
	 * The default wallet cache folder, under the system temporary directory
	 */
	public static final String WALLET_CACHE_FOLDER_DEFAULT = System.getProperty("java.io.tmpdir") + File.separator + Version.INSTANCE.getProductAbbreviation() + "-wallet-cache";


	/**
	 * Property {@value #HOST_SRVCNAME_ENABLED} enables use of host and service name for Oracle.
	 * It is global, disabled by default and not documented.
	 */
	private static final @Named("hostServiceName.enabled") ConfigurationSetting __HOST_SRVCNAME_ENABLED = ConfigurationSetting.setting(false).modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();

	/**
	 * The role name allocated to the Administrator user.
	 */
	private static final @Named("jdbc.auth.admin.role") ConfigurationSetting _ADMINISTRATOR_ROLE_NAME = ConfigurationSetting.setting().description(DbCommonMessages.from("AuthAdminRoleDescription")).build();

	/**
	 * Enum-typed setting whose default is ConnectionCleanupMode.RECYCLE.
	 */
	private static final @Named("jdbc.cleanup.mode") ConfigurationSetting _CONNECTION_CLEANUP_MODE = ConfigurationSetting.setting(ConnectionCleanupMode.class, ConnectionCleanupMode.RECYCLE, DbCommonMessages.from("CONNECTION_CLEANUP_MODE_DESCRIPTION"));

	/**
	 * An annotation value must be a compile-time constant, which these static final String
	 * constants are, so they can stand in for literal keys here.
	 */
	private static final @Named(CONNECTION_PROPERTY_VECTOR_DEFAULT_GET_OBJECT_TYPE) ConfigurationSetting _CONNECTION_PROPERTY_VECTOR_DEFAULT_GET_OBJECT_TYPE = ConfigurationSetting.setting(CONNECTION_PROPERTY_VECTOR_DEFAULT_GET_OBJECT_TYPE_DEFAULT, JDBCSettings.message("CONNECTION_PROPERTY_VECTOR_DEFAULT_GET_OBJECT_TYPE"));

	/**
	 * Default of 1000 uses, given as a plain int.
	 */
	private static final @Named("jdbc.MaxConnectionReuseCount") ConfigurationSetting _CONNECTION_USE_COUNT = ConfigurationSetting.setting(1000, DbCommonMessages.from("MaxConnectionReuseCountDescription"));

	/**
	 * The default is the TimeDuration parsed from the 60s constant, not the string itself.
	 */
	private static final @Named("jdbc.MaxConnectionReuseTime") ConfigurationSetting _CONNECTION_USE_TIME = ConfigurationSetting.setting(TimeDuration.parse(CONNECTION_USE_TIME_DEFAULT), DbCommonMessages.from("MaxConnectionReuseTimeDescription"));

	/**
	 * A custom JDBC URL for the connection.
	 * @see #DB_WALLET_ZIP_SERVICE
	 */
	private static final @Named("db.customURL") ConfigurationSetting _CUSTOM_URL = ConfigurationSetting.setting().description(message("CUSTOM_URL_DESCRIPTION")).build();

	/**
	 * Built without a default value, like the host, service, TNS and wallet settings.
	 */
	private static final @Named("db.connectionType") ConfigurationSetting _DB_CONNECTION_TYPE = ConfigurationSetting.setting().description(message("DB_CONN_TYPE_DESCRIPTION")).build();
	
	/**
	 * The duration after which an idle pool is destroyed.
	 */
	private static final @Named("db.idlePoolTimeout") ConfigurationSetting _DB_IDLE_POOL_TIMEOUT = ConfigurationSetting.setting().type(TimeDuration.class).description(DbCommonMessages.from("DB_IDLE_TIMEOUT_DESCRIPTION")).global(true).build();
	
	/**
	 * The duration after which an invalid pool is destroyed.
	 */
	private static final @Named("db.invalidPoolTimeout") ConfigurationSetting _DB_INVALID_POOL_TIMEOUT = ConfigurationSetting.setting(new TimeDuration(15, TimeUnit.MINUTES), DbCommonMessages.from("INVALID_POOL_TIMEOUT_DESCRIPTION")).modify().global(true).build();
	
	/**
	 * Marked secure and typed as TextSecret, as are the database and administrator passwords, so
	 * the zip is declared as a secret value rather than a plain string.
	 */
	private static final @Named("db.wallet.zip") ConfigurationSetting _DB_WALLET_ZIP = ConfigurationSetting.setting().description(DbCommonMessages.from("DB_WALLET_ZIP")).secure(true).type(TextSecret.class).build();

	/**
	 * Plain text with no default; the zip path and zip service settings sit alongside the secret
	 * zip setting above.
	 */
	private static final @Named("db.wallet.zip.path") ConfigurationSetting _DB_WALLET_ZIP_PATH = ConfigurationSetting.setting().description(DbCommonMessages.from("DB_WALLET_ZIP_PATH")).build();

	private static final @Named("db.wallet.zip.service") ConfigurationSetting _DB_WALLET_ZIP_SERVICE = ConfigurationSetting.setting().description(DbCommonMessages.from("DB_WALLET_ZIP_SERVICE")).build();

	/**
	 * Named through its constant, with no default value.
	 */
	private static final @Named(DBTOOLS_CONN_OCID) ConfigurationSetting _DBTOOLS_CONN_OCID = ConfigurationSetting.setting().description(message("DBTOOLS_CONN_OCID_DESCRIPTION")).build();

	private static final @Named(DB_CONN_PROFILE) ConfigurationSetting _DB_CONN_PROFILE = ConfigurationSetting.setting().description(message("DB_CONN_PROFILE_DESCRIPTION")).build();

	private static final @Named(DB_OCI_AUTH_PROVIDER) ConfigurationSetting _DB_CONN_AUTH_PROVIDER = ConfigurationSetting.setting().description(message("DB_CONN_AUTH_PROVIDER_DESCRIPTION")).build();

	/**
	 * Enables tracking of resources such as connections. Disabled by default.
	 */
	private static final @Named(DEBUG_TRACK_RESOURCES) ConfigurationSetting _DEBUG_TRACK_RESOURCES = ConfigurationSetting.setting(false, DbCommonMessages.from("TRACK_RESOURCES_DESCRIPTION"));
	
	/**
	 * Host has no default, while the port setting further down defaults to 1521.
	 */
	private static final @Named(HOST) ConfigurationSetting _HOST = ConfigurationSetting.setting().description(message("HOST_DESCRIPTION")).build();
	
	/**
	 * Enables JDBC authentication. Disabled by default.
	 */
	private static final @Named("jdbc.auth.enabled") ConfigurationSetting _JDBC_AUTHENTICATION_ENABLED = ConfigurationSetting.setting(false, message("JDBC_AUTH_ENABLED_DESCRIPTION"));
	
	/**
	 * Uses the int constant 3 declared above as its default.
	 */
	private static final @Named(JDBC_CONNECTION_WAIT_TIMEOUT) ConfigurationSetting _JDBC_CONNECTION_WAIT_TIMEOUT = ConfigurationSetting.setting(JDBC_CONNECTION_WAIT_TIMEOUT_DEFAULT, message("JDBC_CONNECTION_WAIT_TIMEOUT"));
	
	/**
	 * No default; the driver type setting next has one.
	 */
	private static final @Named("jdbc.driverName") ConfigurationSetting _JDBC_DRIVER_NAME = ConfigurationSetting.setting().description(message("JDBC_DRIVER_NAME_DESCRIPTION")).build();

	/**
	 * Defaults to the driver type text thin.
	 */
	private static final @Named("jdbc.DriverType") ConfigurationSetting _JDBC_DRIVER_TYPE = ConfigurationSetting.setting("thin", message("JDBC_DRIVER_TYPE_DESCRIPTION"));

	/**
	 * Specifies the maximum time (in seconds) that a physical connection can be inactive.
	 */
	private static final @Named(JDBC_INACTIVITY_TIMEOUT) ConfigurationSetting _JDBC_INACTIVITY_TIMEOUT = ConfigurationSetting.setting(JDBC_INACTIVITY_TIMEOUT_DEFAULT, message("JDBC_INACTIVITY_TIMEOUT_DESCRIPTION"));
	
	/**
	 * Initial pool size default of 0 from the constant above.
	 */
	private static final @Named(JDBC_INITIAL_LIMIT) ConfigurationSetting _JDBC_INITIAL_LIMIT = ConfigurationSetting.setting(JDBC_INITIAL_LIMIT_DEFAULT, message("JDBC_INITIAL_LIMIT_DESCRIPTION"));

	private static final @Named(JDBC_MAX_LIMIT) ConfigurationSetting _JDBC_MAX_LIMIT = ConfigurationSetting.setting(JDBC_MAX_LIMIT_DEFAULT, message("JDBC_MAX_LIMIT_DESCRIPTION"));

	/**
	 * Default of 10 statements, equal to the maximum pool size default but a separate setting.
	 */
	private static final @Named(JDBC_MAX_STATEMENTS_LIMIT) ConfigurationSetting _JDBC_MAX_STATEMENTS_LIMIT = ConfigurationSetting.setting(JDBC_MAX_STATEMENTS_LIMIT_DEFAULT, message("JDBC_MAX_STATEMENTS_LIMIT_DESCRIPTION"));

	private static final @Named(JDBC_MIN_LIMIT) ConfigurationSetting _JDBC_MIN_LIMIT = ConfigurationSetting.setting(JDBC_MIN_LIMIT_DEFAULT, message("JDBC_MIN_LIMIT_DESCRIPTION"));
	
	/**
	 * Default of 0 retries from the constant above.
	 */
	private static final @Named(JDBC_RETRY_COUNT) ConfigurationSetting _JDBC_RETRY_COUNT = ConfigurationSetting.setting(JDBC_RETRY_COUNT_DEFAULT, message("JDBC_RETRY_COUNT"));
	
	/**
	 * Specifies the default time that a <code>Statement</code> object waits for a response from the database.
	 * The default for this is 900 seconds.
	 */
	private static final @Named(JDBC_STATEMENT_TIMEOUT) ConfigurationSetting _JDBC_STATEMENT_TIMEOUT = ConfigurationSetting.setting(new TimeDuration(JDBC_STATEMENT_TIMEOUT_DEFAULT, TimeUnit.SECONDS), DbCommonMessages.from("StatementTimeDescription"));
	
	/**
	 * Boolean default true, so JMX support is enabled unless configured otherwise.
	 */
	private static final @Named(JDBC_UCP_ENABLE_JMX) ConfigurationSetting _JDBC_UCP_ENABLE_JMX = ConfigurationSetting.setting(JDBC_UCP_ENABLE_JMX_DEFAULT, message("JDBC_UCP_ENABLE_JMX"));

	/**
	 * Secure TextSecret setting with no default value.
	 */
	private static final @Named(PASSWORD) ConfigurationSetting _PASSWORD = ConfigurationSetting.setting().secure(true).description(message("PASSWORD_DESCRIPTION")).type(TextSecret.class).build();

	/**
	 * Enum setting defaulting to GatewayMode.DISABLED; the deprecated boolean
	 * plsql.gateway.enabled near the end of the class is the older form of this key.
	 */
	private static final @Named(PLSQL_GATEWAY_MODE) ConfigurationSetting _PLSQL_GATEWAY_MODE = ConfigurationSetting.setting(GatewayMode.class, GatewayMode.DISABLED, message("PLSQL_GW_MODE_DESCRIPTION"));
	
	/**
	 * The duration to wait for connections in active use to be returned to the pool before it is destroyed.
	 */
	private static final @Named(POOL_DESTROY_TIMEOUT) ConfigurationSetting _POOL_DESTROY_TIMEOUT = ConfigurationSetting.setting(TimeDuration.parse(POOL_DESTROY_TIMEOUT_DEFAULT), DbCommonMessages.from("POOL_DESTROY_TIMEOUT_DESCRIPTION"));

	/**
	 * Port default of 1521 given as an int.
	 */
	private static final @Named(PORT) ConfigurationSetting _PORT = ConfigurationSetting.setting(1521, message("PORT_DESCRIPTION"));

	/*
	* Global, undocumented template service name.
	*/
	private static final @Named(DB_TEMPLATE_SERVICE_NAME) ConfigurationSetting _SERVICE_NAME_PLACEHOLDER = ConfigurationSetting.setting("placeholder").modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();

	/**
	 * Enables REST Enabled SQL. Disabled by default.
	 */
	private static final @Named(REST_ENABLED_SQL_ENABLED) ConfigurationSetting _REST_ENABLED_SQL_ENABLED = ConfigurationSetting.setting(false, DbCommonMessages.from("RestEnabledSQLDescription")).modify().override(true).build();

	/**
	 * The database service name.
	 * @see #HOST
	 * @see #PORT
	 * @see DataSourceIdentifier
	 */
	private static final @Named(SERVICE) ConfigurationSetting _SERVICE = ConfigurationSetting.setting().description(message("SERVICE_DESCRIPTION")).build();
	
	/**
	 * Adds the suffix to the service name.
	 */
	private static final @Named(SERVICE_NAME_SUFFIX) ConfigurationSetting _SERVICE_NAME_SUFFIX = ConfigurationSetting.setting().defaultValue(null).description(message("SERVICE_NAME_SUFFIX_DESCRIPTION")).build();

	/**
	 * Use of SID is deprecated in favour of SERVICE
	 * @deprecated
	 */
	private static final @Named(SID) ConfigurationSetting _SID = ConfigurationSetting.setting().description(message("SID_DESCRIPTION")).status(ConfigurationStatus.DEPRECATED).build();

	/**
	 * The alias to be found in the tnsnames.ora file in {@value #TNS_DIRECTORY}.
	 */
	private static final @Named(TNS_ALIAS) ConfigurationSetting _TNS_ALIAS = ConfigurationSetting.setting().description(message("TNS_ALIAS_DESCRIPTION")).build();

	/**
	 * No default; names the directory whose tnsnames.ora holds the alias set under
	 * db.tnsAliasName.
	 */
	private static final @Named(TNS_DIRECTORY) ConfigurationSetting _TNS_DIRECTORY = ConfigurationSetting.setting().description(message("TNS_DIRECTORY_DESCRIPTION")).build();
	
	/**
	 * The database user, {@value #DEFAULT_USER} by default.
	 * 
	 */
	private static final @Named(USER) ConfigurationSetting _USER = ConfigurationSetting.setting(DEFAULT_USER, message("USER_DESCRIPTION"));

	/**
	 * Global and undocumented, defaulting to the folder computed from the temporary directory; its
	 * description is taken straight from DbCommonMessages rather than through message.
	 */
	private static final @Named(WALLET_CACHE_FOLDER) ConfigurationSetting _WALLET_CACHE_FOLDER = ConfigurationSetting.setting(WALLET_CACHE_FOLDER_DEFAULT, DbCommonMessages.from("DB_WALLET_CACHE_DESCRIPTION")).modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();

	/**
	 * The name of the table to store documents in.
	 */
	private static final @Named(OWA_DOCTABLE) ConfigurationSetting OWA_DOCTABLE_ = ConfigurationSetting.setting().description(DbCommonMessages.from("OWA_DOCTABLE")).build();

	/**
	 * How long the session should wait for a sessionless transaction.
	 */
	private static final @Named(SESSIONLESS_TRANSACTION_TIMEOUT) ConfigurationSetting _SESSIONLESS_TRANSACTION_TIMEOUT  = ConfigurationSetting.setting(TimeDuration.parse(SESSIONLESS_TRANSACTION_TIMEOUT_DEFAULT), DbCommonMessages.from("SESSIONLESS_TRANSACTION_TIMEOUT_DESCRIPTION")).modify().global(false).build();

	/**
	 * Static methods may be called from static field initializers that appear earlier in the
	 * source, so the settings above can use it; it only forwards the message id and arguments to
	 * DbCommonMessages.from.
	 */
	private static final Translatable message(final String messageId, final Object... arguments) {
		return DbCommonMessages.from(messageId, arguments);
	}

	/**
	 * The administrator accounts, and their passwords, that the pool connects as for the database
	 * administration services.
	 */
	private static final @Named("db.adminUser") ConfigurationSetting _ADMIN_USER = ConfigurationSetting.setting().description(message("ADMIN_USER_DESCRIPTION")).build();

	/**
	 * Secure TextSecret password for db.adminUser; the container database pair below follows the
	 * same pattern.
	 */
	private static final @Named("db.adminUser.password") ConfigurationSetting _ADMIN_PASSWORD = ConfigurationSetting.setting().secure(true).description(message("ADMIN_PASSWORD_DESCRIPTION")).type(TextSecret.class).build();

	/**
	 * A separate admin account for the container database, with its own secure password setting.
	 */
	private static final @Named("db.cdb.adminUser") ConfigurationSetting _CDB_ADMIN_USER = ConfigurationSetting.setting().description(message("CDB_ADMIN_USER_DESCRIPTION")).build();

	private static final @Named("db.cdb.adminUser.password") ConfigurationSetting _CDB_ADMIN_PASSWORD = ConfigurationSetting.setting().secure(true).description(message("CDB_ADMIN_PASSWORD_DESCRIPTION")).type(TextSecret.class).build();

	/**
	 * Users, separated by commas, that may not be proxied to; added to those of jdbc.auth.blackList.
	 */
	private static final @Named("db.proxyBlackList") ConfigurationSetting _PROXY_BLACK_LIST = ConfigurationSetting.setting().description(message("PROXY_BLACK_LIST_DESCRIPTION")).build();

	/**
	 * The default is a single comma-separated string of five names with a space after each comma,
	 * not a list.
	 */
	private static final @Named("jdbc.auth.blackList") ConfigurationSetting _JDBC_AUTH_BLACK_LIST = ConfigurationSetting.setting("ORDS_PUBLIC_USER, ORDS_METADATA, APEX_REST_PUBLIC_USER, APEX_LISTENER, APEX_PUBLIC_USER", message("JDBC_AUTH_BLACK_LIST_DESCRIPTION"));

	/**
	 * ONS support is off by default, and jdbc.ONSConfig next has no default.
	 */
	private static final @Named("jdbc.enableONS") ConfigurationSetting _JDBC_ENABLE_ONS = ConfigurationSetting.setting(false, message("JDBC_ENABLE_ONS_DESCRIPTION"));

	private static final @Named("jdbc.ONSConfig") ConfigurationSetting _JDBC_ONS_CONFIG = ConfigurationSetting.setting().description(message("JDBC_ONS_CONFIG_DESCRIPTION")).build();

	/**
	 * Default of 0, given as a plain int.
	 */
	private static final @Named(SECONDS_TO_TRUST_IDLE_CONNECTION) ConfigurationSetting _SECONDS_TO_TRUST_IDLE_CONNECTION = ConfigurationSetting.setting(0, message("SECONDS_TO_TRUST_IDLE_CONNECTION_DESCRIPTION"));

	/**
	 * Row limit default of 10000.
	 */
	private static final @Named("jdbc.maxRows") ConfigurationSetting _JDBC_MAX_ROWS = ConfigurationSetting.setting(10000, message("JDBC_MAX_ROWS_DESCRIPTION"));

	/**
	 * How the pool retries to get its first connection.
	 */
	private static final @Named("db.acquireRetryCount") ConfigurationSetting _ACQUIRE_RETRY_COUNT = ConfigurationSetting.setting(3, message("ACQUIRE_RETRY_COUNT_DESCRIPTION")).modify().status(ConfigurationStatus.UNDOCUMENTED).build();

	/**
	 * Undocumented and not global; its default of 100 milliseconds sits with the retry count of 3
	 * and the 2000 millisecond interval next to it.
	 */
	private static final @Named("db.aquireBackOffInterval") ConfigurationSetting _ACQUIRE_BACK_OFF_INTERVAL = ConfigurationSetting.setting(new TimeDuration(100, TimeUnit.MILLISECONDS), message("ACQUIRE_BACK_OFF_INTERVAL_DESCRIPTION")).modify().status(ConfigurationStatus.UNDOCUMENTED).build();

	/**
	 * Default of 2000 milliseconds, twenty times the 100 millisecond interval above.
	 */
	private static final @Named("db.acquireMaximumInterval") ConfigurationSetting _ACQUIRE_MAXIMUM_INTERVAL = ConfigurationSetting.setting(new TimeDuration(2000, TimeUnit.MILLISECONDS), message("ACQUIRE_MAXIMUM_INTERVAL_DESCRIPTION")).modify().status(ConfigurationStatus.UNDOCUMENTED).build();

	/**
	 * Replaced by plsql.gateway.mode, still read when that is not set.
	 */
	private static final @Named("plsql.gateway.enabled") ConfigurationSetting _PLSQL_GATEWAY_ENABLED = ConfigurationSetting.setting(false, message("PLSQL_GATEWAY_ENABLED_DESCRIPTION")).modify().status(ConfigurationStatus.DEPRECATED).build();

	/**
	 * No default, and like the admin, block list, ONS, row limit and acquire settings its key has
	 * no matching public constant.
	 */
	private static final @Named("security.basic.realm") ConfigurationSetting _BASIC_REALM = ConfigurationSetting.setting().description(message("BASIC_REALM_DESCRIPTION")).build();
}
