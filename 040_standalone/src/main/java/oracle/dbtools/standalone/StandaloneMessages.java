/*
 * Resolves message text from a resource bundle whose base name is this class's fully qualified
 * name, loaded once for the default locale by a single private instance built when the class
 * initializes. The public static lookups delegate to that instance, and a missing key comes back
 * as the key wrapped in exclamation marks rather than as an exception. The from methods do no
 * lookup at all; they only package this class, a key and arguments into a TranslatableMessage to
 * be resolved later.
 */
package oracle.dbtools.standalone;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * StandaloneMessages pulls string resources out of the properties file.
 */

public class StandaloneMessages {

    /**
     * Each key constant's value is spelled exactly like its name, and that value is the key looked
     * up in the bundle.
     */
    public static final String ERR_PATH_NOT_DIR = "ERR_PATH_NOT_DIR";
    public static final String ERR_READING_CERTIFICATE = "ERR_READING_CERTIFICATE";
    public static final String ERR_APEX_IMAGES_FLDR_NOT_VALID = "ERR_APEX_IMAGES_FLDR_NOT_VALID";
    public static final String APEX_IMAGES = "APEX_IMAGES";
    public static final String MONGO_ACCESS_LOG = "MONGO_ACCESS_LOG";
    public static final String MONGO_TLS_WARNING = "MONGO_TLS_WARNING";
    public static final String STANDALONE = "STANDALONE";
    public static final String MONGO_TLS = "MONGO_TLS";
    public static final String IMAGES_CONTEXT_PATH = "IMAGES_CONTEXT_PATH";
    public static final String OPTION_EXIT = "OPTION_EXIT";
    public static final String ACCESS_LOG = "ACCESS_LOG";
    public static final String PROMPT_DOC_ROOT = "PROMPT_DOC_ROOT";
    public static final String ERR_CREATING_INMEM_JKS = "ERR_CREATING_INMEM_JKS";
    public static final String SSL_CERT = "SSL_CERT";
    public static final String PASSWORDCONFIRM = "PASSWORDCONFIRM";
    public static final String CONFIG_OCID_OPTION = "CONFIG_OCID_OPTION";
    public static final String SSL_CERT_KEY = "SSL_CERT_KEY";
    public static final String ENTERPASSWORD = "ENTERPASSWORD";
    public static final String PROMPT_SSL_CERT = "PROMPT_SSL_CERT";
    public static final String PROMPT_PROTOCOL = "PROMPT_PROTOCOL";
    public static final String ROLES = "ROLES";
    public static final String SECURE_PORT = "SECURE_PORT";
    public static final String PROMPT_SSL_CERT_TYPE = "PROMPT_SSL_CERT_TYPE";
    public static final String HTTPS_HOSTNAME = "HTTPS_HOSTNAME";
    public static final String OPTION_MY_SSL_CERT = "OPTION_MY_SSL_CERT";

    public static final String DOC_ROOT = "DOC_ROOT";
    public static final String MONGO_IDLE_TIMEOUT = "MONGO_IDLE_TIMEOUT";
    public static final String CONFIG_FOLDER = "CONFIG_FOLDER";
    public static final String ERR_HOST_UNKNOWN = "ERR_HOST_UNKNOWN";
    public static final String PROMPT_APEX_IMAGES_TRANSMIT = "PROMPT_APEX_IMAGES_TRANSMIT";
    public static final String OPTION_HTTPS = "OPTION_HTTPS";
    public static final String BIND_HOSTS = "BIND_HOSTS";
    public static final String ERR_GENERATING_SELF_SIGNED_CERTIFICATE = "ERR_GENERATING_SELF_SIGNED_CERTIFICATE";
    public static final String HTTP_PORT = "HTTP_PORT";
    public static final String ERR_CERT_NOT_EXIST = "ERR_CERT_NOT_EXIST";
    public static final String ERR_CERT_OR_KEY_NOT_PROVIDED = "ERR_CERT_OR_KEY_NOT_PROVIDED";
    public static final String ERR_READING_PRIVATE_KEY = "ERR_READING_PRIVATE_KEY";
    public static final String ERR_BAD_JETTY_CONFIG = "ERR_BAD_JETTY_CONFIG";
    public static final String MONGO_ENABLED = "MONGO_ENABLED";
    public static final String OPTION_APEX_IMAGES = "OPTION_APEX_IMAGES";
    public static final String MONGO_OP_TIMEOUT = "MONGO_OP_TIMEOUT";
    public static final String PROMPT_SSL_CERT_KEY = "PROMPT_SSL_CERT_KEY";
    public static final String ERR_INVALID_KEY = "ERR_INVALID_KEY";
    public static final String PROMPT_HTTPS_PORT = "PROMPT_HTTPS_PORT";
    public static final String PROMPT_STANDALONE_CONFIG_ONLY = "PROMPT_STANDALONE_CONFIG_ONLY";
    public static final String OPTION_START_STANDALONE = "OPTION_START_STANDALONE";
    public static final String ERR_HOST_PORT_IN_USE = "ERR_HOST_PORT_IN_USE";
    public static final String APEX_IMAGES_FOLDER = "APEX_IMAGES_FOLDER";
    public static final String OPTION_MONGO = "OPTION_MONGO";
    public static final String STANDALONE_TITLE = "STANDALONE_TITLE";
    public static final String HTTPS_PORT = "HTTPS_PORT";

    public static final String SSL_CERT_PATH = "SSL_CERT_PATH";
    public static final String ENTERUSERNAME = "ENTERUSERNAME";
    public static final String ERR_MULTI_PORTS = "ERR_MULTI_PORTS";
    public static final String ERR_PORT_NUMBER = "ERR_PORT_NUMBER";
    public static final String ERR_COULD_NOT_START = "ERR_COULD_NOT_START";
    public static final String SSL_HOSTNAME = "SSL_HOSTNAME";
    public static final String OPTION_CDN = "OPTION_CDN";

    public static final String OPTION_HTTP = "OPTION_HTTP";
    public static final String ERR_PATH_INVALID_NOT_EXIST = "ERR_PATH_INVALID_NOT_EXIST";
    public static final String PROMPT_HTTP_PORT = "PROMPT_HTTP_PORT";
    public static final String CONTEXT_PATH = "CONTEXT_PATH";
    public static final String MODIFYUSER = "MODIFYUSER";
    public static final String PROMPT_APEX_IMAGES = "PROMPT_APEX_IMAGES";
    public static final String PARAMETERFILE = "PARAMETERFILE";

    public static final String ERR_PORT_IN_USE = "ERR_PORT_IN_USE";
    public static final String PASSWORDMAKEUP = "PASSWORDMAKEUP";
    public static final String PASSWORDDONOTMATCH = "PASSWORDDONOTMATCH";
    public static final String PROMPT_STANDALONE_MODE = "PROMPT_STANDALONE_MODE";
    public static final String OPTION_SKIP = "OPTION_SKIP";
    public static final String PROMPT_SSL_HOST = "PROMPT_SSL_HOST";
    public static final String ERR_CERT_KEY_NOT_EXIST = "ERR_CERT_KEY_NOT_EXIST";
    public static final String CREATEDUSER = "CREATEDUSER";
    public static final String ACCESS_LOG_RETAIN_DAYS = "ACCESS_LOG_RETAIN_DAYS";
    public static final String STOP_TIMEOUT = "STOP_TIMEOUT";
    public static final String ERR_APEX_FLDR_NOT_EXIST = "ERR_APEX_FLDR_NOT_EXIST";
    public static final String SSL_CERT_KEY_PATH = "SSL_CERT_KEY_PATH";
    public static final String ENABLE_SAN = "ENABLE_SAN";
    public static final String PROMPT_SCHEME_TYPE = "PROMPT_SCHEME_TYPE";
    public static final String MONGO_PORT = "MONGO_PORT";
    public static final String INFO_CONFIG_NOT_EXIST = "INFO_CONFIG_NOT_EXIST";
    public static final String OPTION_SELF_SIGNED_CERT = "OPTION_SELF_SIGNED_CERT";
    public static final String ERR_INVALID_VALUE = "ERR_INVALID_VALUE";

    public static final String NEEDCONSOLE = "NEEDCONSOLE";
    public static final String ERR_FILE_NOT_READABLE = "ERR_FILE_NOT_READABLE";
    public static final String MONGO_ACCESS_LOG_LOCATION = "MONGO_ACCESS_LOG_LOCATION";
    public static final String MONGO_HOST = "MONGO_HOST";
    public static final String ERR_REQUIRED_VALUE = "ERR_REQUIRED_VALUE";
    public static final String PROMPT_CERTIFICATE_TYPE = "PROMPT_CERTIFICATE_TYPE";
    public static final String ERR_ACCESS_LOG_FOLDER_INVALID = "ERR_ACCESS_LOG_FOLDER_INVALID";
    public static final String PROMPT_MONGO_PORT = "PROMPT_MONGO_PORT";
    public static final String USER = "USER";
    public static final String OPTION_CONFIGURE_STANDALONE = "OPTION_CONFIGURE_STANDALONE";
    public static final String ERR_ENCRYPTED_KEY = "ERR_ENCRYPTED_KEY";
    public static final String PARAMETERFILE_2 = "PARAMETERFILE_2";
    public static final String IP_ADDRESSES = "IP_ADDRESSES";
    public static final String ERR_ACCESS_LOG_FOLDER_NOT_WRITABLE = "ERR_ACCESS_LOG_FOLDER_NOT_WRITABLE";
    public static final String MONGO_VERSION = "MONGO_VERSION";

    /**
     * Because the class name is used as the base name, ResourceBundle.getBundle looks for a bundle
     * called oracle.dbtools.standalone.StandaloneMessages, such as a StandaloneMessages.properties
     * file beside the class.
     */
    private static final String BUNDLE_NAME = StandaloneMessages.class.getName();
    /**
     * This must stay below BUNDLE_NAME. That field is set by a method call, not a compile-time
     * constant, so if the constructor ran first it would pass a null base name and getBundle would
     * throw NullPointerException.
     */
    private static final StandaloneMessages INSTANCE = new StandaloneMessages();
    private final ResourceBundle m_bundle;

    private StandaloneMessages(){
        // The locale is fixed here, so later changes to the default locale do not affect getString
        // or format. If no bundle is found, getBundle throws MissingResourceException, and class
        // initialization fails.
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), StandaloneMessages.class.getClassLoader());
    }

    public static TranslatableMessage from(String messageId) {
        // Passes an empty argument array so both overloads build the message the same way.
        return from(messageId, new Object[0]);
    }

    public static TranslatableMessage from(String messageId, Object... arguments) {
        // The key is only stored, so an unknown key is not noticed until the message is resolved.
        return new TranslatableMessage(StandaloneMessages.class, messageId, "", arguments);
    }

    protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            // Adding a char to a String gives a String, so a missing key FOO returns "!FOO!",
            // which shows up plainly in output.
            return '!' + key + '!';
        }
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        return getString(key);
    }

    protected String formatImpl(String key, Object... arguments) {
        try {
            // MessageFormat fills {0}, {1} and so on, and formats numbers for the locale. For
            // example, "Port {0} in use" with 8080 gives "Port 8,080 in use" in an English locale.
            // Single quotes in the bundle text act as escapes. Only a missing key is caught; a
            // malformed pattern throws IllegalArgumentException to the caller.
            return MessageFormat.format(m_bundle.getString(key), arguments);
        } catch (MissingResourceException e) {
            // The arguments are dropped when the key is missing.
            return '!' + key + '!';
        }
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public final Integer getIntegerImpl(String key) {
        String s = getStringImpl(key);
        // A one-letter value returns that letter's character code, so "M" gives 77. Any other
        // value is parsed as a decimal, so "8080" gives 8080. A missing key reaches
        // Integer.valueOf as "!KEY!" and throws NumberFormatException.
        if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
            return new Integer(s.charAt(0));
        }
        return Integer.valueOf(s);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

    public static ResourceBundle getBundle(Locale locale) {
        // A null locale falls back to the default one. The result is separate from the bundle the
        // instance loaded at startup.
        return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, StandaloneMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        // This is the bundle loaded at class initialization for the default locale of that moment.
        return INSTANCE.m_bundle;
    }
}
