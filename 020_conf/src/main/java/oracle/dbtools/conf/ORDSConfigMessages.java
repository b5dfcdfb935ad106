/*
 * Looks up localized configuration messages from the ORDSConfigMessages resource bundle. A single
 * instance loads the bundle for the default locale when the class initializes, and the static
 * methods delegate to it. Lookups of missing keys return the key between exclamation marks instead
 * of throwing.
 */
package oracle.dbtools.conf;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Localized messages for commonly used configuration messages.
 * 
 */

public class ORDSConfigMessages {

	// defaultPage description
	public final static String MISC_DEFAULTPAGE_DESCRIPTION = "MISC_DEFAULTPAGE_DESCRIPTION";

	private static final String BUNDLE_NAME = "oracle.dbtools.conf.ORDSConfigMessages";//$NON-NLS-1$
	/**
	 * Created during class initialization, so a missing bundle makes ResourceBundle.getBundle
	 * throw and the class fail to initialize.
	 */
	private static final ORDSConfigMessages INSTANCE = new ORDSConfigMessages();

	private final ResourceBundle m_bundle;

	private ORDSConfigMessages() {
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), ORDSConfigMessages.class.getClassLoader());
	}

	public static TranslatableMessage from(String messageId) {
		return from(messageId, new Object[0]);
	}

	public static TranslatableMessage from(String messageId, Object... arguments) {
		// The message carries an empty default text, so its wording comes only from the bundle.
		return new TranslatableMessage(ORDSConfigMessages.class, messageId, "", arguments);
	}

	protected String getStringImpl(String key) {
		try {
			return m_bundle.getString(key);
		} catch (MissingResourceException e) {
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
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public final Integer getIntegerImpl(String key) {
		final String s = getStringImpl(key);
		// A single-letter value is returned as its character code, e.g. "A" gives 65. Anything
		// else must parse as an integer, and the "!key!" text returned for a missing key makes
		// Integer.valueOf throw NumberFormatException.
		if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
			return new Integer(s.charAt(0));
		}
		return Integer.valueOf(s);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}

	public static ResourceBundle getBundle(Locale locale) {
		// A null locale falls back to the default locale; unlike getBundle(), this looks up the
		// bundle for the given locale on each call.
		return ResourceBundle.getBundle(BUNDLE_NAME,
				locale == null ? Locale.getDefault() : locale,
				ORDSConfigMessages.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.m_bundle;
	}
}
