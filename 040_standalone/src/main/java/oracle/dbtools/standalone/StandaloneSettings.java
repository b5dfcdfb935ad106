/*
 * Declares the standalone server's configuration keys as string constants under a shared
 * "standalone." prefix, and pairs most of them with a ConfigurationSetting field whose @Named
 * value is that key. Each setting carries a type, a global flag, an optional default and a
 * translated description. ConfigurationSetting.settings collects these annotated fields into the
 * map that settings() returns. Two lookup maps translate between current key names and the legacy
 * names of the same values. Most names map to themselves; the ports and SSL keys map to older
 * "jetty." and "ssl." names.
 */
package oracle.dbtools.standalone;

import jakarta.inject.Named;

import java.util.Map;

import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Standalone settings providing documentation of configuration settings for the
 * standalone server.
 */
@Provides
public abstract class StandaloneSettings {

    /**
     * The class is abstract and its only constructor is private, so it is used only through its
     * static members.
     */
    private StandaloneSettings() {
        // do nothing private constructor
    }

    /**
     * Every key below is built from this prefix; for example, HTTP_PORT is "standalone.http.port".
     */
    private static final String _PREFIX = "standalone.";

    public static final String ACCESS_LOG = _PREFIX + "access.log";
    public static final String ACCESS_LOG_RETAIN_DAYS = _PREFIX + "access.log.retainDays";
    public static final String CONTEXT_PATH = _PREFIX + "context.path";
    public static final String DOC_ROOT = _PREFIX + "doc.root";

    public static final String HTTP_PORT = _PREFIX + "http.port";
    public static final String BIND_HOSTS = _PREFIX + "binds";
    public static final String SCHEME_DO_NOT_PROMPT = _PREFIX + "scheme.do.not.prompt";

    public static final String HTTPS_PORT = _PREFIX + "https.port";
    public static final String HTTPS_CERT = _PREFIX + "https.cert";
    public static final String HTTPS_HOST = _PREFIX + "https.host";
    public static final String HTTPS_KEY = _PREFIX + "https.cert.key";

    public static final String STATIC_CONTEXT_PATH = _PREFIX + "static.context.path";
    public static final String STATIC_DO_NOT_PROMPT = _PREFIX + "static.do.not.prompt";
    public static final String STATIC_PATH = _PREFIX + "static.path";
    public static final String STOP_TIMEOUT = _PREFIX + "stop.timeout";
    public static final String ENABLE_SAN = _PREFIX + "https.san";

    /**
     * Read once during class initialisation and used only to build the default context path "/"
     * plus the abbreviation.
     */
    private static final String ABBREVIATION = Version.INSTANCE.getProductAbbreviation();

    /**
     * A String-typed global setting with no default, used for the settings that only carry a
     * description.
     */
    private final static ConfigurationSetting.Builder setting() {
        return setting(String.class);
    }

    private final static <T> ConfigurationSetting.Builder setting(Class<T> type) {
        return ConfigurationSetting.setting().type(type).global(true);
    }

    /**
     * The setting's type is taken from the default's runtime class: 90 gives Integer, false gives
     * Boolean, and a TimeDuration gives TimeDuration. A null default falls back to String.
     */
    private final static <T> ConfigurationSetting.Builder setting(T defaultValue) {
        return setting().type(defaultValue == null ? String.class : defaultValue.getClass()).defaultValue(defaultValue);
    }

    private final static Translatable message(String messageId, Object... arguments) {
        return StandaloneMessages.from(messageId, arguments);
    }

    /**
     * Combines a typed default with a description looked up by message id and builds the finished
     * setting.
     */
    private final static <T> ConfigurationSetting setting(T defaultValue, String messageId, Object... arguments) {
        return setting(defaultValue).description(message(messageId, arguments)).build();
    }

    @Named( ACCESS_LOG )
    private final static ConfigurationSetting _ACCESS_LOG = setting().description(message("ACCESS_LOG")).build();

    @Named(ACCESS_LOG_RETAIN_DAYS)
    private final static ConfigurationSetting _ACCESS_LOG_RETAIN_DAYS = setting(90, "ACCESS_LOG_RETAIN_DAYS");

    @Named(CONTEXT_PATH)
    private final static ConfigurationSetting _CONTEXT_PATH = setting("/" + ABBREVIATION, "CONTEXT_PATH");

    @Named(DOC_ROOT)
    private final static ConfigurationSetting _DOC_ROOT = setting("${config.url}/global/doc_root", "DOC_ROOT");

    @Named(HTTP_PORT)
    private final static ConfigurationSetting _HTTP_PORT = setting(8080, "HTTP_PORT");

    @Named(BIND_HOSTS)
    private final static ConfigurationSetting _BIND_HOSTS = setting("0.0.0.0", "BIND_HOSTS");

    @Named(HTTPS_PORT)
    private final static ConfigurationSetting _HTTPS_PORT = setting(8443, "HTTPS_PORT");

    @Named(HTTPS_CERT)
    private final static ConfigurationSetting _HTTPS_CERT = setting().description(message("SSL_CERT_PATH")).build();

    @Named(HTTPS_HOST)
    private final static ConfigurationSetting _HTTPS_HOST = setting().description(message("HTTPS_HOSTNAME")).build();

    @Named(HTTPS_KEY)
    private final static ConfigurationSetting _HTTPS_KEY = setting().description(message("SSL_CERT_KEY_PATH")).build();

    @Named(STATIC_CONTEXT_PATH)
    private final static ConfigurationSetting _STATIC_CONTEXT_PATH = setting("/i", "IMAGES_CONTEXT_PATH");

    @Named(STATIC_PATH)
    private final static ConfigurationSetting _STATIC_PATH = setting().description(message("APEX_IMAGES")).build();

    /**
     * The ten-second default is parsed while the class is initialised, so this setting is typed as
     * TimeDuration.
     */
    @Named(STOP_TIMEOUT)
    private final static ConfigurationSetting _STOP_TIMEOUT = setting(TimeDuration.parse("10s"), "STOP_TIMEOUT");

    @Named(ENABLE_SAN)
    private final static ConfigurationSetting _ENABLE_SAN = setting(false, "ENABLE_SAN");

    private final static Map<String, ConfigurationSetting> THE_SETTINGS = ConfigurationSetting.settings(StandaloneSettings.class);

    /**
     * Arguments alternate key, value. Five keys get a different legacy name: HTTP_PORT becomes
     * "jetty.port", HTTPS_HOST becomes "ssl.host", HTTPS_PORT becomes "jetty.secure.port",
     * HTTPS_CERT becomes "ssl.cert" and HTTPS_KEY becomes "ssl.cert.key"; the rest map to
     * themselves.
     */
    private final static Map<String, String> CURRENT_TO_LEGACY_MAPPING = Maps.toMap(ACCESS_LOG, ACCESS_LOG,
            ACCESS_LOG_RETAIN_DAYS, ACCESS_LOG_RETAIN_DAYS, CONTEXT_PATH, CONTEXT_PATH, DOC_ROOT, DOC_ROOT,
            HTTP_PORT, "jetty.port", BIND_HOSTS, BIND_HOSTS, HTTPS_HOST,
        "ssl.host", HTTPS_PORT, "jetty.secure.port", HTTPS_CERT,
        "ssl.cert", HTTPS_KEY, "ssl.cert.key", STATIC_CONTEXT_PATH,
        STATIC_CONTEXT_PATH, STATIC_PATH, STATIC_PATH, STOP_TIMEOUT, STOP_TIMEOUT, ENABLE_SAN, ENABLE_SAN);

    /**
     * The inverse of CURRENT_TO_LEGACY_MAPPING. A key added to one map needs its mirror entry
     * here.
     */
    private final static Map<String, String> LEGACY_TO_CURRENT_MAPPING = Maps.toMap(ACCESS_LOG, ACCESS_LOG,
            ACCESS_LOG_RETAIN_DAYS, ACCESS_LOG_RETAIN_DAYS, CONTEXT_PATH, CONTEXT_PATH, DOC_ROOT, DOC_ROOT,
            "jetty.port", HTTP_PORT, BIND_HOSTS, BIND_HOSTS, "jetty.secure.port",
           HTTPS_PORT, "ssl.cert", HTTPS_CERT, "ssl.host", HTTPS_HOST,
           "ssl.cert.key", HTTPS_KEY, STATIC_CONTEXT_PATH, STATIC_CONTEXT_PATH, STATIC_PATH,
           STATIC_PATH, STOP_TIMEOUT, STOP_TIMEOUT, ENABLE_SAN, ENABLE_SAN);

    /**
     * Obtain the legacy name of the specified setting.
     *
     * @param setting
     *            the new name
     *
     * @return the legacy name
     */
    public final static String legacySettingName(String setting) {
        // A name with no entry, such as SCHEME_DO_NOT_PROMPT or STATIC_DO_NOT_PROMPT, is not in
        // the map and gives no legacy name.
        return CURRENT_TO_LEGACY_MAPPING.get(setting);
    }

    /**
     * Obtain the current name of the specified legacy setting.
     *
     * @param setting
     *            the legacy name
     *
     * @return the setting by its new name
     */
    public final static String legacyToCurrentName(String setting) {
        return LEGACY_TO_CURRENT_MAPPING.get(setting);
    }

    /**
     * Obtain the settings.
     *
     * @return the settings
     */
    public final static Map<String, ConfigurationSetting> settings() {
        return THE_SETTINGS;
    }

    /**
     * Keyed by a constant from StandaloneConfiguration rather than this class's prefix; it
     * defaults to false.
     */
    @Named(StandaloneConfiguration.FORCE_HTTPS)
    private final static ConfigurationSetting _FORCE_HTTPS = setting(false, "FORCE_HTTPS");
}
