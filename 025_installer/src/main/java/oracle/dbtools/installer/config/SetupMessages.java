/*
 * Looks up installer message text by key from the SetupMessages resource bundle, and defines the
 * key constants that name those messages. A single private instance is built when the class
 * initializes, and it loads the bundle once. The static get, getString, format and getInteger
 * methods all delegate to that instance. A missing key comes back as the key wrapped in
 * exclamation marks rather than as an exception. getInteger is the exception, because it then
 * fails while parsing that marker. The two from methods never read the bundle; they only build a
 * TranslatableMessage from this class, the key, an empty string and the arguments.
 */
package oracle.dbtools.installer.config;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Acess to SetupMessages.properties.
 *
 */
public class SetupMessages {

  /**
   * Each key constant holds a string equal to its own name, so a constant and its literal are
   * interchangeable when passed to get, format, getInteger or from. Its value must match a key the
   * bundle defines, or the lookup methods yield the !KEY! marker instead of text.
   */
  public final static String DB_PWD_NON_EMPTY = "DB_PWD_NON_EMPTY";

  public final static String CON_MODE_OPEN_RW_RESTRICTED = "CON_MODE_OPEN_RW_RESTRICTED";

  /**
   * Keys with a numeric suffix, such as this one, are separate bundle entries from their
   * unsuffixed relatives, not aliases of them, so each needs its own line in the properties files.
   */
  public final static String DB_CONN_INFO2 = "DB_CONN_INFO2";

  public final static String VALIDATE_DB_OPTION = "VALIDATE_DB_OPTION";

  public final static String DB_CONN_INFO1 = "DB_CONN_INFO1";

  public final static String ERR_CONN_FAILED = "ERR_CONN_FAILED";

  public final static String CON_ORDS_NOT_EXIST = "CON_ORDS_NOT_EXIST";

  public final static String SET_PROPERTY_NAME = "SET_PROPERTY_NAME";

  public final static String CON_MISSING_ERR = "CON_MISSING_ERR";

  public final static String ERR_CDB_MIGRATE_NON_CDB = "ERR_CDB_MIGRATE_NON_CDB";

  public final static String CDB_UPGRADE_COMMON_OBJS = "CDB_UPGRADE_COMMON_OBJS";

  public final static String VALIDATE_MSG = "VALIDATE_MSG";

  public final static String DB_TABLESPACE_TEMP = "DB_TABLESPACE_TEMP";

  public final static String ERR_BEQUEATH_CONN_FAILED = "ERR_BEQUEATH_CONN_FAILED";

  public final static String CON_MISSING_IN_PROPERTY = "CON_MISSING_IN_PROPERTY";

  public final static String ERR_MISSING_VALUE_SIMPLE = "ERR_MISSING_VALUE_SIMPLE";

  public final static String ERR_CON_REQ_READWRITE_CDB_UPGRADE = "ERR_CON_REQ_READWRITE_CDB_UPGRADE";

  public final static String STATIC_LOCATION = "STATIC_LOCATION";

  public final static String ERR_TABLESPACE_TEMP_MISSING = "ERR_TABLESPACE_TEMP_MISSING";

  public final static String ERR_VALIDATE = "ERR_VALIDATE";

  public final static String ERR_NO_CONSOLE_ADVANCED = "ERR_NO_CONSOLE_ADVANCED";

  public final static String DB_CONFIRM_PWD = "DB_CONFIRM_PWD";

  public final static String ATP_OPTION = "ATP_OPTION";

  public final static String ERR_CON_REQ_READWRITE_UPGRADE = "ERR_CON_REQ_READWRITE_UPGRADE";

  public final static String CDB_UNINSTALL_COMMON_OBJS = "CDB_UNINSTALL_COMMON_OBJS";

  public final static String PROMPT_SDW_CDB_USER = "PROMPT_SDW_CDB_USER";

  public final static String DB_PWD_NOT_MATCH = "DB_PWD_NOT_MATCH";

  public final static String ERR_PDB_MISMATCH_VERSION = "ERR_PDB_MISMATCH_VERSION";

  public final static String ERR_INVALID_ORDS_INSTALL = "ERR_INVALID_ORDS_INSTALL";

  public final static String RESTART_MIGRATE_ONLY_OPTION = "RESTART_MIGRATE_ONLY_OPTION";

  public final static String ERR_CDB_MIGRATE_OPTION = "ERR_CDB_MIGRATE_OPTION";

  public final static String RESTART_MIGRATE_FILE = "RESTART_MIGRATE_FILE";

  public final static String ERR_CONF_URL = "ERR_CONF_URL";

  public final static String ERR_JDBC_MAXLIMIT = "ERR_JDBC_MAXLIMIT";

  public final static String SET_PROPERTIES_DESCRIPTION = "SET_PROPERTIES_DESCRIPTION";

  public final static String INFO_MIGRATE_COMMON_SCHEMA2 = "INFO_MIGRATE_COMMON_SCHEMA2";

  public final static String DESCRIPTION = "DESCRIPTION";

  public final static String ERR_INVALID_SYSDBA_USER_OS_AUTH = "ERR_INVALID_SYSDBA_USER_OS_AUTH";

  public final static String ERR_SQLDEV_REQMT = "ERR_SQLDEV_REQMT";

  public final static String CDB_RESTART_ERR_COMMON_CON = "CDB_RESTART_ERR_COMMON_CON";

  public final static String DB_OPTION = "DB_OPTION";

  public final static String CON_ROOT_MSG = "CON_ROOT_MSG";

  public final static String CDB_UNINSTALL_COMMON_OBJS2 = "CDB_UNINSTALL_COMMON_OBJS2";

  public final static String CON_MODE_OPEN_RW = "CON_MODE_OPEN_RW";

  public final static String ERR_PARAM_FILE_NOT_EXIST = "ERR_PARAM_FILE_NOT_EXIST";

  public final static String ERR_MISMATCH_VERSIONS = "ERR_MISMATCH_VERSIONS";

  public final static String ERR_RESTART_FILE_NOT_EXIST = "ERR_RESTART_FILE_NOT_EXIST";

  public final static String ERR_WEBXMLNOTFOUND = "ERR_WEBXMLNOTFOUND";

  public final static String ERR_INVALID_PARAM_VALUE = "ERR_INVALID_PARAM_VALUE";

  public final static String APP_CON_DOC_UNINSTALL = "APP_CON_DOC_UNINSTALL";

  public final static String ERR_GENERIC_APP_CON = "ERR_GENERIC_APP_CON";

  public final static String CDB_RESTART_COMMON_OBJS = "CDB_RESTART_COMMON_OBJS";

  public final static String DB_TABLESPACE_DEFAULT = "DB_TABLESPACE_DEFAULT";

  public final static String ERR_CON_INFO_MISSING = "ERR_CON_INFO_MISSING";

  public final static String ERR_MISSING_ORDS_METADATA = "ERR_MISSING_ORDS_METADATA";

  public final static String DB_TNS_NAME = "DB_TNS_NAME";

  public final static String PROMPT_CDB_INSTALL_UPG = "PROMPT_CDB_INSTALL_UPG";

  public final static String SET_PROPERTY_VALUE = "SET_PROPERTY_VALUE";

  public final static String SCHEMA_VERSION = "SCHEMA_VERSION";

  public final static String ERR_RESTART_MISSING_VALUE = "ERR_RESTART_MISSING_VALUE";

  public final static String CON_VALIDATE = "CON_VALIDATE";

  public final static String DB_SYS_USER = "DB_SYS_USER";

  public final static String CANNOT_CONNECT_VERIFY_ORDS = "CANNOT_CONNECT_VERIFY_ORDS";

  public final static String PDB_APP_CON_NAME = "PDB_APP_CON_NAME";

  public final static String PROMPT_DB_PASSWORD = "PROMPT_DB_PASSWORD";

  public final static String RESTART_FILE = "RESTART_FILE";

  public final static String CON_MIGRATE_CDB = "CON_MIGRATE_CDB";

  public final static String PLSQL_GATEWAY_USER = "PLSQL_GATEWAY_USER";

  public final static String ERR_TABLESPACE_DEFAULT_MISSING = "ERR_TABLESPACE_DEFAULT_MISSING";

  public final static String CON_READONLY = "CON_READONLY";

  public final static String INFO_CONFIG_EXIST = "INFO_CONFIG_EXIST";

  public final static String PROMPT_FEATURE = "PROMPT_FEATURE";

  public final static String CON_MOUNTED = "CON_MOUNTED";

  public final static String CDB_INSTALL_COMMON_USERS = "CDB_INSTALL_COMMON_USERS";

  public final static String ERR_CON_TABLESPACE_TEMP_MISSING = "ERR_CON_TABLESPACE_TEMP_MISSING";

  public final static String SILENT_OPTION = "SILENT_OPTION";

  public final static String APP_CON_DOC_VALIDATE = "APP_CON_DOC_VALIDATE";

  public final static String ERR_INVALID_TBS_PARAMFILE = "ERR_INVALID_TBS_PARAMFILE";

  public final static String PROMPT_CDB_UNINSTALL = "PROMPT_CDB_UNINSTALL";

  public final static String ERR_MIGRATE_CONTAINER_LIST_EMPTY = "ERR_MIGRATE_CONTAINER_LIST_EMPTY";

  public final static String STATIC_COMPLETE = "STATIC_COMPLETE";

  public final static String DB_CHOOSE_CONN_TYPE = "DB_CHOOSE_CONN_TYPE";

  public final static String ERR_MISSING_SYS_CRED = "ERR_MISSING_SYS_CRED";

  public final static String PROMPT_PLSQL_GATEWAY = "PROMPT_PLSQL_GATEWAY";

  public final static String ERR_PROMPT_MISSING = "ERR_PROMPT_MISSING";

  public final static String ERR_REPAIR = "ERR_REPAIR";

  public final static String ERR_MIGRATE_REQUIRED = "ERR_MIGRATE_REQUIRED";

  public final static String ARG_SIMPLE = "ARG_SIMPLE";

  public final static String SCHEMA_ONLY_OPTION = "SCHEMA_ONLY_OPTION";

  public final static String ARG_ADVANCED = "ARG_ADVANCED";

  public final static String ERR_CON_DEF_TBS_INVALID = "ERR_CON_DEF_TBS_INVALID";

  public final static String CON_UPGRADE = "CON_UPGRADE";

  public final static String PROMPT_ADMIN_USERNAME = "PROMPT_ADMIN_USERNAME";

  /**
   * This name carries an underscore before its suffix, unlike the other numbered keys here, and
   * the string must match the bundle entry exactly, underscore included.
   */
  public final static String PARAMETERFILE_2 = "PARAMETERFILE_2";

  public final static String ERR_CON_TABLESPACE_DEF_MISSING = "ERR_CON_TABLESPACE_DEF_MISSING";

  public final static String DB_SERVICE_ID = "DB_SERVICE_ID";

  public final static String PROMPT_SDW_PDB_MGMT = "PROMPT_SDW_PDB_MGMT";

  public final static String PROMPT_REST_CREDENTIALS = "PROMPT_REST_CREDENTIALS";

  public final static String ERR_VALIDATE_CDB = "ERR_VALIDATE_CDB";

  public final static String SET_PROPERTIES_CONF_OPTION = "SET_PROPERTIES_CONF_OPTION";

  public final static String CON_INSTALL = "CON_INSTALL";

  public final static String ERR_MUST_CONNECT_ROOT = "ERR_MUST_CONNECT_ROOT";

  public final static String ERR_MISSING_PARAM = "ERR_MISSING_PARAM";

  public final static String CDB_VALIDATE_COMMON_OBJS = "CDB_VALIDATE_COMMON_OBJS";

  public final static String CON_VERSION_INVALID = "CON_VERSION_INVALID";

  public final static String PRESERVEPARAMFILE_OPTION = "PRESERVEPARAMFILE_OPTION";

  public final static String ERR_CDBMIGRATE_DB_VER = "ERR_CDBMIGRATE_DB_VER";

  public final static String CON_ORDS_EXISTS = "CON_ORDS_EXISTS";

  public final static String CONFIG_ONLY_OPTION = "CONFIG_ONLY_OPTION";

  public final static String CON_MODE = "CON_MODE";

  public final static String ERR_REPAIR_CDB = "ERR_REPAIR_CDB";

  public final static String CON_CONFIGURE = "CON_CONFIGURE";

  public final static String PROMPT_ORDS_SCHEMA = "PROMPT_ORDS_SCHEMA";

  public final static String UNINSTALL_DESCRIPTION = "UNINSTALL_DESCRIPTION";

  public final static String ERR_INSTALL_PARAMS = "ERR_INSTALL_PARAMS";

  public final static String ERR_RESTART_NON_CDB = "ERR_RESTART_NON_CDB";

  public final static String INFO_CDB_SYS_LOGIN = "INFO_CDB_SYS_LOGIN";

  public final static String CON_PDB_MSG = "CON_PDB_MSG";

  public final static String INFO_CDB_LOGIN = "INFO_CDB_LOGIN";

  public final static String ERR_INVALID_ARGUMENT = "ERR_INVALID_ARGUMENT";

  public final static String ERR_MAX_EXCEEDED_DEFAULT_TBS = "ERR_MAX_EXCEEDED_DEFAULT_TBS";

  public final static String ERR_REC_ENTRIES_PARAMFILE = "ERR_REC_ENTRIES_PARAMFILE";

  public final static String ERR_CON_REQ_READWRITE_UNINSTALL = "ERR_CON_REQ_READWRITE_UNINSTALL";

  public final static String PROMPT_CDB_VALIDATE = "PROMPT_CDB_VALIDATE";

  public final static String INSTALL_LOGDIR = "INSTALL_LOGDIR";

  public final static String SET_PROPERTY_CONF_OPTION = "SET_PROPERTY_CONF_OPTION";

  public final static String ERR_INVALID_DB_RELEASE = "ERR_INVALID_DB_RELEASE";

  public final static String CON_UPG_MIGRATE_CDB = "CON_UPG_MIGRATE_CDB";

  public final static String ERR_ROOT_INSTALL = "ERR_ROOT_INSTALL";

  public final static String GENERIC_INSTALL_LOCAL = "GENERIC_INSTALL_LOCAL";

  public final static String ERR_CDB_INSTALL_PDB_EXISTS = "ERR_CDB_INSTALL_PDB_EXISTS";

  public final static String ERR_CON_REQ_READWRITE_INSTALL = "ERR_CON_REQ_READWRITE_INSTALL";

  public final static String INFO_ADMIN_LOGIN = "INFO_ADMIN_LOGIN";

  public final static String ERR_TNS_FOLDER_NULL = "ERR_TNS_FOLDER_NULL";

  public final static String SET_PROPERTY_NO_PASSWORD = "SET_PROPERTY_NO_PASSWORD";

  public final static String CDB_RESTART_ERR_COMMON_OBJS = "CDB_RESTART_ERR_COMMON_OBJS";

  public final static String INFO_MIGRATE_CONFIG2 = "INFO_MIGRATE_CONFIG2";

  public final static String ERR_MISSING_RESTART_FILE = "ERR_MISSING_RESTART_FILE";

  public final static String UNINSTALL_TYPE = "UNINSTALL_TYPE";

  public final static String CDB_RESTART_MIGRATE_COMMON_CON = "CDB_RESTART_MIGRATE_COMMON_CON";

  public final static String ERR_HOSTPORTSRVNAME_MISSING = "ERR_HOSTPORTSRVNAME_MISSING";

  public final static String ERR_ROOT_CONTAINS_ORDS = "ERR_ROOT_CONTAINS_ORDS";

  public final static String CON_CREATE_COMMON_USERS = "CON_CREATE_COMMON_USERS";

  public final static String PROMPT_CDB_MIGRATE = "PROMPT_CDB_MIGRATE";

  public final static String ERR_MD_EXISTS_VERSION_MISSING = "ERR_MD_EXISTS_VERSION_MISSING";

  public final static String RESTART_FILE_CREATED = "RESTART_FILE_CREATED";

  public final static String ERR_INVALID_DBCONFIG = "ERR_INVALID_DBCONFIG";

  public final static String SET_PROPERTY_DESCRIPTION = "SET_PROPERTY_DESCRIPTION";

  public final static String ERR_CON_REQ_READWRITE_RESTART = "ERR_CON_REQ_READWRITE_RESTART";

  public final static String CDB_VALIDATE_COMMON_OBJS2 = "CDB_VALIDATE_COMMON_OBJS2";

  public final static String ERR_CONN_SRVC_SID = "ERR_CONN_SRVC_SID";

  public final static String ERR_GET_CDB_INFO = "ERR_GET_CDB_INFO";

  public final static String SCHEMA_DESCR = "SCHEMA_DESCR";

  public final static String MAX_RETRY_USER_ALLOWED = "MAX_RETRY_USER_ALLOWED";

  public final static String DB_TNS_FOLDER = "DB_TNS_FOLDER";

  public final static String ERR_PARAM_INVALID_VALUE = "ERR_PARAM_INVALID_VALUE";

  public final static String CON_MODE_ERR = "CON_MODE_ERR";

  public final static String DB_SERVICE_NAME = "DB_SERVICE_NAME";

  public final static String FORCE_OPTION = "FORCE_OPTION";

  public final static String ERR_GENERIC_INVALID_DB_RELEASE = "ERR_GENERIC_INVALID_DB_RELEASE";

  public final static String ERR_CON_REQ_READWRITE_MIGRATE = "ERR_CON_REQ_READWRITE_MIGRATE";

  public final static String ERR_INVALID_SYSDBA_USER = "ERR_INVALID_SYSDBA_USER";

  public final static String PDBS_APP_CON_NAMES = "PDBS_APP_CON_NAMES";

  public final static String ERR_GET_DB_VERSION = "ERR_GET_DB_VERSION";

  public final static String DB_CONN_USER_URL = "DB_CONN_USER_URL";

  public final static String ERR_RESTART_MISSING_PROPERTY = "ERR_RESTART_MISSING_PROPERTY";

  public final static String CON_MODE_RESTRICTED = "CON_MODE_RESTRICTED";

  public final static String ERR_CONTAINER_LIST_EMPTY = "ERR_CONTAINER_LIST_EMPTY";

  public final static String ERR_CON_REQ_READWRITE_VALIDATE = "ERR_CON_REQ_READWRITE_VALIDATE";

  public final static String APP_CON_DOC_UPGRADE = "APP_CON_DOC_UPGRADE";

  public final static String ERR_TNS_ALIAS_MISSING = "ERR_TNS_ALIAS_MISSING";

  public final static String ERR_TNS_SYS_PROP_MISSING = "ERR_TNS_SYS_PROP_MISSING";

  public final static String APP_CON_DOC_INSTALL = "APP_CON_DOC_INSTALL";

  public final static String STATIC_DESCRIPTION = "STATIC_DESCRIPTION";

  public final static String ERR_MAX_EXCEEDED_TEMP_TBS = "ERR_MAX_EXCEEDED_TEMP_TBS";

  public final static String SET_PROPERTIES_PROP_FILE = "SET_PROPERTIES_PROP_FILE";

  public final static String ERR_VERSIONNUM = "ERR_VERSIONNUM";

  public final static String CDB_INSTALL_COMMON_OBJS = "CDB_INSTALL_COMMON_OBJS";

  public final static String ERR_MISSING_VERSION = "ERR_MISSING_VERSION";

  public final static String ERR_RESTART_CONN_ROOT = "ERR_RESTART_CONN_ROOT";

  public final static String PROMPT_CDB_INSTALL = "PROMPT_CDB_INSTALL";

  public final static String ERR_INVALID_PUB_PASSWORD = "ERR_INVALID_PUB_PASSWORD";

  public final static String MIGRATE_V2 = "MIGRATE_V2";

  public final static String PARAMETERFILE = "PARAMETERFILE";

  public final static String ORDS_APP_CON_NAMES = "ORDS_APP_CON_NAMES";

  public final static String PROMPT_CDB_UPGRADE = "PROMPT_CDB_UPGRADE";

  public final static String ERR_UPGRADE_PDB_VER_DIFFER = "ERR_UPGRADE_PDB_VER_DIFFER";

  public final static String CDB_INSTALL_LOCAL_USERS = "CDB_INSTALL_LOCAL_USERS";

  public final static String DB_SERVER_NAME = "DB_SERVER_NAME";

  public final static String ERR_DEF_TBS_INVALID = "ERR_DEF_TBS_INVALID";

  public final static String ERR_CANNOT_MIGRATE_CDB_MISSING = "ERR_CANNOT_MIGRATE_CDB_MISSING";

  public final static String DB_CHOOSE_SID_OR_SERVICE = "DB_CHOOSE_SID_OR_SERVICE";

  public final static String RESTART_ONLY_OPTION = "RESTART_ONLY_OPTION";

  public final static String ERR_TNS_FOLDER_INVALID = "ERR_TNS_FOLDER_INVALID";

  public final static String RETRIEVE_INFO = "RETRIEVE_INFO";

  public final static String CON_REMOVE_CONFIGURED_USER = "CON_REMOVE_CONFIGURED_USER";

  public final static String RECORD_OPTION = "RECORD_OPTION";

  public final static String DB_USER = "DB_USER";

  public final static String DB_SERVER_PORT = "DB_SERVER_PORT";

  public final static String VERIFY_SCHEMA_COMPLETED = "VERIFY_SCHEMA_COMPLETED";

  public final static String ERR_CHECK_ORDS_CDBROOT = "ERR_CHECK_ORDS_CDBROOT";

  public final static String DB_CUSTOM_URL = "DB_CUSTOM_URL";

  public final static String ERR_MULTIPLE_OPTIONS = "ERR_MULTIPLE_OPTIONS";

  public final static String STATIC_CONTEXT_PATH = "STATIC_CONTEXT_PATH";

  public final static String ERR_SDW_INVALID_USERNAME = "ERR_SDW_INVALID_USERNAME";

  public final static String ERR_INSTALL_PDB_VER_DIFFER = "ERR_INSTALL_PDB_VER_DIFFER";

  public final static String ERR_UPGRADE_ROOT_CONTAINS_ORDS = "ERR_UPGRADE_ROOT_CONTAINS_ORDS";

  public final static String ERR_INVALID_VALUE = "ERR_INVALID_VALUE";

  public final static String INFO_VERIFY_CONFIG2 = "INFO_VERIFY_CONFIG2";

  public final static String GENERIC_CON_INSTALL = "GENERIC_CON_INSTALL";

  public final static String DB_CHOOSE_CONN_TYPE2 = "DB_CHOOSE_CONN_TYPE2";

  public final static String ERR_NO_CONSOLE = "ERR_NO_CONSOLE";

  public final static String APP_CON_DOC_INSTALL_UPGRADE = "APP_CON_DOC_INSTALL_UPGRADE";

  public final static String TRY_AGAIN = "TRY_AGAIN";

  public final static String MAX_RETRY_PASSWD_ALLOWED = "MAX_RETRY_PASSWD_ALLOWED";

  public final static String VALIDATE_DESCR = "VALIDATE_DESCR";

  public final static String ERR_ROOT_CONTAINS_ORDS_VALIDATE = "ERR_ROOT_CONTAINS_ORDS_VALIDATE";

  public final static String ERR_MISSING_PUBLIC_USER = "ERR_MISSING_PUBLIC_USER";

  public final static String CANNOT_CONNECT_DB = "CANNOT_CONNECT_DB";

  public final static String INFO_REPAIR_CHECK_SCHEMA_VER = "INFO_REPAIR_CHECK_SCHEMA_VER";

  public final static String CON_UNINSTALL = "CON_UNINSTALL";

  /**
   * This is a base name, not a file path. ResourceBundle turns it into SetupMessages.properties in
   * this package and into locale-suffixed variants such as SetupMessages_fr.properties, falling
   * back along the candidate chain to the base file.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.installer.config.SetupMessages";

  /**
   * The instance is created during class initialization, so the bundle is read then. Using only
   * the String constants does not trigger that, because compile-time constants are inlined. If the
   * base bundle cannot be found, the MissingResourceException surfaces as an
   * ExceptionInInitializerError on the first call to any static method here.
   */
  private final static SetupMessages INSTANCE = new SetupMessages();

  /**
   * Fixed for the life of the class, with the locale decided at load time. Every static lookup
   * except getBundle(Locale) reads from this one bundle.
   */
  private final ResourceBundle m_bundle;

  private SetupMessages() {
    // Locale.getDefault() is read only once, here, so a later Locale.setDefault does not change
    // what get or format return; callers needing another locale must use getBundle(Locale).
    // Passing this class's own loader makes the lookup search wherever that loader can see, rather
    // than relying on the caller's loader.
    m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), SetupMessages.class.getClassLoader());
  }

  public static TranslatableMessage from(String messageId) {
    // Passes an empty array rather than null, so the TranslatableMessage always receives a
    // non-null, zero-length argument list.
    return from(messageId, new Object[0]);
  }

  public static TranslatableMessage from(String messageId, Object ... arguments) {
    // No bundle lookup happens here, so an unknown or misspelled key is not detected when the
    // message is created.
    return new TranslatableMessage(SetupMessages.class, messageId, "", arguments);
  }

  protected String getStringImpl(String key) {
    try {
      // Only MissingResourceException is caught. A null key makes ResourceBundle.getString throw
      // NullPointerException, and a non-string value throws ClassCastException; both propagate to
      // the caller.
      return m_bundle.getString(key);
    } catch (MissingResourceException e) {
      // Concatenating a char with the String key yields a String, so key "ERR_X" gives "!ERR_X!".
      // The text stays visible in output instead of failing the caller, and it is never a single
      // character.
      return '!' + key + '!';
    }
  }

  public static String getString(String key) {
    // Static entry point over the shared instance, so callers never need a reference to it.
    return INSTANCE.getStringImpl(key);
  }

  /** Retrieves a message from the resource bundle specified */
  public static String get(String key) {
    // Same result as getString, including the !KEY! marker for missing keys; the bundle value is
    // returned raw with no MessageFormat processing.
    return getString(key);
  }

  protected String formatImpl(String key, Object ... arguments) {
    try {
      // The bundle value is used as a MessageFormat pattern. For example, "Connecting to {0}:{1}"
      // with "db" and 1521 gives "Connecting to db:1,521" in an English default locale, because
      // numbers get grouping separators. Single quotes are escape characters, so an apostrophe
      // must be doubled in the properties text. A malformed pattern throws
      // IllegalArgumentException, which is not caught here.
      return MessageFormat.format(m_bundle.getString(key), arguments);
    } catch (MissingResourceException e) {
      // The arguments are discarded when the key is missing, so the marker looks the same whatever
      // was passed.
      return '!' + key + '!';
    }
  }

  public static String format(String key, Object... arguments) {
    // With no arguments, the varargs array is empty but the text still passes through
    // MessageFormat. Doubled quotes therefore collapse to one here, while get returns them
    // unchanged, so the same key can print differently through the two methods.
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Reached only through getInteger, since the single instance is private. The letter check runs
   * first, so a one-character value that is a digit, such as "7", falls through and is parsed as
   * the number 7.
   */
  public final Integer getIntegerImpl(String key) {
    // useful for mnemonics and ints in the same file
    String s = getStringImpl(key);
    // a single letter is treated as a mnemonic and returned as its char code
    if (s.length()==1 && Character.isLetter(s.charAt(0))) {
      // The char is widened to its int code, so a bundle value of "Y" returns 89. Lowercase
      // letters keep their own codes, so "y" returns 121.
      return new Integer(s.charAt(0));
    }
    // A value of "42" returns 42. No trimming is done, so " 42" throws NumberFormatException, as
    // do an empty value and the "!KEY!" marker for a missing key. A missing key therefore fails
    // here rather than degrading quietly as it does in get.
    return Integer.valueOf(s);
  }

  public static Integer getInteger(String key) {
    // Static entry point over the shared instance; it carries the same NumberFormatException
    // behaviour for missing or non-numeric values.
    return INSTANCE.getIntegerImpl(key);
  }

  public static ResourceBundle getBundle(Locale l) {
    // Performs a fresh lookup on each call, relying on ResourceBundle's own caching. A null locale
    // falls back to the default as read at call time, which may differ from the locale the shared
    // instance captured at load.
    return ResourceBundle.getBundle(BUNDLE_NAME, l == null ? Locale.getDefault() : l, SetupMessages.class.getClassLoader());
  }

  public static ResourceBundle getBundle() {
    // Returns the shared bundle loaded at class initialization, which uses whatever default locale
    // was in effect then, not the current one.
    return INSTANCE.m_bundle;
  }
}
