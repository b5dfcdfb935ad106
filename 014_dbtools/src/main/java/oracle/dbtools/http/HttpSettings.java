/*
 * Declares the configuration settings of the HTTP layer. Each setting is a private static
 * ConfigurationSetting field whose @Named value is its key, and the public constants give other
 * code the same keys to read values with. Two helpers build most settings: one with a default
 * value and a description message, and one for text without a default. The two cookie filter keys
 * come from HttpCookieHeaders, so the key declared here and the key read there are the same
 * string.
 */
package oracle.dbtools.http;

import jakarta.inject.Named;

import oracle.dbtools.http.cookies.HttpCookieHeaders;
import oracle.dbtools.http.errors.ErrorResponseFormat;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The settings of the HTTP front end: error responses, debugging output and request checks.
 */
@Provides
public abstract class HttpSettings {

	/**
	 * A private constructor on an abstract class means no instance or subclass can be made; the
	 * class only carries declarations.
	 */
	private HttpSettings() {
	}

	public static final String DEBUG_PRINT_DEBUG_TO_SCREEN = "debug.printDebugToScreen";
	public static final String DEBUG_PRINT_OWA_DEBUG = "debug.printOWADebug";
	public static final String ERROR_EXTERNAL_PATH = "error.externalPath";
	public static final String ERROR_RESPONSE_FORMAT = "error.responseFormat";
	public static final String REQUEST_TRACE_HEADER_NAME = "request.traceHeaderName";
	public static final String SECURITY_EXTERNAL_HOST_MAPPING_HEADER = "security.externalHostMappingHeader";
	public static final String SECURITY_EXTERNAL_SESSION_TRUSTED_ORIGINS = "security.externalSessionTrustedOrigins";
	public static final String SECURITY_HOST_HEADERS = "security.host.headers";
	public static final String SECURITY_HTTPS_HEADER_CHECK = "security.httpsHeaderCheck";
	public static final String SECURITY_VERIFY_SSL = "security.verifySSL";

	/**
	 * Builds a setting whose default value is given and whose description is the message of the
	 * given id.
	 */
	private static ConfigurationSetting setting(Object defaultValue, String messageId) {
		return ConfigurationSetting.setting(defaultValue, HttpMessages.from(messageId));
	}

	/**
	 * Builds a String setting with a description and no default, so it has no value unless
	 * configured.
	 */
	private static ConfigurationSetting text(String messageId) {
		return ConfigurationSetting.setting().type(String.class).description(HttpMessages.from(messageId)).build();
	}

	@Named(DEBUG_PRINT_DEBUG_TO_SCREEN)
	private static final ConfigurationSetting _DEBUG_PRINT_DEBUG_TO_SCREEN = setting(false, HttpMessages.PRINT_DEBUG_DESCRIPTION);

	@Named(DEBUG_PRINT_OWA_DEBUG)
	private static final ConfigurationSetting _DEBUG_PRINT_OWA_DEBUG = text(HttpMessages.PRINT_OWA_DEBUG_DESCRIPTION);

	@Named(ERROR_EXTERNAL_PATH)
	private static final ConfigurationSetting _ERROR_EXTERNAL_PATH = text(HttpMessages.ERROR_EXTERNALPATH_DESCRIPTION);

	/**
	 * One of auto, html and json; auto answers HTML to browsers and JSON otherwise.
	 */
	@Named(ERROR_RESPONSE_FORMAT)
	private static final ConfigurationSetting _ERROR_RESPONSE_FORMAT = ConfigurationSetting.setting(ErrorResponseFormat.class,
			ErrorResponseFormat.AUTO, HttpMessages.from(HttpMessages.ERROR_RESPONSEFORMAT_DESCRIPTION));

	@Named(REQUEST_TRACE_HEADER_NAME)
	private static final ConfigurationSetting _REQUEST_TRACE_HEADER_NAME = text(HttpMessages.TRACE_HEADER_DESCRIPTION);

	@Named(SECURITY_EXTERNAL_HOST_MAPPING_HEADER)
	private static final ConfigurationSetting _SECURITY_EXTERNAL_HOST_MAPPING_HEADER = text(HttpMessages.EXTERNAL_HOST_MAPPING_HEADER_DESCRIPTION);

	@Named(SECURITY_EXTERNAL_SESSION_TRUSTED_ORIGINS)
	private static final ConfigurationSetting _SECURITY_EXTERNAL_SESSION_TRUSTED_ORIGINS = text(HttpMessages.EXTERNAL_SESSION_ALLOWED_ORIGINS_DESCRIPTION);

	/**
	 * A comma separated list of the Host header values accepted; empty accepts any.
	 */
	@Named(SECURITY_HOST_HEADERS)
	private static final ConfigurationSetting _SECURITY_HOST_HEADERS = setting("", HttpMessages.HOST_HEADER_FILTER_LIST_DESCRIPTION);

	@Named(SECURITY_HTTPS_HEADER_CHECK)
	private static final ConfigurationSetting _SECURITY_HTTPS_HEADER_CHECK = text(HttpMessages.HTTPS_HEADER_CHECK_DESCRIPTION);

	@Named(SECURITY_VERIFY_SSL)
	private static final ConfigurationSetting _SECURITY_VERIFY_SSL = setting(true, HttpMessages.SECURITY_VERIFYSSL_DESCRIPTION);

	/**
	 * Keyed by the constant of HttpCookieHeaders, which splits the value on commas and drops blank
	 * items; with no default, nothing is filtered by name unless this is set.
	 */
	@Named(HttpCookieHeaders.NAME_FILTER_LIST)
	private static final ConfigurationSetting _SECURITY_COOKIE_NAME_FILTER_LIST = text(HttpMessages.COOKIE_NAME_FILTER_LIST_DESCRIPTION);

	/**
	 * The value list works the same way: a cookie whose value contains any listed entry is
	 * filtered out.
	 */
	@Named(HttpCookieHeaders.VALUE_FILTER_LIST)
	private static final ConfigurationSetting _SECURITY_COOKIE_VALUE_FILTER_LIST = text(HttpMessages.COOKIE_VALUE_FILTER_LIST_DESCRIPTION);

	@Named("security.externalMappingPathPrefix")
	private static final ConfigurationSetting _SECURITY_EXTERNAL_MAPPING_PATH_PREFIX = text("EXTERNAL_MAPPING_PATH_PREFIX_DESCRIPTION");
}
