/*
 * Resolves the pools package's message keys to text through one resource bundle, loaded for the
 * default locale when the class initialises. The static methods all delegate to that single
 * instance. A missing key never throws; it returns the key between exclamation marks instead.
 * Integer lookups turn a single letter into its character code. from only records a key and its
 * arguments for later resolution, and getBundle(Locale) returns bundles for other locales.
 */
package oracle.dbtools.jdbc.pools;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * The translatable messages of the pools package, read from the
 * <tt>JDBCPoolMessages</tt> resource bundle of this package.
 */
public class JDBCPoolMessages {
	/**
	 * Base name of the bundle; the properties files must sit in this package under this name.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.jdbc.pools.JDBCPoolMessages";
	/**
	 * Created during class initialisation, so the default-locale bundle is loaded once; a missing
	 * bundle file fails class loading rather than a later lookup.
	 */
	private static final JDBCPoolMessages INSTANCE = new JDBCPoolMessages();

	private final ResourceBundle m_bundle;

	private JDBCPoolMessages() {
        // Loads through this class's own class loader, so the bundle is found next to the class
        // wherever it is deployed.
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), JDBCPoolMessages.class.getClassLoader());
	}

	/**
	 * Creates a translatable message with no arguments.
	 */
	public static TranslatableMessage from(String messageId) {
		// Uses an empty argument array, so both from methods build the same kind of message.
		return from(messageId, new Object[0]);
	}

	/**
	 * Creates a translatable message with arguments.
	 */
	public static TranslatableMessage from(String messageId, Object... arguments) {
		// Only records the class, key and arguments; the text is resolved later through this
		// class's bundle.
		return new TranslatableMessage(JDBCPoolMessages.class, messageId, "", arguments);
	}

	protected String getStringImpl(String key) {
		try {
			// Resolves against the bundle loaded at class initialisation, so a later change of the
			// default locale is not reflected.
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

	/**
	 * Same result as getString.
	 */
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
		// For example, a pattern "Pool {0} failed" with the argument "apex" gives "Pool apex
		// failed".
		return INSTANCE.formatImpl(key, arguments);
	}
	
	/**
	 * Handle mnemonics here: a single letter yields its character code.
	 */
	public final Integer getIntegerImpl(String key) {
		// For a missing key, s is the !KEY! text, never null.
		String s = getStringImpl(key);
		// A single letter such as "S" becomes its character code 83; anything else must parse as a
		// decimal number.
		if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
			// The char widens to an int, so "S" gives 83.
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
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, JDBCPoolMessages.class.getClassLoader());
	}

	/**
	 * Returns the default locale resource bundle.
	 *
	 * @return the resource bundle
	 */
	public static ResourceBundle getBundle() {
		// Returns the instance loaded at class initialisation, not a new lookup.
		return INSTANCE.m_bundle;
	}
}
