package oracle.dbtools.installer.cli;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Holds the keys of the installer's command-line messages and resolves them against a single
 * resource bundle. The from methods build a TranslatableMessage without reading the bundle.
 * getString, get, format and getInteger read the bundle at call time. For a missing key the string
 * lookups return the key wrapped in '!' and never throw, while getInteger throws
 * NumberFormatException.
 */
public class InstallCommandLineMessages {
    /**
     * Every constant's value is identical to its name, and that value, not the field name, is the
     * exact, case-sensitive key looked up in the bundle. These are compile-time constants, so
     * their values are copied into calling classes when those are compiled. Changing a value
     * therefore means rebuilding the callers and making the same change in the bundle and in each
     * of its locale variants.
     */
    public static final  String PROMPT_CONN_SPECIFY    = "PROMPT_CONN_SPECIFY";
    /**
     * Message displayed to prompt for database connection type when uninstalling
     */
    public static final  String PROMPT_UNINSTALL_CONN_TYPE    = "PROMPT_UNINSTALL_CONN_TYPE";
    /**
     * Header message for single or multiple configuration
     */
    public static final  String HDR_PROMPT_SINGLE_POOL    = "HDR_PROMPT_SINGLE_POOL";
    public static final  String ERR_MAX_TRIES_TNS_ALIAS    = "ERR_MAX_TRIES_TNS_ALIAS";
    /**
     * Migrate prompt description
     */
    public static final  String MIGRATE_CONFIG_DESCRIPTION    = "MIGRATE_CONFIG_DESCRIPTION";
    /**
     * Subheader text for prompt for DB pools configuration
     */
    public static final  String SUBHDR_DB_POOLS_CONFIG    = "SUBHDR_DB_POOLS_CONFIG";
    /**
     * Option to go back to re-enter basic connection information
     */
    public static final  String OPTION_REENTER_BASIC    = "OPTION_REENTER_BASIC";
    /**
     * Error message if using oracle home as configdir
     */
    public static final  String ERR_USE_ORACLE_HOME    = "ERR_USE_ORACLE_HOME";
    /**
     * Prompt message to decline generating connection data during uninstall
     */
    public static final  String PROMPT_CON_UNINSTALL_NO    = "PROMPT_CON_UNINSTALL_NO";
    /**
     * Info message if using default log directory
     */
    public static final  String INFO_DEFAULT_CWD_LOG_FLDR    = "INFO_DEFAULT_CWD_LOG_FLDR";
    /**
     * Error message if ATP runtime conneciton password missing
     */
    public static final  String ERR_ADB_RUNTIME_MISSING    = "ERR_ADB_RUNTIME_MISSING";
    /**
     * Error message if ATP wallet folder invalid
     */
    public static final  String ERR_ATP_WALLET_FOLDER_INVALID    = "ERR_ATP_WALLET_FOLDER_INVALID";
    /**
     * Invalid base file path error message
     */
    public static final  String MIGRATE_INVALID_BASE_PATH    = "MIGRATE_INVALID_BASE_PATH";
    /**
     * Option to write output to stdout
     */
    public static final  String OPTION_STDOUT    = "OPTION_STDOUT";
    /**
     * Error mesage if missing public user password when public user doesn't exist
     */
    public static final  String ERR_PUB_USER_PWD_REQUIRED_INSTALL    = "ERR_PUB_USER_PWD_REQUIRED_INSTALL";
    /**
     * Value for enabling REST for entire database
     */
    public static final  String VALUE_REST_ENABLED_SQL    = "VALUE_REST_ENABLED_SQL";
    public static final  String DESCRIP_GATEWAY_USER_OPTION    = "DESCRIP_GATEWAY_USER_OPTION";
    /**
     * Custom option value (for db connection)
     */
    public static final  String OPTION_CUSTOM    = "OPTION_CUSTOM";
    /**
     * Error message for invalid combination of values
     */
    public static final  String ERR_DB_SERVICNAME_SID    = "ERR_DB_SERVICNAME_SID";
    /**
     * Info message for log folder
     */
    public static final  String LOG_FOLDER_IN_PRODUCT_FOLDER    = "LOG_FOLDER_IN_PRODUCT_FOLDER";
    public static final  String INFO_MIGRATE_APEX_UNSUPPORTED_REST    = "INFO_MIGRATE_APEX_UNSUPPORTED_REST";
    /**
     * Error message if ATP wallet folder is not writable
     */
    public static final  String ERR_ATP_WALLET_FOLDER_NOT_WRITABLE    = "ERR_ATP_WALLET_FOLDER_NOT_WRITABLE";
    /**
     * Prompt for service name or SID
     */
    public static final  String PROMPT_DB_SERVICENAME_SID    = "PROMPT_DB_SERVICENAME_SID";
    public static final  String MIGRATE_EMPTY_BASE_PATH    = "MIGRATE_EMPTY_BASE_PATH";
    /**
     * Message listing the configuration files
     */
    public static final  String INFO_CONFIG_FILES    = "INFO_CONFIG_FILES";
    public static final  String MIGRATE_CONFIG_SUBTITLE    = "MIGRATE_CONFIG_SUBTITLE";
    /**
     * Error message for missing value for option
     */
    public static final  String ERR_OPTION_VALUE_MISSING    = "ERR_OPTION_VALUE_MISSING";
    /**
     * Information message displayed when displaying database scripts folder
     */
    public static final  String INFO_DEFAULT_SCRIPT_FOLDER    = "INFO_DEFAULT_SCRIPT_FOLDER";
    /**
     * Administration user name database option description
     */
    public static final  String DESCRIP_ADMIN_USER_OPTION    = "DESCRIP_ADMIN_USER_OPTION";
    public static final  String ERR_PRIV_REINSTALL_DOC    = "ERR_PRIV_REINSTALL_DOC";
    public static final  String ERR_WALLET_ZIP_SERVICE_MISSING    = "ERR_WALLET_ZIP_SERVICE_MISSING";
    /**
     * Accept prompt value for this prompt
     */
    public static final  String PROMPT_CON_UPGRADE_YES    = "PROMPT_CON_UPGRADE_YES";
    /**
     * Longer connection type name if user wants ORDS to generate a URL
     */
    public static final  String VALUE_CONN_CUSTOMURL    = "VALUE_CONN_CUSTOMURL";
    public static final  String SUBHDR_DB_VERSION    = "SUBHDR_DB_VERSION";
    /**
     * BEQUEATH connection requires either servicename or SID
     */
    public static final  String ERR_BEQUEATH_INVALID_SERVICENAME    = "ERR_BEQUEATH_INVALID_SERVICENAME";
    public static final  String ERR_COMMON_USER_PWD_CHANGE    = "ERR_COMMON_USER_PWD_CHANGE";
    /**
     * Message that displays that an ATP connection is being established.
     */
    public static final  String ADB_DB_CONN    = "ADB_DB_CONN";
    public static final  String OPT_GATEWAY_PASSWORD    = "OPT_GATEWAY_PASSWORD";
    /**
     * Information message for removing a settings from ATP configuration file
     * during migration
     */
    public static final  String INFO_REMOVE_ATP_SETTING    = "INFO_REMOVE_ATP_SETTING";
    /**
     * Message for migration when the config path does not exist
     */
    public static final  String MIGRATE_CONFIG_PATH_NOT_EXIST    = "MIGRATE_CONFIG_PATH_NOT_EXIST";
    /**
     * error statement for gateway user password required
     */
    public static final  String ERR_GATEWAY_PWD_REQUIRED    = "ERR_GATEWAY_PWD_REQUIRED";
    /**
     * Instruction to enter password
     */
    public static final  String ERR_PASSWORD    = "ERR_PASSWORD";
    /**
     * Error message if folder can't be created
     */
    public static final  String ERR_FOLDER_CREATE    = "ERR_FOLDER_CREATE";
    /**
     * Error message to indicate force option required
     */
    public static final  String ERR_UNINSTALL_FORCE_REQUIRED    = "ERR_UNINSTALL_FORCE_REQUIRED";
    /**
     * Prompt message to enter hostname
     */
    public static final  String PROMPT_DB_HOSTNAME    = "PROMPT_DB_HOSTNAME";
    /**
     * Description message for parameter file option
     */
    public static final  String DESCRIP_PARAM_FILE_NAME_OPTION    = "DESCRIP_PARAM_FILE_NAME_OPTION";
    public static final  String MSG_GENERATE_REPAIR_COMPLETED    = "MSG_GENERATE_REPAIR_COMPLETED";
    public static final  String ERR_RENAME_POOL_FOLDER_NOT_EXIST    = "ERR_RENAME_POOL_FOLDER_NOT_EXIST";
    /**
     * Apex version is invalid error
     */
    public static final  String ERR_APEX_RELEASE_INVALID    = "ERR_APEX_RELEASE_INVALID";
    /**
     * Descriptions of Autonomous Database (ADB) REST enable/disable feature
     */
    public static final  String DESCRIP_FEATURE_RESTENABLE_SQL    = "DESCRIP_FEATURE_RESTENABLE_SQL";
    /**
     * As with every key in this class, the spelling of the string is what the bundle is searched
     * for. Editing it without the same edit in the bundle turns the message into "!" followed by
     * the new key and "!".
     */
    public static final  String VAUE_SPECIFIED_PASSWORD    = "VAUE_SPECIFIED_PASSWORD";
    public static final  String PROMPT_TNS_ALIAS    = "PROMPT_TNS_ALIAS";
    /**
     * Config missing message (upgrade)
     */
    public static final  String MIGRATE_CONFIG_MISSING    = "MIGRATE_CONFIG_MISSING";
    public static final  String OPT_CONN_TYPE    = "OPT_CONN_TYPE";
    /**
     * Description of TNS directory option
     */
    public static final  String DESCRIP_DB_TNS_DIR_OPTION    = "DESCRIP_DB_TNS_DIR_OPTION";
    /**
     * Text for configuration only
     */
    public static final  String TITLE_CONFIG_ONLY    = "TITLE_CONFIG_ONLY";
    public static final  String ERR_VERIFY_ADB_PASSWORD    = "ERR_VERIFY_ADB_PASSWORD";
    /**
     * Information message for enable standalone option 3
     */
    public static final  String INFO_RUN_STANDALONE_3    = "INFO_RUN_STANDALONE_3";
    /**
     * Information message for enable standalone option 1
     */
    public static final  String INFO_RUN_STANDALONE_1    = "INFO_RUN_STANDALONE_1";
    /**
     * Message for migration when legacy database configuration is missing
     */
    public static final  String ERR_NO_MIGRATE_LEGACY_EXISTS    = "ERR_NO_MIGRATE_LEGACY_EXISTS";
    public static final  String PROMPT_ADMIN_USER    = "PROMPT_ADMIN_USER";
    public static final  String OPTION_TNS    = "OPTION_TNS";
    /**
     * Prompt message to create a new pool or add to existing configuration
     */
    public static final  String PROMPT_DB_POOL_ADB_SELECT_CREATE    = "PROMPT_DB_POOL_ADB_SELECT_CREATE";
    /**
     * Description of password file option
     */
    public static final  String DESCRIPT_PASSWORD_FILE_OPTION    = "DESCRIPT_PASSWORD_FILE_OPTION";
    /**
     * Service name option value
     */
    public static final  String OPTION_SERVICENAME    = "OPTION_SERVICENAME";
    /**
     * Apex not installed message when APEX public user is
     * missing/uninstalled and enable/disable REST option is specified
     */
    public static final  String APEX_PUBLIC_USER_MISSING_NO_CONFIGURE    = "APEX_PUBLIC_USER_MISSING_NO_CONFIGURE";
    public static final  String OPT_ACCEPT_CONTINUE    = "OPT_ACCEPT_CONTINUE";
    public static final  String PROMPT_ENABLE_POOL_MODE    = "PROMPT_ENABLE_POOL_MODE";
    public static final  String ERR_MISSING_ARGUMENT    = "ERR_MISSING_ARGUMENT";
    public static final  String REPAIR_SUBTITLE    = "REPAIR_SUBTITLE";
    public static final  String PROMPT_DB_PASSWORD    = "PROMPT_DB_PASSWORD";
    /**
     * Maximum number of retries for a db pool name, error message
     */
    public static final  String ERR_MAX_TRIES_DB_POOL_NAME    = "ERR_MAX_TRIES_DB_POOL_NAME";
    public static final  String ERR_DB_URL_NULL    = "ERR_DB_URL_NULL";
    /**
     * missing war file error message
     */
    public static final  String EXTRACT_MISSING_WAR_FILE    = "EXTRACT_MISSING_WAR_FILE";
    /**
     * Error message if administration password missing during install
     */
    public static final  String ERR_ADMIN_PWD_INSTALL    = "ERR_ADMIN_PWD_INSTALL";
    public static final  String ERR_ATP_WALLET    = "ERR_ATP_WALLET";
    public static final  String OPT_UPGRADE_GENERATE    = "OPT_UPGRADE_GENERATE";
    public static final  String SCRIPTS_DESCRIPTION    = "SCRIPTS_DESCRIPTION";
    /**
     * Prompt message to accept generating connection data during repair
     */
    public static final  String PROMPT_CON_REPAIR_YES    = "PROMPT_CON_REPAIR_YES";
    /**
     * Non existent extraction folder error message
     */
    public static final  String EXTRACT_PATH_INVALID    = "EXTRACT_PATH_INVALID";
    /**
     * Prompt to install connection type
     */
    public static final  String PROMPT_INSTALL_CONN_TYPE    = "PROMPT_INSTALL_CONN_TYPE";
    /**
     * Description of the password prompting
     */
    public static final  String DESCRIP_PROMPT_PASSWORD    = "DESCRIP_PROMPT_PASSWORD";
    public static final  String STATUS_SUBTITLE    = "STATUS_SUBTITLE";
    /**
     * Error mesage if missing parameter
     */
    public static final  String ERR_REQUIRED_INPUT_1    = "ERR_REQUIRED_INPUT_1";
    /**
     * Error mesage if missing parameter
     */
    public static final  String ERR_REQUIRED_INPUT_2    = "ERR_REQUIRED_INPUT_2";
    public static final  String INFO_MIGRATE_CONFIG    = "INFO_MIGRATE_CONFIG";
    /**
     * Provide database connection for upgrade option
     */
    public static final  String OPT_UPGRADE_SPECIFY_DB_CONN    = "OPT_UPGRADE_SPECIFY_DB_CONN";
    /**
     * Duplicate URL mapping error
     */
    public static final  String MIGRATE_DUPLICATE_BASE_URL    = "MIGRATE_DUPLICATE_BASE_URL";
    /**
     * Message indicating the configdir is not found error.
     */
    public static final  String ERR_CONFIG_FOLDER_INVALID    = "ERR_CONFIG_FOLDER_INVALID";
    /**
     * Prompt message to enter TNS net service name
     */
    public static final  String PROMPT_TNS_NET_SRVC_NAME    = "PROMPT_TNS_NET_SRVC_NAME";
    public static final  String CREATE_DB_POOL    = "CREATE_DB_POOL";
    /**
     * Message when local pool configuration has an unknown setting
     */
    public static final  String LOCAL_POOL_CONFIG_UKNOWN_SETTING    = "LOCAL_POOL_CONFIG_UKNOWN_SETTING";
    /**
     * Message to prompt for connection error to a pool
     */
    public static final  String PROMPT_ERR_POOLS_CONN    = "PROMPT_ERR_POOLS_CONN";
    /**
     * Error if parsing TNS descriptor
     */
    public static final  String ERR_TNS_PARSING_DESCRIPTOR    = "ERR_TNS_PARSING_DESCRIPTOR";
    /**
     * Message to indicate copying file
     */
    public static final  String MIGRATE_COPY_FILE    = "MIGRATE_COPY_FILE";
    /**
     * Menu option for configuration only
     */
    public static final  String OPT_STANDALONE_CONFIG_ONLY    = "OPT_STANDALONE_CONFIG_ONLY";
    public static final  String ERR_MAX_TRIES_WALLET_ZIP    = "ERR_MAX_TRIES_WALLET_ZIP";
    public static final  String SUBHDR_GENERATE_BEQUEATH    = "SUBHDR_GENERATE_BEQUEATH";
    /**
     * Message to indicate copying document root folder
     */
    public static final  String MIGRATE_COPY_DOC_ROOT    = "MIGRATE_COPY_DOC_ROOT";
    /**
     * error status message
     */
    public static final  String ERR_GATEWAY_USER_INVALD    = "ERR_GATEWAY_USER_INVALD";
    /**
     * Password too long error message
     */
    public static final  String ERR_PASSWORD_TOO_LONG    = "ERR_PASSWORD_TOO_LONG";
    /**
     * Prompt message to ask for generating connection data during install
     */
    public static final  String PROMPT_CON_INSTALL    = "PROMPT_CON_INSTALL";
    /**
     * ADB administrator privilege error message
     */
    public static final  String ERR_ADB_ADMIN_PRIV    = "ERR_ADB_ADMIN_PRIV";
    /**
     * Connection type to use Basic connection (host/port/serviceame)
     */
    public static final  String OPT_CONN_BASIC    = "OPT_CONN_BASIC";
    public static final  String OPT_CONN_TNS    = "OPT_CONN_TNS";
    public static final  String WAR_COMMAND_OUTPUT_DESCRIPTION    = "WAR_COMMAND_OUTPUT_DESCRIPTION";
    public static final  String OPT_REPAIR_GENERATE    = "OPT_REPAIR_GENERATE";
    public static final  String OPT_REPAIR_SPECIFY_DB_CONN    = "OPT_REPAIR_SPECIFY_DB_CONN";
    /**
     * Config location (upgrade)
     */
    public static final  String MIGRATE_CONFIG_LOCATION    = "MIGRATE_CONFIG_LOCATION";
    /**
     * key file missing 
     */
    public static final  String SELF_SIGN_KEY_MISSING    = "SELF_SIGN_KEY_MISSING";
    public static final  String INSTALL_REPAIR_DESCRIPTION    = "INSTALL_REPAIR_DESCRIPTION";
    /**
     * informational that config folder path has changed
     */
    public static final  String INFO_MIGRATE_CONFIG_PATH_CHANGED    = "INFO_MIGRATE_CONFIG_PATH_CHANGED";
    public static final  String ERR_CONN_TYPE_UNKNOWN    = "ERR_CONN_TYPE_UNKNOWN";
    public static final  String GENERIC_PROMPT_CON_INSTALL    = "GENERIC_PROMPT_CON_INSTALL";
    /**
     * Error of attempting to migrate an existing configuration
     */
    public static final  String ERR_MIGRATE_EXISTING_CONFIG    = "ERR_MIGRATE_EXISTING_CONFIG";
    /**
     * Message to indicate location of jar file after successful extraction
     */
    public static final  String EXTRACT_JAR_LOCATION    = "EXTRACT_JAR_LOCATION";
    /**
     * Cannot disable REST if REST has previously been enabled for
     * CDBROOT/ENTIRE database
     */
    public static final  String ERR_REST_ENABLE_INVALID_DISABLE    = "ERR_REST_ENABLE_INVALID_DISABLE";
    public static final  String PROMPT_DB_CONNECTION_TYPE    = "PROMPT_DB_CONNECTION_TYPE";
    public static final  String HDR_PROMPT_CONFIGONLY    = "HDR_PROMPT_CONFIGONLY";
    /**
     * None option value (used for password prompting)
     */
    public static final  String VALUE_NONE    = "VALUE_NONE";
    /**
     * Description of local proxy user tablespace option
     */
    public static final  String DESCRIP_PROXY_USER_TABLESPACE_OPTION    = "DESCRIP_PROXY_USER_TABLESPACE_OPTION";
    /**
     * Error message if administration password missing.
     */
    public static final  String ERR_ADMIN_PWD_REPAIR    = "ERR_ADMIN_PWD_REPAIR";
    public static final  String EXTRACT_MISSING_WAR_PATH    = "EXTRACT_MISSING_WAR_PATH";
    public static final  String HDR_PROMPT_MULTIPLE_TNS_NAMES_OR_SPECIFY    = "HDR_PROMPT_MULTIPLE_TNS_NAMES_OR_SPECIFY";
    /**
     * Process type missing error message
     */
    public static final  String ERR_VERIFY_ADB_PROCESS_TYPE_MISSING    = "ERR_VERIFY_ADB_PROCESS_TYPE_MISSING";
    public static final  String ERR_GATEWAY_INVALID_DIRECT_DB_USER    = "ERR_GATEWAY_INVALID_DIRECT_DB_USER";
    /**
     * Description of the TNS alias option
     */
    public static final  String DESCRIP_DB_TNS_ALIAS_OPTION    = "DESCRIP_DB_TNS_ALIAS_OPTION";
    /**
     * Message displaing information if an excluded ORDS global setting has been ignored
     */
    public static final  String INFO_EXCLUDE_GLOBAL_OBSOLETE_KEY    = "INFO_EXCLUDE_GLOBAL_OBSOLETE_KEY";
    public static final  String PROMPT_CON_UNINSTALL_YES    = "PROMPT_CON_UNINSTALL_YES";
    public static final  String ERR_CONFIG_FOLDER_MISSING_VALUE    = "ERR_CONFIG_FOLDER_MISSING_VALUE";
    /**
     * Error message if administration password missing.
     */
    public static final  String ERR_ADMIN_PWD_UNINSTALL    = "ERR_ADMIN_PWD_UNINSTALL";
    /**
     * Install or upgrade
     */
    public static final  String OPTION_INSTALL_UPGRADE_ONLY    = "OPTION_INSTALL_UPGRADE_ONLY";
    public static final  String VALUE_CONN_BASIC    = "VALUE_CONN_BASIC";
    /**
     * Missing property in configuration error message
     */
    public static final  String ERR_MISSING_PROPERTY    = "ERR_MISSING_PROPERTY";
    public static final  String PROMPT_ENABLE_GATEWAY    = "PROMPT_ENABLE_GATEWAY";
    public static final  String PROMPT_EXCLUDE_NON_CLOUD_POOL    = "PROMPT_EXCLUDE_NON_CLOUD_POOL";
    public static final  String OPTION_SPECIFY_DB_CONN    = "OPTION_SPECIFY_DB_CONN";
    public static final  String ERR_ADB_CONNECT_ERR    = "ERR_ADB_CONNECT_ERR";
    public static final  String PROMPT_EXCLUDE_CLOUD_POOL    = "PROMPT_EXCLUDE_CLOUD_POOL";
    /**
     * Public user is required error message (during install or
     * upgrade)
     */
    public static final  String ERR_PUB_USER_REQUIRED    = "ERR_PUB_USER_REQUIRED";
    public static final  String INFO_ADMIN_LOGIN    = "INFO_ADMIN_LOGIN";
    public static final  String PROMPT_DB_POOL_SELECT_CREATE1    = "PROMPT_DB_POOL_SELECT_CREATE1";
    /**
     * Invalid base URL error message
     */
    public static final  String MIGRATE_INVALID_BASE_URL    = "MIGRATE_INVALID_BASE_URL";
    public static final  String PROMPT_CON_MIGRATE_NO    = "PROMPT_CON_MIGRATE_NO";
    public static final  String VALUE_DATABASE_ACTION    = "VALUE_DATABASE_ACTION";
    /**
     * Description of local proxy user option
     */
    public static final  String DESCRIP_LOCAL_PROXY_USER_OPTION    = "DESCRIP_LOCAL_PROXY_USER_OPTION";
    /**
     * Configured log folder path message
     */
    public static final  String ERR_VALIDATE_LOG_FLDR    = "ERR_VALIDATE_LOG_FLDR";
    public static final  String PROMPT_DB_POOL_TYPE    = "PROMPT_DB_POOL_TYPE";
    public static final  String PROMPT_GATEWAY_USER    = "PROMPT_GATEWAY_USER";
    public static final  String ERR_CMD_OPTION_ARG_MISSING    = "ERR_CMD_OPTION_ARG_MISSING";
    public static final  String ERR_DB_USER_DIRECT_INVALD    = "ERR_DB_USER_DIRECT_INVALD";
    /**
     * Prompt message to confirm generating connection data during migrate
     */
    public static final  String PROMPT_CON_MIGRATE    = "PROMPT_CON_MIGRATE";
    /**
     * Option to disable exit after installation type option
     */
    public static final  String OPTION_NO_EXIT    = "OPTION_NO_EXIT";
    public static final  String HDR_PROMPT_UPGRADE_OR_ADD_POOL    = "HDR_PROMPT_UPGRADE_OR_ADD_POOL";
    /**
     * Description of Database port option
     */
    public static final  String DESCRIP_DB_PORT_OPTION    = "DESCRIP_DB_PORT_OPTION";
    public static final  String PROMPT_DB_POOL_SELECT_CREATE2    = "PROMPT_DB_POOL_SELECT_CREATE2";
    /**
     * config location (install)
     */
    public static final  String CONFIG_LOCATION    = "CONFIG_LOCATION";
    public static final  String DESCRIP_FEATURE_SDW    = "DESCRIP_FEATURE_SDW";
    public static final  String RENAME_POOL_FOLDER    = "RENAME_POOL_FOLDER";
    public static final  String MSG_CONNECTING_ADMIN    = "MSG_CONNECTING_ADMIN";
    /**
     * Description for option to specify proxy user password
     */
    public static final  String DESCRIP_PROXY_USER_OPTION2    = "DESCRIP_PROXY_USER_OPTION2";
    /**
     * Maximum number of retries for a folder name error message
     */
    public static final  String ERR_MAX_TRIES_FOLDER    = "ERR_MAX_TRIES_FOLDER";
    public static final  String PROMPT_USERS_DEFAULT_TBS    = "PROMPT_USERS_DEFAULT_TBS";
    /**
     * Description of proxy user option
     */
    public static final  String DESCRIP_PROXY_USER_OPTION    = "DESCRIP_PROXY_USER_OPTION";
    /**
     * Prompt message to ask for generating connection data during
     * uninstall
     */
    public static final  String PROMPT_CON_UNINSTALL    = "PROMPT_CON_UNINSTALL";
    public static final  String OPT_APEX_STATIC_IMAGE    = "OPT_APEX_STATIC_IMAGE";
    /**
     * Generate password value
     */
    public static final  String VAUE_GENERATE_PASSWORD    = "VAUE_GENERATE_PASSWORD";
    /**
     * Database pool not found/does not exist error message
     */
    public static final  String ERR_DB_POOL_NOT_FOUND    = "ERR_DB_POOL_NOT_FOUND";
    /**
     * Option for Generate DB script only
     */
    public static final  String SUBHDR_GENERATE_DBONLY    = "SUBHDR_GENERATE_DBONLY";
    /**
     * Completed extracting scripts message
     */
    public static final  String COMPLETED_EXTRACT_SCRIPTS    = "COMPLETED_EXTRACT_SCRIPTS";
    public static final  String REMOVE_PROPERTY_IN_XML_WITH_WALLET_UPDATED    = "REMOVE_PROPERTY_IN_XML_WITH_WALLET_UPDATED";
    public static final  String MIGRATE_LEGACY_CONFIG_NOT_EXIST    = "MIGRATE_LEGACY_CONFIG_NOT_EXIST";
    /**
     * Prompt to enter the basic connection information again or
     * choose another configuration if it exists
     */
    public static final  String PROMPT_BASIC_CONN_AGAIN    = "PROMPT_BASIC_CONN_AGAIN";
    public static final  String ERR_REINSTALL_ORDS2    = "ERR_REINSTALL_ORDS2";
    public static final  String LOCAL_POOL_CONFIG_DELETE_GLOBAL_MESSAGE    = "LOCAL_POOL_CONFIG_DELETE_GLOBAL_MESSAGE";
    public static final  String PROMPT_INSTALL_TITLE    = "PROMPT_INSTALL_TITLE";
    public static final  String INFO_EXCLUDE_OBSOLETE_SETTING    = "INFO_EXCLUDE_OBSOLETE_SETTING";
    /**
     * Description for db pool name option
     */
    public static final  String DESCRIP_DB_POOL_OPTION    = "DESCRIP_DB_POOL_OPTION";
    public static final  String ERR_CON_LIST_EMPTY_REPAIR    = "ERR_CON_LIST_EMPTY_REPAIR";
    public static final  String ERR_MISSING_VALUE    = "ERR_MISSING_VALUE";
    /**
     * whether to enable REST during install or upgrade
     */
    public static final  String PROMPT_ENABLE_REST    = "PROMPT_ENABLE_REST";
    public static final  String NONINTERACTIVE_UNINSTALL_TITLE    = "NONINTERACTIVE_UNINSTALL_TITLE";
    /**
     * Migrate: different connection types
     */
    public static final  String ERR_CONN_DIFFERENT_TYPES    = "ERR_CONN_DIFFERENT_TYPES";
    public static final  String ERR_TNS_ALIAS_MISSING    = "ERR_TNS_ALIAS_MISSING";
    public static final  String OPT_CERT_TYPE    = "OPT_CERT_TYPE";
    public static final  String ERR_BEQUEATH_SID_MISMATCH    = "ERR_BEQUEATH_SID_MISMATCH";
    public static final  String ERR_BEQUEATH_ENV_VARS    = "ERR_BEQUEATH_ENV_VARS";
    public static final  String ERR_PASSWORD_STDIN    = "ERR_PASSWORD_STDIN";
    public static final  String SUBHDR_GENERATE_CUSTOMURL    = "SUBHDR_GENERATE_CUSTOMURL";
    public static final  String DESCRIP_DB_SID_OPTION    = "DESCRIP_DB_SID_OPTION";
    public static final  String NONINTERACTIVE_MIGRATE_TITLE    = "NONINTERACTIVE_MIGRATE_TITLE";
    public static final  String MSG_CONNECTING_ADMIN_PDB    = "MSG_CONNECTING_ADMIN_PDB";
    public static final  String CONTAINER_ALL_TBS_NOT_EXIST    = "CONTAINER_ALL_TBS_NOT_EXIST";
    public static final  String DESCRIP_HERE_DOC_OPTION    = "DESCRIP_HERE_DOC_OPTION";
    public static final  String ERR_EXCLUDE_USE_ORACLE_HOME    = "ERR_EXCLUDE_USE_ORACLE_HOME";
    public static final  String WAR_COMMAND_WLS_AUTH_DESCRIPTION    = "WAR_COMMAND_WLS_AUTH_DESCRIPTION";
    /**
     * Message to indicate it is using bequeath connection
     */
    public static final  String MSG_VIA_BEQUEATH    = "MSG_VIA_BEQUEATH";
    /**
     * Error if user disabling REST 
     */
    public static final  String ERR_DB_API_INVALID_DISABLE    = "ERR_DB_API_INVALID_DISABLE";
    /**
     * Prompt message for database SID
     */
    public static final  String PROMPT_DB_SID    = "PROMPT_DB_SID";
    public static final  String CREATING_NEW_WALLET    = "CREATING_NEW_WALLET";
    /**
     * Description of the custom URL option
     */
    public static final  String DESCRIP_DB_CUSTOM_URL_OPTION    = "DESCRIP_DB_CUSTOM_URL_OPTION";
    public static final  String ADB_DESCRIPTION    = "ADB_DESCRIPTION";
    /**
     * Database user missing error message
     */
    public static final  String ERR_DB_USER_MISSING    = "ERR_DB_USER_MISSING";
    /**
     * Error message for gatway user required
     */
    public static final  String ERR_GATEWAY_USER_REQUIRED    = "ERR_GATEWAY_USER_REQUIRED";
    public static final  String ERR_TNS_FOLDER_INVALID    = "ERR_TNS_FOLDER_INVALID";
    /**
     * Option to use default database pool value
     */
    public static final  String OPTION_DEFAULT_DB_POOL    = "OPTION_DEFAULT_DB_POOL";
    public static final  String PROMPT_ENABLE_REST_GATEWAY    = "PROMPT_ENABLE_REST_GATEWAY";
    public static final  String PROMPT_INSTALLATION_TYPE    = "PROMPT_INSTALLATION_TYPE";
    public static final  String PROMPT_PROXY_USER_PASSWORD    = "PROMPT_PROXY_USER_PASSWORD";
    /**
     * Description for install ADB option
     */
    public static final  String INSTALL_ADB_DESCRIPTION    = "INSTALL_ADB_DESCRIPTION";
    public static final  String ERR_INTERACTIVE_VERIFY_PUB_USER    = "ERR_INTERACTIVE_VERIFY_PUB_USER";
    public static final  String INFO_EXCLUDE_OBSOLETE_VALUE    = "INFO_EXCLUDE_OBSOLETE_VALUE";
    /**
     * Prompt message for database pool name
     */
    public static final  String PROMPT_DB_POOL_NAME    = "PROMPT_DB_POOL_NAME";
    public static final  String VALUE_USE_MY_SSL_CERT    = "VALUE_USE_MY_SSL_CERT";
    /**
     * DBAPI Option = database api
     */
    public static final  String VALUE_DBAPI    = "VALUE_DBAPI";
    /**
     * Log folder option, error message
     */
    public static final  String ERR_LOG_FOLDER_PRODUCT_PATH    = "ERR_LOG_FOLDER_PRODUCT_PATH";
    public static final  String ERR_INVALID_VALUE    = "ERR_INVALID_VALUE";
    public static final  String OPT_HTTP_PORT    = "OPT_HTTP_PORT";
    public static final  String ERR_BEQUEATH_CONN_INVALID    = "ERR_BEQUEATH_CONN_INVALID";
    public static final  String PROMPT_STATUS_TITLE    = "PROMPT_STATUS_TITLE";
    public static final  String PROMPT_DB_CREATE    = "PROMPT_DB_CREATE";
    /**
     * Header message for multiple db-only pool mode select elsewhere configuration. 
     */
    public static final  String HDR_PROMPT_DBONLY_MULTIPLE_POOL    = "HDR_PROMPT_DBONLY_MULTIPLE_POOL";
    public static final  String ERR_ADB_CONN_FAILED    = "ERR_ADB_CONN_FAILED";
    public static final  String EXTRACT_SUBTITLE    = "EXTRACT_SUBTITLE";
    /**
     * Unsupported type error message
     */
    public static final  String MIGRATE_UNSUPPORTED_TYPE    = "MIGRATE_UNSUPPORTED_TYPE";
    public static final  String HDR_GENERATE_SCRIPT    = "HDR_GENERATE_SCRIPT";
    /**
     * Value for No option
     */
    public static final  String VALUE_NO    = "VALUE_NO";
    /**
     * Multiple instances of same base path error message
     */
    public static final  String MIGRATE_MULTIPLE_BASE_PATH    = "MIGRATE_MULTIPLE_BASE_PATH";
    /**
     * Message displayed when ORDS is not installed
     */
    public static final  String MSG_ORDS_NOT_INSTALLED    = "MSG_ORDS_NOT_INSTALLED";
    public static final  String INSTALL_DESCRIPTION    = "INSTALL_DESCRIPTION";
    public static final  String OPT_TABLESPACES    = "OPT_TABLESPACES";
    /**
     * Message if configdir is not found error.
     */
    public static final  String ERR_FOLDER_NOT_EXIST    = "ERR_FOLDER_NOT_EXIST";
    /**
     * Error message for ADB application gateway missing error.
     */
    public static final  String ERR_ADB_GATEWAY_MISSING    = "ERR_ADB_GATEWAY_MISSING";
    /**
     * Invalid folder error message
     */
    public static final  String ERR_FOLDER_INVALID    = "ERR_FOLDER_INVALID";
    /**
     * Generic prompt upgrade message
     */
    public static final  String GENERIC_PROMPT_CON_UPGRADE    = "GENERIC_PROMPT_CON_UPGRADE";
    /**
     * BEQUEATH connection requires ORACLE_HOME and ORACLE_SID set
     */
    public static final  String ERR_BEQUEATH_ENV_VARS_UNDEFINED    = "ERR_BEQUEATH_ENV_VARS_UNDEFINED";
    public static final  String HDR_PROMPT_CONFIGONLY_MULTIPLE_POOL_EXCEEDED    = "HDR_PROMPT_CONFIGONLY_MULTIPLE_POOL_EXCEEDED";
    public static final  String DESCRIP_GATEWAY_MODE_OPTION    = "DESCRIP_GATEWAY_MODE_OPTION";
    /**
     * Missing connection information
     */
    public static final  String ERR_MISSING_CONN_INFO    = "ERR_MISSING_CONN_INFO";
    public static final  String DESCRIPT_PARAMETER_FILE_ARGUMENT    = "DESCRIPT_PARAMETER_FILE_ARGUMENT";
    /**
     * Informational account type 
     */
    public static final  String INFO_PROXY_USER    = "INFO_PROXY_USER";
    public static final  String ERR_BEQUEATH_CLOSED_SERVICENAME    = "ERR_BEQUEATH_CLOSED_SERVICENAME";
    public static final  String SUBHDR_GENERATE_TNS    = "SUBHDR_GENERATE_TNS";
    public static final  String ERR_VERIFY_ADB_USERNAME    = "ERR_VERIFY_ADB_USERNAME";
    /**
     * Prompt for runtimer user password
     */
    public static final  String HDR_PROMPT_RUNTIME_PWD    = "HDR_PROMPT_RUNTIME_PWD";
    public static final  String WAR_COMMAND_DESCRIPTION    = "WAR_COMMAND_DESCRIPTION";
    /**
     * Message for migration when legacy configuration can't be
     * backed up
     */
    public static final  String MIGRATE_LEGACY_NOT_AVAIL2    = "MIGRATE_LEGACY_NOT_AVAIL2";
    public static final  String PROMPT_SCRIPT_FOLDER    = "PROMPT_SCRIPT_FOLDER";
    public static final  String ERR_DB_POOL_DEFAULT_NAME    = "ERR_DB_POOL_DEFAULT_NAME";
    public static final  String ERR_CTX_LEGACY_CONFIG_NOT_EXIST    = "ERR_CTX_LEGACY_CONFIG_NOT_EXIST";
    public static final  String NOTIFY_WARNINGS    = "NOTIFY_WARNINGS";
    /**
     * Skip installation after configuration update
     */
    public static final  String OPTION_NO_INSTALL    = "OPTION_NO_INSTALL";
    /**
     * Configuration updated message
     */
    public static final  String XML_UPDATED    = "XML_UPDATED";
    /**
     * Description of log folder option
     */
    public static final  String DESCRIP_LOG_FOLDER_OPTION    = "DESCRIP_LOG_FOLDER_OPTION";
    /**
     * Apex not installed message when APEX is missing and
     * enable/disable REST option is specified
     */
    public static final  String APEX_MISSING_NO_CONFIGURE    = "APEX_MISSING_NO_CONFIGURE";
    public static final  String PROMPT_CUSTOM_URL    = "PROMPT_CUSTOM_URL";
    public static final  String ERR_USE_ORACLE_HOME_NO_REL    = "ERR_USE_ORACLE_HOME_NO_REL";
    /**
     * Error if Autonomous Database (ADB) container missing name of
     * default tablespace
     */
    public static final  String CONTAINER_NO_TBS_NAME    = "CONTAINER_NO_TBS_NAME";
    /**
     * message for folder value
     */
    public static final  String CONFIG_FOLDER    = "CONFIG_FOLDER";
    public static final  String PROMPT_TNS_ALIAS_SELECT    = "PROMPT_TNS_ALIAS_SELECT";
    /**
     * Message displayed at the very beginning of installation.
     */
    public static final  String INSTALL_SUBTITLE    = "INSTALL_SUBTITLE";
    public static final  String EXTRACT_DESCRIPTION    = "EXTRACT_DESCRIPTION";
    public static final  String ERR_WALLET_TNS_ENTRY_NOT_FOUND    = "ERR_WALLET_TNS_ENTRY_NOT_FOUND";
    public static final  String MSG_UPDATE_CONFIG    = "MSG_UPDATE_CONFIG";
    public static final  String PROMPT_REPAIR_CONN_TYPE    = "PROMPT_REPAIR_CONN_TYPE";
    public static final  String INFO_EXTRACT_SCRIPTS_TO    = "INFO_EXTRACT_SCRIPTS_TO";
    /**
     * Prompt for an existing database pool name
     */
    public static final  String PROMPT_EXISTING_DB_POOL_NAME    = "PROMPT_EXISTING_DB_POOL_NAME";
    public static final  String ERR_ARGUMENT_INVALID    = "ERR_ARGUMENT_INVALID";
    /**
     * Description when user specifies scripts folder
     */
    public static final  String INFO_SPECIFY_SCRIPTS    = "INFO_SPECIFY_SCRIPTS";
    public static final  String VALUE_YES    = "VALUE_YES";
    public static final  String CREATE_CONFIG_UPGRADE    = "CREATE_CONFIG_UPGRADE";
    public static final  String PROMPT_CON_REPAIR    = "PROMPT_CON_REPAIR";
    public static final  String INFO_ADMIN_USER    = "INFO_ADMIN_USER";
    public static final  String NONINTERACTIVE_STATUS_TITLE    = "NONINTERACTIVE_STATUS_TITLE";
    /**
     * Description of wallet zip option
     */
    public static final  String DESCRIP_WALLET_ZIP_OPTION    = "DESCRIP_WALLET_ZIP_OPTION";
    public static final  String PROMPT_GENERATE_SCRIPT_PATH    = "PROMPT_GENERATE_SCRIPT_PATH";
    public static final  String MSG_GENERATING_UPGRADE_SCRIPT    = "MSG_GENERATING_UPGRADE_SCRIPT";
    public static final  String ERR_PASSWORD_REPEAT_CHARS    = "ERR_PASSWORD_REPEAT_CHARS";
    public static final  String ERR_GATEWAY_MODE_MISSING    = "ERR_GATEWAY_MODE_MISSING";
    public static final  String RENAME_FOLDER    = "RENAME_FOLDER";
    public static final  String ERR_WALLET_TNS_ENTRIES_NULL    = "ERR_WALLET_TNS_ENTRIES_NULL";
    public static final  String OPT_RUNTIME_PASSWORD    = "OPT_RUNTIME_PASSWORD";
    /**
     * Continue installation after configuration update
     */
    public static final  String OPTION_YES_INSTALL    = "OPTION_YES_INSTALL";
    public static final  String PROMPT_CON_MIGRATE_YES    = "PROMPT_CON_MIGRATE_YES";
    public static final  String ERR_MIGRATE_LEGACY    = "ERR_MIGRATE_LEGACY";
    /**
     * Missing pool name in file system error message
     */
    public static final  String MIGRATE_POOL_NOT_EXIST    = "MIGRATE_POOL_NOT_EXIST";
    public static final  String UNINSTALL_SUBTITLE    = "UNINSTALL_SUBTITLE";
    /**
     * Message notifying legacy configuration has been migrated and
     * backed up
     */
    public static final  String MIGRATE_LEGACY_COMPLETED    = "MIGRATE_LEGACY_COMPLETED";
    /**
     * Indicates generating the upgrade script completed
     */
    public static final  String MSG_GENERATE_UPGRADE_COMPLETED    = "MSG_GENERATE_UPGRADE_COMPLETED";
    /**
     * ATP wallet crated successfully
     */
    public static final  String INFO_ATP_WALLET_CREATED    = "INFO_ATP_WALLET_CREATED";
    /**
     * Message when local pool configuration deleted configuration
     * matches global configuration.
     */
    public static final  String LOCAL_POOL_CONFIG_DELETE_MESSAGE    = "LOCAL_POOL_CONFIG_DELETE_MESSAGE";
    /**
     * key or cert file missing 
     */
    public static final  String SELF_SIGN_CERT_MISSING    = "SELF_SIGN_CERT_MISSING";
    public static final  String ERR_VERIFY_ADB_PROCESS_TYPE    = "ERR_VERIFY_ADB_PROCESS_TYPE";
    /**
     * Folder created message
     */
    public static final  String INFO_FOLDER_CREATED    = "INFO_FOLDER_CREATED";
    public static final  String DESCRIP_SCHEMA_TABLESPACE_OPTION    = "DESCRIP_SCHEMA_TABLESPACE_OPTION";
    public static final  String DESCRIP_SCRIPT_FOLDER    = "DESCRIP_SCRIPT_FOLDER";
    /**
     * Description of force option to overwrite existing or cancel
     * operation
     */
    public static final  String DESCRIP_FORCE_OPTION    = "DESCRIP_FORCE_OPTION";
    /**
     * Duplicate base path error message
     */
    public static final  String MIGRATE_DUPLICATE_BASE_PATH    = "MIGRATE_DUPLICATE_BASE_PATH";
    /**
     * error status message
     */
    public static final  String ERR_WALLET_ZIP_TNS_ENTRIES_MISSING    = "ERR_WALLET_ZIP_TNS_ENTRIES_MISSING";
    /**
     * Message if folder is not writable error.
     */
    public static final  String ERR_FOLDER_NOT_WRITABLE    = "ERR_FOLDER_NOT_WRITABLE";
    /**
     * Default database pool legacy configuration missing error
     * message
     */
    public static final  String MIGRATE_DEFAULT_CTX_LEGACY_NOT_EXIST    = "MIGRATE_DEFAULT_CTX_LEGACY_NOT_EXIST";
    /**
     * Value for enabling the database API
     */
    public static final  String VALUE_REST_ENABLED_DBAPI    = "VALUE_REST_ENABLED_DBAPI";
    /**
     * Description of the database API feature
     */
    public static final  String DESCRIP_FEATURE_DATABASE_API    = "DESCRIP_FEATURE_DATABASE_API";
    /**
     * Specify TNS network services names (OPT) option
     */
    public static final  String OPT_SPECIFY_TNS_NET_SRVC_NAME    = "OPT_SPECIFY_TNS_NET_SRVC_NAME";
    /**
     * Prompt message to accept generating connection data during
     * install
     */
    public static final  String PROMPT_CON_INSTALL_YES    = "PROMPT_CON_INSTALL_YES";
    /**
     * Longer connection type name for a TNS connection
     */
    public static final  String VALUE_CONN_TNS    = "VALUE_CONN_TNS";
    /**
     * Error message if no connection info during uninstall
     */
    public static final  String ERR_CON_LIST_EMPTY_UNINSTALL    = "ERR_CON_LIST_EMPTY_UNINSTALL";
    public static final  String NONINTERACTIVE_EXTRACT_TITLE    = "NONINTERACTIVE_EXTRACT_TITLE";
    public static final  String LOCAL_POOL_CONFIG_SET_GLOBAL_MESSAGE    = "LOCAL_POOL_CONFIG_SET_GLOBAL_MESSAGE";
    /**
     * config location (migrate)
     */
    public static final  String PROMPT_CONFIG_LOCATION    = "PROMPT_CONFIG_LOCATION";
    public static final  String PROMPT_GATEWAY_DB_PASSWORD    = "PROMPT_GATEWAY_DB_PASSWORD";
    /**
     * Prompt title for runtime user
     */
    public static final  String PROMPT_RUNTIME_USER    = "PROMPT_RUNTIME_USER";
    /**
     * Description option
     */
    public static final  String DESCRIP_MIGRATE_CONTEXT_OPTION    = "DESCRIP_MIGRATE_CONTEXT_OPTION";
    /**
     * Message when user tries to migrate source configuration for an
     * unknown pool
     */
    public static final  String INFO_MIGRATE_UNKNOWN_POOL    = "INFO_MIGRATE_UNKNOWN_POOL";
    /**
     * database pool name does not exist error message
     */
    public static final  String ERR_DB_POOL_NAME_NOT_EXIST    = "ERR_DB_POOL_NAME_NOT_EXIST";
    /**
     * Error message if no connection info during install
     */
    public static final  String ERR_CON_LIST_EMPTY_INSTALL    = "ERR_CON_LIST_EMPTY_INSTALL";
    public static final  String OPTION_LOG_FOLDER    = "OPTION_LOG_FOLDER";
    public static final  String ERR_INVALID_OPTION_OR_VALUE    = "ERR_INVALID_OPTION_OR_VALUE";
    public static final  String ERR_SILENT_EXCLUDE_BEQUEATH    = "ERR_SILENT_EXCLUDE_BEQUEATH";
    /**
     * Description of the configuration only option
     */
    public static final  String DESCRIP_CONFIG_ONLY_OPTION    = "DESCRIP_CONFIG_ONLY_OPTION";
    public static final  String OPTION_BASIC    = "OPTION_BASIC";
    public static final  String ERR_TNS_LOCATION_INVALID    = "ERR_TNS_LOCATION_INVALID";
    public static final  String PROMPT_UNINSTALL_TITLE    = "PROMPT_UNINSTALL_TITLE";
    /**
     * Update an existing data pool
     */
    public static final  String OPT_UPDATE_SPECIFY_DB_POOL    = "OPT_UPDATE_SPECIFY_DB_POOL";
    public static final  String PROMPT_ADB_TITLE    = "PROMPT_ADB_TITLE";
    /**
     * Prompt message to decline generating connection data during
     * repair
     */
    public static final  String PROMPT_CON_REPAIR_NO    = "PROMPT_CON_REPAIR_NO";
    /**
     * Prompt message to decline generating connection data during
     * upgrade
     */
    public static final  String PROMPT_CON_UPGRADE_NO    = "PROMPT_CON_UPGRADE_NO";
    public static final  String PROMPT_EXCLUDE_CLOUD_POOLS    = "PROMPT_EXCLUDE_CLOUD_POOLS";
    /**
     * Prompt message during installation when entering invalid option
     */
    public static final  String ERR_INVALID_OPTION    = "ERR_INVALID_OPTION";
    /**
     * Install or upgrade a configuration option
     */
    public static final  String OPTION_CONFIG_INSTALL_UPGRADE    = "OPTION_CONFIG_INSTALL_UPGRADE";
    /**
     * Description for servicename option
     */
    public static final  String DESCRIP_DB_SERVICENAME_OPTION    = "DESCRIP_DB_SERVICENAME_OPTION";
    public static final  String NONINTERACTIVE_INSTALL_TITLE    = "NONINTERACTIVE_INSTALL_TITLE";
    /**
     * Public user is required error message (during config only)
     */
    public static final  String ERR_PUB_USER_MISSING_FOR_CONFIG    = "ERR_PUB_USER_MISSING_FOR_CONFIG";
    /**
     * Option for Generate using basic connection
     */
    public static final  String SUBHDR_GENERATE_BASIC    = "SUBHDR_GENERATE_BASIC";
    /**
     * Connect via local BEQUATH instance
     */
    public static final  String DB_CONN_BEQUEATH    = "DB_CONN_BEQUEATH";
    /**
     * CREATE database pool option
     */
    public static final  String OPT_CREATE_DB_POOL    = "OPT_CREATE_DB_POOL";
    /**
     * Invalid database pool name error message
     */
    public static final  String ERR_DB_POOL_NAME_INVALID    = "ERR_DB_POOL_NAME_INVALID";
    /**
     * Pool name mismatch error message
     */
    public static final  String MIGRATE_NOT_EXIST_POOL_BASE_URL    = "MIGRATE_NOT_EXIST_POOL_BASE_URL";
    /**
     * Header message for single db-only pool mode create configuration. 
     */
    public static final  String HDR_PROMPT_DBONLY_SINGLE_POOL    = "HDR_PROMPT_DBONLY_SINGLE_POOL";
    /**
     * Console missing error message
     */
    public static final  String ERR_CONSOLE_MISSING    = "ERR_CONSOLE_MISSING";
    public static final  String VERFIY_ADB_DB_CONN    = "VERFIY_ADB_DB_CONN";
    /**
     * Prompt message to enter port number
     */
    public static final  String PROMPT_DB_PORT    = "PROMPT_DB_PORT";
    /**
     * Description of database user option
     */
    public static final  String DESCRIP_DB_USER_OPTION    = "DESCRIP_DB_USER_OPTION";
    /**
     * Error message if proxy user password missing.
     */
    public static final  String ERR_PROXY_PWD_INSTALL    = "ERR_PROXY_PWD_INSTALL";
    public static final  String OPT_CANCEL_CHG_PWD    = "OPT_CANCEL_CHG_PWD";
    /**
     * Administrator privilege error message
     */
    public static final  String ERR_ADMIN_PRIV    = "ERR_ADMIN_PRIV";
    /**
     * Option to specify a database pool
     */
    public static final  String OPTION_SPECIFY_DB_POOL    = "OPTION_SPECIFY_DB_POOL";
    /**
     * Specific pool legacy configuration missing error
     */
    public static final  String ERR_NO_MIGRATE_CONFIG_EXISTS    = "ERR_NO_MIGRATE_CONFIG_EXISTS";
    /**
     * Default database pool name legacy context missing error
     * message
     */
    public static final  String MIGRATE_CTX_LEGACY_NOT_EXIST    = "MIGRATE_CTX_LEGACY_NOT_EXIST";
    /**
     * Description for migrate option when called from interactive upgrade
     */
    public static final  String MIGRATE_PARAMETERS_DESCRIPTION    = "MIGRATE_PARAMETERS_DESCRIPTION";
    public static final  String INFO_CONFIG_NOT_EXIST    = "INFO_CONFIG_NOT_EXIST";
    /**
     * Error message database pool name already exists
     */
    public static final  String ERR_DB_POOL_ALREADY_EXISTS    = "ERR_DB_POOL_ALREADY_EXISTS";
    public static final  String MSG_CREATE_CONFIG_INSTALL_UPGRADE    = "MSG_CREATE_CONFIG_INSTALL_UPGRADE";
    /**
     * UPDATE an existing data pool
     */
    public static final  String UPDATE_DB_POOL    = "UPDATE_DB_POOL";
    /**
     * Error message if public user verification fails in silent mode.
     */
    public static final  String ERR_SILENT_VERIFY_PUB_USER    = "ERR_SILENT_VERIFY_PUB_USER";
    /**
     * Description of the temporary tablespace option
     */
    public static final  String DESCRIP_SCHEMA_TEMP_TABLESPACE_OPTION    = "DESCRIP_SCHEMA_TEMP_TABLESPACE_OPTION";
    /**
     * gateway mode error message
     */
    public static final  String ERR_GATEWAY_MODE_INVALID    = "ERR_GATEWAY_MODE_INVALID";
    public static final  String PROMPT_CON_UPGRADE    = "PROMPT_CON_UPGRADE";
    /**
     * Description of wallet service name option
     */
    public static final  String DESCRIP_WALLET_SERVICE_NAME_OPTION    = "DESCRIP_WALLET_SERVICE_NAME_OPTION";
    /**
     * Description of skip read-only PDBs
     */
    public static final  String DESCRIP_PDB_SKIP_READONLY_OPTION    = "DESCRIP_PDB_SKIP_READONLY_OPTION";
    public static final  String DESCRIP_MIGRATE_SOURCE_CONFIG_OPTION    = "DESCRIP_MIGRATE_SOURCE_CONFIG_OPTION";
    public static final  String CONTAINER_HDR    = "CONTAINER_HDR";
    public static final  String TITLE_INSTALL_UPGRADE_ONLY    = "TITLE_INSTALL_UPGRADE_ONLY";
    /**
     * Invalid ADB database user error message
     */
    public static final  String ERR_ADB_INVALID_DB_USER    = "ERR_ADB_INVALID_DB_USER";
    /**
     * Provide database connection and pool for upgrade option
     */
    public static final  String OPT_UPGRADE_PROVIDE_DB_POOL    = "OPT_UPGRADE_PROVIDE_DB_POOL";
    public static final  String HDR_PROMPT_TNS_NAMES_OR_SPECIFY    = "HDR_PROMPT_TNS_NAMES_OR_SPECIFY";
    public static final  String HDR_PROMPT_TNS_NAMES    = "HDR_PROMPT_TNS_NAMES";
    public static final  String NONINTERACTIVE_ADB_TITLE    = "NONINTERACTIVE_ADB_TITLE";
    /**
     * Connection type to use Custom URL
     */
    public static final  String OPT_CONN_CUSTOMURL    = "OPT_CONN_CUSTOMURL";
    public static final  String ERR_LOG_NOT_EXIST    = "ERR_LOG_NOT_EXIST";
    /**
     * Set DB specific pool configuration
     */
    public static final  String OPTION_DB_POOL_CONFIG    = "OPTION_DB_POOL_CONFIG";
    public static final  String FOLDER_CREATED    = "FOLDER_CREATED";
    /**
     * Header message for multiple pool configurations
     */
    public static final  String HDR_PROMPT_MULTIPLE_POOL    = "HDR_PROMPT_MULTIPLE_POOL";
    /**
     * Migrate configuration folder error message
     */
    public static final  String ERR_MIGRATE_CONFIG_FOLDER    = "ERR_MIGRATE_CONFIG_FOLDER";
    /**
     * Prompt message to create a new pool or add to existing configuration
     */
    public static final  String PROMPT_DB_POOL_SELECT_CREATE    = "PROMPT_DB_POOL_SELECT_CREATE";
    public static final  String PROMPT_WALLET_ZIP    = "PROMPT_WALLET_ZIP";
    /**
     * Error if using schema or log file in CWD and current
     * directory is not available for writing.
     */
    public static final  String ERR_CWD_LOG_FLDR    = "ERR_CWD_LOG_FLDR";
    public static final  String PROMPT_DB_SERVICENAME    = "PROMPT_DB_SERVICENAME";
    /**
     * Prompt for how output messages are handled
     */
    public static final  String PROMPT_OUTPUT_MESSAGES_HANDLING    = "PROMPT_OUTPUT_MESSAGES_HANDLING";
    /**
     * Description of the output file option
     */
    public static final  String DESCRIP_OUTPUT_FILE_OPTION    = "DESCRIP_OUTPUT_FILE_OPTION";
    /**
     * Database description file missing error message when tnsnames
     * location provided
     */
    public static final  String ERR_TNS_LOCATION_MISSING_FILE    = "ERR_TNS_LOCATION_MISSING_FILE";
    /**
     * Description for uninstall command
     */
    public static final  String UNINSTALL_DESCRIPTION    = "UNINSTALL_DESCRIPTION";
    /**
     * Description for set script file option
     */
    public static final  String DESCRIP_SCRIPT_FILE    = "DESCRIP_SCRIPT_FILE";
    public static final  String ERR_INVALID_OPTION_VALUE    = "ERR_INVALID_OPTION_VALUE";
    /**
     * Configuration files do not exist message
     */
    public static final  String CONFIG_FILES_NOT_EXIST    = "CONFIG_FILES_NOT_EXIST";
    /**
     * SID option value
     */
    public static final  String OPTION_SID    = "OPTION_SID";
    /**
     * Administration user name option name
     */
    public static final  String OPT_ADMIN_USER    = "OPT_ADMIN_USER";
    public static final  String ERR_WALLET_ZIP_MISSING    = "ERR_WALLET_ZIP_MISSING";
    public static final  String OPT_STANDALONE_PROTOCOL    = "OPT_STANDALONE_PROTOCOL";
    /**
     * Message displayed when user selects install feature
     */
    public static final  String CREATE_CONFIG_INSTALL    = "CREATE_CONFIG_INSTALL";
    /**
     * Menu option for configuration only
     */
    public static final  String OPTION_CONFIG_ONLY    = "OPTION_CONFIG_ONLY";
    public static final  String ERR_BEQUEATH_SERVICENAME    = "ERR_BEQUEATH_SERVICENAME";
    public static final  String REPAIR_DESCRIPTION    = "REPAIR_DESCRIPTION";
    public static final  String PROMPT_TNS_DIR    = "PROMPT_TNS_DIR";
    public static final  String OPT_PATH_SSL_CERT_KEY    = "OPT_PATH_SSL_CERT_KEY";
    /**
     * Exclusive options error
     */
    public static final  String ERR_PDB_OPTION_CONTRADICTORY    = "ERR_PDB_OPTION_CONTRADICTORY";
    /**
     * Information message to display run setting is the same as the
     * default
     */
    public static final  String INFO_SAME_DEFAULT_VALUE    = "INFO_SAME_DEFAULT_VALUE";
    /**
     * Description of skip closed PDBs
     */
    public static final  String DESCRIP_PDB_SKIP_CLOSED_OPTION    = "DESCRIP_PDB_SKIP_CLOSED_OPTION";
    public static final  String PROMPT_CONTINUE_INSTALL    = "PROMPT_CONTINUE_INSTALL";
    public static final  String ERR_TNS_ALIAS_NOT_FOUND    = "ERR_TNS_ALIAS_NOT_FOUND";
    public static final  String OPT_QUIT    = "OPT_QUIT";
    public static final  String SUBHDR_SCRIPT_BEQUEATH    = "SUBHDR_SCRIPT_BEQUEATH";
    public static final  String ERR_PUB_USER_PWD_REQUIRED_CDB_INSTALL    = "ERR_PUB_USER_PWD_REQUIRED_CDB_INSTALL";
    /**
     * Wallet zip path missing error message
     */
    public static final  String ERR_WALLET_ZIP_PATH_MISSING    = "ERR_WALLET_ZIP_PATH_MISSING";
    /**
     * Option for Generate install/update SCRIPT
     */
    public static final  String SUBHDR_GENERATE_INSTALL    = "SUBHDR_GENERATE_INSTALL";
    public static final  String ERR_VALIDATE_LOG_FLDR2    = "ERR_VALIDATE_LOG_FLDR2";
    /**
     * Description of database hostname option
     */
    public static final  String DESCRIP_DB_HOSTNAME_OPTION    = "DESCRIP_DB_HOSTNAME_OPTION";
    /**
     * ATP wallet zip missing error message
     */
    public static final  String ERR_ATP_WALLET_ZIP_MISSING    = "ERR_ATP_WALLET_ZIP_MISSING";
    /**
     * error statement for gateway user missing
     */
    public static final  String ERR_GATEWAY_USER_MISSING    = "ERR_GATEWAY_USER_MISSING";
    /**
     * Header message for multiple db-only pools exceeded maximum
     */
    public static final  String HDR_PROMPT_DBONLY_MULTIPLE_POOL_EXCEEDED    = "HDR_PROMPT_DBONLY_MULTIPLE_POOL_EXCEEDED";
    public static final  String LOCAL_POOL_CONFIG_SET_POOL_SPECIFIC_MESSAGE    = "LOCAL_POOL_CONFIG_SET_POOL_SPECIFIC_MESSAGE";
    public static final  String DESCRIP_INTERACTIVE_OPTION    = "DESCRIP_INTERACTIVE_OPTION";
    public static final  String VALUE_REQUIRES_PASSWORD    = "VALUE_REQUIRES_PASSWORD";
    /**
     * Description of the Bequeath Connection option
     */
    public static final  String DESCRIP_BEQUEATH_CONNECT_OPTION    = "DESCRIP_BEQUEATH_CONNECT_OPTION";
    /**
     * Description of redirect option
     */
    public static final  String DESCRIP_REDIRECT_OPTION    = "DESCRIP_REDIRECT_OPTION";
    public static final  String INFO_FILE_NOT_EXIST    = "INFO_FILE_NOT_EXIST";
    /**
     * Missing base URL value error message
     */
    public static final  String MIGRATE_EMPTY_BASE_URL    = "MIGRATE_EMPTY_BASE_URL";
    public static final  String HDR_TYPE_UPGRADE    = "HDR_TYPE_UPGRADE";
    /**
     * Description of skip PDBs
     */
    public static final  String DESCRIP_PDB_EXCLUDE_OPTION    = "DESCRIP_PDB_EXCLUDE_OPTION";
    public static final  String NONINTERACTIVE_REPAIR_TITLE    = "NONINTERACTIVE_REPAIR_TITLE";
    /**
     * Migrate configuration title
     */
    public static final  String MIGRATE_CONFIG_TITLE    = "MIGRATE_CONFIG_TITLE";
    public static final  String VALUE_USE_SELF_SIGNED_CERT    = "VALUE_USE_SELF_SIGNED_CERT";
    /**
     * Description of database only option
     */
    public static final  String DESCRIP_DB_ONLY_OPTION    = "DESCRIP_DB_ONLY_OPTION";
    /**
     * Database connection user and URL message
     */
    public static final  String DB_CONN_USER_URL    = "DB_CONN_USER_URL";
    public static final  String OPT_UPGRADE_SPECIFY_DB_POOL    = "OPT_UPGRADE_SPECIFY_DB_POOL";
    public static final  String PROMPT_ERR_POOL_CONN    = "PROMPT_ERR_POOL_CONN";
    public static final  String DESCRIP_PDB_SKIP_DISABLE_LOCKDOWN_OPTION    = "DESCRIP_PDB_SKIP_DISABLE_LOCKDOWN_OPTION";
    /**
     * Error message if proxy user password missing.
     */
    public static final  String ERR_PROXY_PWD_MISSING    = "ERR_PROXY_PWD_MISSING";
    /**
     * reinstalling ORDS error message
     */
    public static final  String ERR_REINSTALL_ORDS    = "ERR_REINSTALL_ORDS";
    public static final  String APEX_UNSUPPORTED_RELEASE    = "APEX_UNSUPPORTED_RELEASE";
    public static final  String OPT_STANDALONE_CONFIG_START    = "OPT_STANDALONE_CONFIG_START";
    public static final  String ERR_MISSING_ARGUMENT2    = "ERR_MISSING_ARGUMENT2";
    /**
     * Port number must be numeric
     */
    public static final  String ERR_PORT_NUMBER    = "ERR_PORT_NUMBER";
    /**
     * Header message for multiple database pool upgrade
     */
    public static final  String HDR_PROMPT_UPDATE_MULTI_OPTIONS    = "HDR_PROMPT_UPDATE_MULTI_OPTIONS";
    /**
     * Repair an existing data pool
     */
    public static final  String OPT_REPAIR_SPECIFY_DB_POOL    = "OPT_REPAIR_SPECIFY_DB_POOL";
    /**
     * The key is matched exactly as it is spelled here, so any change has to be made in the bundle
     * and all its locale variants at the same time.
     */
    public static final  String ERR_TNA_READ_ERROR    = "ERR_TNA_READ_ERROR";
    /**
     * When running in interactive mode gateway password required
     */
    public static final  String ERR_GATEWAY_PWD_INTERACTIVE    = "ERR_GATEWAY_PWD_INTERACTIVE";
    /**
     * Invalid interactive options error message
     */
    public static final  String ERR_INVALID_INTERACTIVE_OPTIONS    = "ERR_INVALID_INTERACTIVE_OPTIONS";
    /**
     * Invalid database user error message
     */
    public static final  String ERR_DB_USER_INVALD    = "ERR_DB_USER_INVALD";
    /**
     * Prompt message for log folder
     */
    public static final  String PROMPT_LOG_FOLDER    = "PROMPT_LOG_FOLDER";
    public static final  String ERR_SCHEMA_VER_MISSING    = "ERR_SCHEMA_VER_MISSING";
    /**
     * Description of opening PDBs read/write
     */
    public static final  String DESCRIP_PDB_OPEN_READWRITE_OPTION    = "DESCRIP_PDB_OPEN_READWRITE_OPTION";
    /**
     * Message to indicate copying standalone folder
     */
    public static final  String MIGRATE_COPY_STANDALONE    = "MIGRATE_COPY_STANDALONE";
    /**
     * temporary tablespace for generated user prompt
     */
    public static final  String PROMPT_USERS_TEMP_TBS    = "PROMPT_USERS_TEMP_TBS";
    /**
     * Prompt decline message to generating connection data during
     * install
     */
    public static final  String PROMPT_CON_INSTALL_NO    = "PROMPT_CON_INSTALL_NO";
    public static final  String ERR_GENERATE_NO_POOLS    = "ERR_GENERATE_NO_POOLS";
    public static final  String WALLET_CREATED_UPDATED    = "WALLET_CREATED_UPDATED";
    /**
     * Add feature
     */
    public static final  String OPT_ADD_FEATURE    = "OPT_ADD_FEATURE";
    /**
     * Description of password stdin option
     */
    public static final  String DESCRIP_PASSWORD_STDIN_OPTION    = "DESCRIP_PASSWORD_STDIN_OPTION";
    /**
     * Header message for multiple database pools exceeded maximum
     */
    public static final  String HDR_PROMPT_MULTIPLE_POOL_EXCEEDED    = "HDR_PROMPT_MULTIPLE_POOL_EXCEEDED";
    /**
     * Ensure ATP administrator's password is provided during
     * upgrade or repair
     */
    public static final  String ERR_ADMIN_PWD_ADB    = "ERR_ADMIN_PWD_ADB";
    /**
     * Prompt message to select or specify pool
     */
    public static final  String PROMPT_DB_POOL_SELECT_SPECIFY    = "PROMPT_DB_POOL_SELECT_SPECIFY";
    /**
     * Error message if password missing
     */
    public static final  String ERR_PASWORD_MISSING    = "ERR_PASWORD_MISSING";
    public static final  String MIGRATE_DESCRIPTION    = "MIGRATE_DESCRIPTION";
    /**
     * Redirect folder already exists (from previous install) error
     * message
     */
    public static final  String ERR_REINSTALL_DOC    = "ERR_REINSTALL_DOC";
    /**
     * Header for TNS name selection
     */
    public static final  String HDR_PROMPT_MULTIPLE_TNS_NAMES    = "HDR_PROMPT_MULTIPLE_TNS_NAMES";
    /**
     * ORDS_PUBLIC_USER setup as container message
     */
    public static final  String CONTAINER_ORDS_SCHEMA    = "CONTAINER_ORDS_SCHEMA";
    public static final  String ERR_DB_PASSWORD_MISSING    = "ERR_DB_PASSWORD_MISSING";
    /**
     * Menu option for HTTPS port
     */
    public static final  String OPT_HTTPS_PORT    = "OPT_HTTPS_PORT";
    public static final  String DESCRIP_MIGRATE_COMMAND_OPTION    = "DESCRIP_MIGRATE_COMMAND_OPTION";
    /**
     * Designate all pools
     */
    public static final  String DESCRIP_DB_POOL_ALL_OPTION    = "DESCRIP_DB_POOL_ALL_OPTION";
    public static final  String INFO_COMMAND_EXTRACT    = "INFO_COMMAND_EXTRACT";
    public static final  String OPT_SSL_HOSTNAME    = "OPT_SSL_HOSTNAME";
    public static final  String REMOVE_PROPERTY_IN_XML_WITHOUT_WALLET_UPDATE    = "REMOVE_PROPERTY_IN_XML_WITHOUT_WALLET_UPDATE";
    public static final  String DESCRIP_PDB_OPEN_READWRITE_ALL_OPTION    = "DESCRIP_PDB_OPEN_READWRITE_ALL_OPTION";
    /**
     * Description of local proxy user temporary tablespace option
     */
    public static final  String DESCRIP_PROXY_USER_TEMP_TABLESPACE_OPTION    = "DESCRIP_PROXY_USER_TEMP_TABLESPACE_OPTION";
    /**
     * Menu for generate password
     */
    public static final  String OPT_GENERATE_PWD    = "OPT_GENERATE_PWD";
    public static final  String OPT_PATH_SSL_CERT    = "OPT_PATH_SSL_CERT";
    /**
     * Error message if wallet zip is not readable
     */
    public static final  String ERR_WALLET_ZIP_UNREADABLE    = "ERR_WALLET_ZIP_UNREADABLE";
    /**
     * ORDS_PUBLIC_USER schemas setup as container message
     */
    public static final  String CONTAINER_ORDS_SCHEMAS    = "CONTAINER_ORDS_SCHEMAS";
    public static final  String MSG_CREATE_CONFIG    = "MSG_CREATE_CONFIG";
    /**
     * Error message if administration password missing.
     */
    public static final  String ERR_ADMIN_PWD_MISSING    = "ERR_ADMIN_PWD_MISSING";
    public static final  String PROMPT_REPAIR_TITLE    = "PROMPT_REPAIR_TITLE";
    public static final  String ERR_READ_GLOBAL_FILE    = "ERR_READ_GLOBAL_FILE";
    public static final  String PROMPT_EXTRACT_TITLE    = "PROMPT_EXTRACT_TITLE";
    /**
     * Message to indicate creating URL mapping
     */
    public static final  String INFO_MIGRATE_CREATE_URL_MAPPING    = "INFO_MIGRATE_CREATE_URL_MAPPING";
    public static final  String OPT_SPECIFY_OWN_PWD    = "OPT_SPECIFY_OWN_PWD";
    public static final  String ERR_LEGACY_CONFIG_NOT_EXIST    = "ERR_LEGACY_CONFIG_NOT_EXIST";
    public static final  String PROMPT_EXCLUDE_NON_CLOUD_POOLS    = "PROMPT_EXCLUDE_NON_CLOUD_POOLS";
    public static final  String INFO_EXTRACTING_SCRIPTS    = "INFO_EXTRACTING_SCRIPTS";

    /**
     * The base name is the fully qualified name of this class, so the bundle sits under the same
     * package and name. It is a literal string: renaming or moving the class leaves it unchanged,
     * so it has to keep naming the bundle's real location in dotted form.
     */
    private static final String BUNDLE_NAME =
      "oracle.dbtools.installer.cli.InstallCommandLineMessages";
    /**
     * Created during static initialization, so m_bundle is resolved once, for whatever the default
     * locale is at that moment. A later Locale.setDefault does not change what getString, format
     * or getInteger return. If no bundle can be found, getBundle throws while this line runs and
     * the class fails to initialize: the first use ends in ExceptionInInitializerError and every
     * later use in NoClassDefFoundError. BUNDLE_NAME works here only because it is a constant
     * declared above; if it were computed at runtime and declared below, it would still be null
     * when the constructor runs.
     */
    private static final InstallCommandLineMessages INSTANCE = new InstallCommandLineMessages();
    /**
     * Uses this class's own class loader rather than the thread context loader, so the bundle is
     * found wherever this class itself was loaded from. Locale.getDefault() is read only once,
     * when INSTANCE is built.
     */
    private final ResourceBundle m_bundle =
        ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
                         InstallCommandLineMessages.class.getClassLoader());

    /**
     * Private, so INSTANCE is the only instance and every static lookup goes through the same
     * bundle.
     */
    private InstallCommandLineMessages() {
        super();
    }

    /**
     * Creates a translatable message without arguments.
     *
     * @param messageId Key identifying the {@code String} to look up
     * @return a {@code TranslatableMessage} holding the input messageId
     */
    public static TranslatableMessage from( String messageId) {
        // Passes an explicit empty array because a bare from( messageId) here would pick this same
        // one-argument overload. Java prefers the fixed-arity method over the varargs one, so the
        // call would recurse until the stack overflows.
        return from( messageId, new Object[0]);
    }

    /**
     * Creates a translatable message.
     *
     * @param messageId Key identifying the {@code String} to look up in the message
     *     bundle.
     * @param arguments {@code Object}s to substitute into the formatted {@code
     *     String} (which follows {@link java.text.MessageFormat} semantics).
     * @return a {@code TranslatableMessage} holding the input messageId and any
     *     arguments to be substituted into the formatted String.
     */
    public static TranslatableMessage from( String messageId, Object... arguments) {
        // Nothing is looked up in the bundle here, so an unknown key is accepted without error at
        // this point. The class itself is passed along with the key and arguments.
        return new TranslatableMessage( InstallCommandLineMessages.class,
                               messageId,
                               "", arguments);
    }

    /**
     * Looks up a translated {@code String}.
     *
     * @param key Key identifying the {@code String} to look up in the message
     *     bundle; if none could be found, {@code key} enclosed in {@code !} is
     *     returned.
     * @return a translated {@code String}
     */
    protected String getStringImpl( String key) {
        try {
            // The text comes back unformatted, so placeholders such as {0} and doubled apostrophes
            // appear exactly as written in the bundle. Keys whose text carries placeholders should
            // go through format instead.
            return m_bundle.getString( key);
        } catch (MissingResourceException mre) {
            // A missing key gives the key wrapped in '!', for example "!ERR_FOLDER_INVALID!",
            // rather than an exception. A constant with no bundle entry therefore shows up in the
            // output instead of stopping the command. A null key is not caught:
            // ResourceBundle.getString throws NullPointerException for it.
            return "!" + key + "!";
        }
    }

    /**
     * Looks up a translated {@code String}.
     *
     * @param key Key identifying the {@code String} to look up in the message
     *     bundle; if none could be found, {@code key} enclosed in {@code !} is
     *     returned.
     * @return a translated {@code String}
     */
    public static String getString( String key) {
        // Delegates to the single shared instance, so the missing-key and null-key behaviour of
        // getStringImpl applies here unchanged.
        return INSTANCE.getStringImpl( key);
    }

    /**
     * Looks up a translated {@code String}.
     *
     * @param key Key identifying the {@code String} to look up in the message
     *     bundle; if none could be found, {@code key} enclosed in {@code !} is
     *     returned.
     * @return a translated {@code String}
     */
    public static String get( String key) {
        // Alias of getString with identical behaviour, including the "!KEY!" result for a missing
        // key.
        return getString( key);
    }

    /**
     * Gets String from bundle and formats it with arguments.
     *
     * @param key is the string ID in bundle.
     * @param arguments is the variable argument array.
     * @return The formatted resource string or {@code key} enclosed in {@code !} if not found.
     */
    protected String formatImpl( String key, Object... arguments) {
        try {
            // The bundle text is a MessageFormat pattern. {0}, {1} and so on take the arguments by
            // position, and a single apostrophe starts a quoted section, so a literal apostrophe
            // must be written twice in the bundle. For example, the pattern "Created {0} of {1}"
            // with 3 and 5 gives "Created 3 of 5". A number argument of 1234 is grouped per the
            // default format locale, giving "1,234" in English. Surplus arguments are ignored, and
            // a placeholder with no matching argument stays in the output as "{1}". A malformed
            // pattern throws IllegalArgumentException, which is not caught here.
            return MessageFormat.format( m_bundle.getString( key), arguments);
        } catch (MissingResourceException mre) {
            // A missing key gives "!KEY!" and the arguments are dropped entirely, so nothing
            // passed in appears in the output.
            return "!" + key + "!";
        }
    }

    /**
     * Gets String from bundle and formats it with arguments.
     *
     * @param key is the string ID in bundle.
     * @param arguments is the variable argument array.
     * @return The formatted resource string or {@code key} enclosed in {@code !} if not found.
     */
    public static String format( String key, Object... arguments) {
        // Each call parses the pattern again; no MessageFormat is kept between calls.
        return INSTANCE.formatImpl( key, arguments);
    }

    /**
     * Gets the Integer from the message bundle.
     *
     * @param key is the bundle key.
     * @return an Integer. If the bundled value is a single letter, its
     *     character code is returned; otherwise the value is parsed as an
     *     integer.
     */
    public final Integer getIntegerImpl( String key) {
      // Shares the missing-key fallback of getStringImpl, which is why a missing key ends in
      // NumberFormatException instead of MissingResourceException.
      String s = getStringImpl( key);
      // A single letter returns its character code, so "Y" gives 89 and "n" gives 110.
      // Character.isLetter accepts any Unicode letter, so "é" gives 233. A single digit such as
      // "7" is not a letter, so it falls through and is parsed as 7.
      if (s.length() == 1 && Character.isLetter( s.charAt( 0))) {
          // Boxes the character code as an int, so the result is the code itself and not the digit
          // or letter shown.
          return new Integer( s.charAt( 0));
      }
      // Any other value must be a plain decimal integer with an optional sign: "42" gives 42 and
      // "-3" gives -3. The values "", " 42" and "4.2" throw NumberFormatException, as does the
      // "!KEY!" returned for a missing key. None of these is caught here, so the exception reaches
      // the caller.
      return Integer.valueOf( s);
  }

    /**
     * Gets the Integer from the message bundle.
     *
     * @param key is the bundle key.
     * @return an Integer. If the bundled value is a single letter, its
     *     character code is returned; otherwise the value is parsed as an
     *     integer.
     */
    public static Integer getInteger( String key) {
        // Same parsing rules and exceptions as getIntegerImpl, applied through the shared
        // instance.
        return INSTANCE.getIntegerImpl( key);
    }

  /**
     * A resource bundle matching the given locale.
     *
     * @param locale A locale.
     * @return A resource bundle matching the given locale.
     */
  public static ResourceBundle getBundle( Locale locale) {
    // Resolved at each call, with a null locale replaced by the default locale current at call
    // time. This differs from getBundle(), which returns the bundle fixed when the class was
    // initialized. ResourceBundle caches bundles it has loaded, so repeated calls with the same
    // locale do not reload the bundle.
    return ResourceBundle.getBundle( BUNDLE_NAME, (locale == null ? Locale.getDefault() : locale),
                         InstallCommandLineMessages.class.getClassLoader());
  }

  /**
     * A resource bundle matching the current default locale.
     *
     * @return A resource bundle matching the current default locale.
     */
  public static ResourceBundle getBundle() {
    // Returns the shared bundle loaded during class initialization, for the default locale of that
    // moment. If the default locale has changed since, this bundle can differ from what getBundle(
    // Locale.getDefault()) returns now.
    return INSTANCE.m_bundle;
    }
}
