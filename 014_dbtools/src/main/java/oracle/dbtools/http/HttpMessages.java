/*
 * Holds message keys for HTTP errors and setting descriptions and resolves them through one
 * resource bundle. The bundle is loaded for the default locale when the class is initialised.
 * Every static lookup goes through a single shared instance. A missing key comes back as the key
 * wrapped in exclamation marks rather than as an exception. The from methods return a
 * TranslatableMessage that carries this class and a key instead of text, and getBundle(Locale)
 * looks up a bundle for another locale.
 */
package oracle.dbtools.http;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Messages for HTTP 
 * 
 */
public class HttpMessages  {
	
	/**
	 * Each value is a bundle key, not display text. Some keys contain dots, such as
	 * "JSONPayload.3", so a field name can differ from its key.
	 */
	public final static String COOKIE_NAME_FILTER_LIST_DESCRIPTION = "COOKIE_NAME_FILTER_LIST_DESCRIPTION";
	public final static String FORWARD_ERROR_TITLE = "FORWARD_ERROR_TITLE";
	public final static String HOST_HEADER_FILTER_LIST_DESCRIPTION = "HOST_HEADER_FILTER_LIST_DESCRIPTION";
	public final static String HostHeaderFilterNotPassed = "HostHeaderFilterNotPassed";
	public final static String DatabaseLimitExceeded = "DatabaseLimitExceeded";
	public final static String AmbiguousPathTemplate = "AmbiguousPathTemplate";
	public final static String URISyntaxException = "URISyntaxException";
	public final static String JSONPayload_3 = "JSONPayload.3";
	public final static String JSONPayload_2 = "JSONPayload.2";
	public final static String JSONPayload_1 = "JSONPayload.1";
	public final static String JSONPayload_0 = "JSONPayload.0";
	public final static String ERROR_RESPONSEFORMAT_DESCRIPTION = "ERROR_RESPONSEFORMAT_DESCRIPTION";
	public final static String EXTERNAL_SESSION_ALLOWED_ORIGINS_DESCRIPTION = "EXTERNAL_SESSION_ALLOWED_ORIGINS_DESCRIPTION";
	public final static String ERROR_EXTERNALPATH_DESCRIPTION = "ERROR_EXTERNALPATH_DESCRIPTION";
	public final static String SECURITY_VERIFYSSL_DESCRIPTION = "SECURITY_VERIFYSSL_DESCRIPTION";
	public final static String EXTERNAL_MAPPING_PREFIX_DESCRIPTION = "EXTERNAL_MAPPING_PREFIX_DESCRIPTION";
	public final static String PathSyntaxError = "PathSyntaxError";
	public final static String ValidationFailed = "ValidationFailed";
	public final static String TRACE_HEADER_DESCRIPTION = "TRACE_HEADER_DESCRIPTION";
	public final static String HTTPS_HEADER_CHECK_DESCRIPTION = "HTTPS_HEADER_CHECK_DESCRIPTION";
	public final static String  CORSAccessDenied = "CORSAccessDenied";
	public final static String  ACLFilterNotPassed = "ACLFilterNotPassed";
	public final static String  CSRFError = "CSRFError";
	public final static String PRINT_OWA_DEBUG_DESCRIPTION = "PRINT_OWA_DEBUG_DESCRIPTION";
	public final static String  GATEWAY_TIMEOUT = "GATEWAY_TIMEOUT";
	public final static String  DispatcherHookException = "DispatcherHookException";
	public final static String  InsecureTransport = "InsecureTransport";
	public final static String  DisabledService = "DisabledService";
	public final static String  InvalidContentType = "InvalidContentType";
	public final static String  Unsuported_CORS = "Unsuported_CORS";
	public final static String PRINT_DEBUG_DESCRIPTION = "PRINT_DEBUG_DESCRIPTION";
	public final static String InvalidContent = "InvalidContent";
	public final static String ResourceNotFound = "ResourceNotFound";
	public final static String InvalidCursorError = "InvalidCursorError";
	public final static String MaxSessionsExceeded = "MaxSessionsExceeded";
	public final static String ForwardedRequests_InvalidLocation = "ForwardedRequests.InvalidLocation";
	public final static String FORWARD_ERROR_DESCRIPTION = "FORWARD_ERROR_DESCRIPTION";
	public final static String ContentInfected = "ContentInfected";
	public final static String EXTERNAL_HOST_MAPPING_HEADER_DESCRIPTION = "EXTERNAL_HOST_MAPPING_HEADER_DESCRIPTION";
	public final static String GENERIC_ERROR_REASON = "GENERIC_ERROR_REASON";
	public final static String DatabaseSessionClosed = "DatabaseSessionClosed";
	public final static String CSRFTokenError = "CSRFTokenError";
	public final static String IllegalContentType = "IllegalContentType";
	public final static String MissingContentType = "MissingContentType";
	public final static String UnexpectedError = "UnexpectedError";
	public final static String COOKIE_VALUE_FILTER_LIST_DESCRIPTION = "COOKIE_VALUE_FILTER_LIST_DESCRIPTION";
	public final static String IllegalCharacters = "IllegalCharacters";

	private static final String BUNDLE_NAME = "oracle.dbtools.http.HttpMessages"; //$NON-NLS-1$

	/**
	 * Created eagerly, so the bundle is looked up during class initialisation. If no bundle is
	 * found, ResourceBundle.getBundle throws MissingResourceException and class initialisation
	 * fails.
	 */
	private static final HttpMessages INSTANCE = new HttpMessages();

	private final ResourceBundle m_bundle;

	private HttpMessages() {
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), HttpMessages.class.getClassLoader());
	}
	
	public static TranslatableMessage from(String messageId) {
		// Delegates to the varargs form with an empty argument array.
		return from(messageId,  new Object[] {});
	}

	public static TranslatableMessage from(String messageId, Object ...arguments) {
		// Passes this class and the key rather than resolved text, which leaves the lookup to
		// TranslatableMessage.
		return new TranslatableMessage(HttpMessages.class, messageId, "", arguments);
	}

	protected String getStringImpl(String key) {
		try {
			return m_bundle.getString(key);
		} catch (MissingResourceException ex) {
			// A missing key such as "Foo" returns "!Foo!", so the gap shows up in output instead
			// of failing.
			return "!" + key + "!";//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @param key
	 * @return the String with the passed Key
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * @param key
	 * @return the String with the passed Key
	 */
	public static String get(String key) {
		return getString(key);
	}

	protected String formatImpl(String key, Object ...arguments) {
		try {
			// MessageFormat replaces {0}, {1}, and so on with the arguments; for example, "Limit
			// {0}" with 5 gives "Limit 5". Single quotes in the text act as quote characters. A
			// malformed pattern throws IllegalArgumentException, which is not caught here.
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} catch (MissingResourceException ex) {
			return "!" + key + "!";//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @param key
	 * @return the formatted String with the passed Key
	 */
	public static String format(String key, Object ...arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
	
	/**
	 * @param key
	 * @return the Integer with the passed Key
	 */
	public final Integer getIntegerImpl(String key) {
		// A missing key yields "!key!", which Integer.valueOf rejects with NumberFormatException.
		String s= getStringImpl(key);
		
		// A value that is a single letter returns its character code; for example, "A" gives 65.
		if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
			return (new Integer(s.charAt(0)));
		}

		return Integer.valueOf(s);
	}

	/**
	 * @param key
	 * @return the Integer with the passed Key
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}	
	
	public static ResourceBundle getBundle(Locale locale) {
		// A null locale falls back to the default. This is a separate lookup, not the instance's
		// cached field.
		return ResourceBundle.getBundle(BUNDLE_NAME, (locale == null) ? Locale.getDefault() : locale, HttpMessages.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		// Returns the bundle resolved at class initialisation for the default locale of that
		// moment.
		return INSTANCE.m_bundle; 
	}
}
