package oracle.dbtools.url.mapping;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * <tt>ResourceBundle</tt> files for this package, contains the translatable
 * messages.
 */
public class URLMappingMessages {
	/**
	 * Each constant's value equals its name and is used as a key into the resource bundle, so
	 * renaming a value without renaming the bundle key makes lookups return the !KEY! fallback.
	 */
	public static final String MAP_URL_TYPE = "MAP_URL_TYPE";
	public static final String HOST_SERVICENAME_FILE_NOT_FOUND = "HOST_SERVICENAME_FILE_NOT_FOUND";
	public static final String MAP_URL_SCHEMA_NAME = "MAP_URL_SCHEMA_NAME";
	public static final String MAP_URL_DESCRIPTION = "MAP_URL_DESCRIPTION";
	public static final String NOT_A_CDB = "NOT_A_CDB";
	public static final String MAP_URL_DB_NAME = "MAP_URL_DB_NAME";
	public static final String HOST_SERVICENAME_ENTRY_NOT_FOUND = "HOST_SERVICENAME_ENTRY_NOT_FOUND";
	public static final String MAP_URL_PATTERN = "MAP_URL_PATTERN";
	public static final String URL_MAPPING_NOT_FOUND = "URL_MAPPING_NOT_FOUND";
	public static final String NOT_A_PDB = "NOT_A_PDB";
	public static final String MAP_URL_SERVICE_NAME = "MAP_URL_SERVICE_NAME";
	public static final String MAP_URL_WORKSPACE = "MAP_URL_WORKSPACE";
	public static final String HOST_SERVICENAME_FILE_NOT_EXIST = "HOST_SERVICENAME_FILE_NOT_EXIST";
	public static final String HOST_SERVICENAME_ENTRY_NOT_EXIST = "HOST_SERVICENAME_ENTRY_NOT_EXIST";

	private static final String BUNDLE_NAME = "oracle.dbtools.url.mapping.URLMappingMessages";
	/**
	 * Created during class initialisation, so the default-locale bundle is loaded once; a missing
	 * bundle file fails class loading rather than a later lookup.
	 */
	private static final URLMappingMessages INSTANCE = new URLMappingMessages();

	private final ResourceBundle m_bundle;

	private URLMappingMessages() {
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), URLMappingMessages.class.getClassLoader());
	}

	/**
	 * Creates a translatable message with no arguments.
	 */
	public static TranslatableMessage from(String messageId) {
		return from(messageId, new Object[0]);
	}

	/**
	 * Creates a translatable message with arguments.
	 */
	public static TranslatableMessage from(String messageId, Object... arguments) {
		// Only records the class, key and arguments; the text is resolved later through this
		// class's bundle.
		return new TranslatableMessage(URLMappingMessages.class, messageId, "", arguments);
	}

	protected String getStringImpl(String key) {
		try {
			return m_bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of throwing, so an
			// absent translation shows up visibly in output.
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
			// The key is looked up first; if it is missing the arguments are never formatted and
			// the same !KEY! fallback is returned.
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
	
	/**
	 * Handle mnemonics here: a single letter yields its character code.
	 */
	public final Integer getIntegerImpl(String key) {
		String s = getStringImpl(key);
		// A single letter such as "S" becomes its character code 83; anything else must parse as a
		// decimal number.
		if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
			return new Integer(s.charAt(0));
		} else {
			// Throws NumberFormatException for non-numeric text, including the !KEY! fallback for
			// a missing key.
			return Integer.valueOf(s);
		}
	}
	
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}

	/**
	 * Returns a locale specific resource bundle for the provided locale, if
	 * the locale is null it returns the bundle for the default locale.
	 *
	 * @param locale the Locale
	 * @return the resource bundle
	 */
	public static ResourceBundle getBundle(Locale locale) {
		// Loads a fresh bundle per call instead of reusing the cached default one.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, URLMappingMessages.class.getClassLoader());
	}

	/**
	 * Returns the default locale resource bundle.
	 *
	 * @return the resource bundle
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.m_bundle;
	}
}
