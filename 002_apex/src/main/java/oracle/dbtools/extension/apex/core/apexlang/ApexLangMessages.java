/*
 * Gives static access to a single localized message catalogue through one shared instance of
 * MessagesBase. The static methods all delegate to INSTANCE, which is built once when the class
 * loads, so callers never create objects and no setup call is needed. The string constants are the
 * lookup keys that callers pass to these methods.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class ApexLangMessages extends MessagesBase {
    /**
     * Each constant's value is exactly its own name, so a key can be typed either through the
     * constant or as the literal string and both find the same entry. Renaming a constant is
     * therefore only safe if its string value stays the same as the key in the bundle.
     */
    public static final String APP_REGION_ID = "APP_REGION_ID";
    public static final String APP_REQUEST_DATA_HASH = "APP_REQUEST_DATA_HASH";
    public static final String APEX$ROW_SELECTOR = "APEX$ROW_SELECTOR";
    public static final String JET_BASE_DIRECTORY = "JET_BASE_DIRECTORY";
    public static final String APP_DATE_TIME_FORMAT = "APP_DATE_TIME_FORMAT";
    public static final String APEX$TASK_OWNER = "APEX$TASK_OWNER";
    public static final String APP_REGION_STATIC_ID = "APP_REGION_STATIC_ID";
    public static final String APEX_FILES = "APEX_FILES";
    public static final String WORKSPACE_ID = "WORKSPACE_ID";
    public static final String JET_CSS_DIRECTORY = "JET_CSS_DIRECTORY";
    public static final String OWNER = "OWNER";
    public static final String APP_NLS_DATE_FORMAT = "APP_NLS_DATE_FORMAT";
    public static final String SYSDATE_YYYYMMDD = "SYSDATE_YYYYMMDD";
    public static final String WORKSPACE_FILES = "WORKSPACE_FILES";
    public static final String REPLACE_WITH_LOWERCASE = "REPLACE_WITH_LOWERCASE";
    public static final String APEX$TASK_OUTCOME = "APEX$TASK_OUTCOME";
    public static final String APEX$TASK_TEXT = "APEX$TASK_TEXT";
    public static final String APEX$WORKFLOW_INITIATOR = "APEX$WORKFLOW_INITIATOR";
    public static final String UPDATE_PAGE_NUMBER = "UPDATE_PAGE_NUMBER";
    public static final String MAIN_APP_ID = "MAIN_APP_ID";
    public static final String APEX$TASK_ID = "APEX$TASK_ID";
    public static final String APEX$TASK_DUE_ON = "APEX$TASK_DUE_ON";
    public static final String APEX$TASK_STATE = "APEX$TASK_STATE";
    public static final String APP_SESSION = "APP_SESSION";
    public static final String RENAME_FILE = "RENAME_FILE";
    public static final String APP_PAGE_ALIAS = "APP_PAGE_ALIAS";
    public static final String APEX$WORKFLOW_ACTIVITY_ID = "APEX$WORKFLOW_ACTIVITY_ID";
    public static final String APEX$TASK_MAX_RENEWAL_COUNT = "APEX$TASK_MAX_RENEWAL_COUNT";
    public static final String APP_SESSION_VISIBLE = "APP_SESSION_VISIBLE";
    public static final String HOME_LINK = "HOME_LINK";
    public static final String EXTRACT_EMBEDDED = "EXTRACT_EMBEDDED";
    public static final String THEME_FILES = "THEME_FILES";
    public static final String APP_NLS_TIMESTAMP_FORMAT = "APP_NLS_TIMESTAMP_FORMAT";
    public static final String APEX$TASK_PK = "APEX$TASK_PK";
    public static final String APP_USER = "APP_USER";
    public static final String APEX$ROW_NUM = "APEX$ROW_NUM";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String APEX$WORKFLOW_ID = "APEX$WORKFLOW_ID";
    public static final String UPDATE_PAGE_ALIAS = "UPDATE_PAGE_ALIAS";
    public static final String APP_PAGE_ID = "APP_PAGE_ID";
    public static final String APP_FILES = "APP_FILES";
    public static final String APEX$TASK_INITIATOR = "APEX$TASK_INITIATOR";
    public static final String APEX$ROW_STATUS = "APEX$ROW_STATUS";
    public static final String AUTHENTICATED_URL_PREFIX = "AUTHENTICATED_URL_PREFIX";
    public static final String BROWSER_LANGUAGE = "BROWSER_LANGUAGE";
    public static final String APEX$TASK_SUBJECT = "APEX$TASK_SUBJECT";
    public static final String LOGOUT_URL = "LOGOUT_URL";
    public static final String APP_UNIQUE_PAGE_ID = "APP_UNIQUE_PAGE_ID";
    public static final String APEX$WORKFLOW_CREATED_ON = "APEX$WORKFLOW_CREATED_ON";
    public static final String APP_ID = "APP_ID";
    /**
     * Kept exactly as written, including the lower-case suffix, because the value must match the
     * bundle key character for character.
     */
    public static final String APP_AJAX_Xnn = "APP_AJAX_Xnn";
    public static final String APEX$TASK_PREVIOUS_ID = "APEX$TASK_PREVIOUS_ID";
    public static final String APEX$WORKFLOW_DETAIL_PK = "APEX$WORKFLOW_DETAIL_PK";
    public static final String PRINTER_FRIENDLY = "PRINTER_FRIENDLY";
    public static final String LOGIN_URL = "LOGIN_URL";
    public static final String THEME_DB_FILES = "THEME_DB_FILES";
    public static final String DEBUG = "DEBUG";
    public static final String CURRENT_PARENT_TAB_TEXT = "CURRENT_PARENT_TAB_TEXT";
    public static final String JET_JS_DIRECTORY = "JET_JS_DIRECTORY";
    public static final String APEX$TASK_RENEWAL_COUNT = "APEX$TASK_RENEWAL_COUNT";
    public static final String APP_BUILDER_SESSION = "APP_BUILDER_SESSION";
    public static final String APP_TITLE = "APP_TITLE";
    public static final String REQUEST = "REQUEST";
    public static final String APP_ALIAS = "APP_ALIAS";
    public static final String SQLERRM = "SQLERRM";
    public static final String APP_NLS_TIMESTAMP_TZ_FORMAT = "APP_NLS_TIMESTAMP_TZ_FORMAT";
    public static final String PUBLIC_URL_PREFIX = "PUBLIC_URL_PREFIX";
    public static final String REPLACE_WITH_UPPERCASE = "REPLACE_WITH_UPPERCASE";
    public static final String APEX$WORKFLOW_STATE = "APEX$WORKFLOW_STATE";
    public static final String DEFAULT = "DEFAULT";
    public static final String APEX$TASK_CREATED_ON = "APEX$TASK_CREATED_ON";
    public static final String INLINE_EMBEDDED = "INLINE_EMBEDDED";
    /**
     * Base name passed to the resource bundle lookup, equal to this class's fully qualified name.
     * Moving or renaming the class without changing this string leaves the bundle lookup pointing
     * at the old name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.apex.core.apexlang.ApexLangMessages";
    /**
     * Created eagerly during class initialization, so the bundle is set up before the first static
     * call. BUNDLE_NAME is a compile-time constant, so declaring it just above INSTANCE does not
     * change what the constructor receives.
     */
    private static final ApexLangMessages INSTANCE = new ApexLangMessages();

    /**
     * Private so that INSTANCE stays the only object. The bundle is resolved with this class's own
     * class loader rather than the caller's.
     */
    private ApexLangMessages() {
        super(BUNDLE_NAME, ApexLangMessages.class.getClassLoader());
    }

    /**
     * Returns the bundle held by the shared instance, for callers that need the whole bundle
     * rather than a single key.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * A shorter alias that gives the same result as getString for the same key.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * The arguments are passed on as a varargs array to formatImpl, which fills them into the
     * message text stored under key.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Reads the entry stored under key as an Integer through the shared instance, for messages
     * that hold numeric settings rather than text.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
